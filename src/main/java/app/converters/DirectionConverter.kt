/*
 * Maps Direction values to the current strings in ascending and descending and back, returning
 * null for null or unmatched input.
 */
package app.converters

import com.fenreria.francisco.eargym.AppConstants.Companion.Direction

object DirectionConverter {
	var ascending = "ascending"
	var descending = "descending"

	@JvmStatic
	fun fromDirection(direction: Direction?) = when (direction) {
		Direction.DESCENDING -> descending
		Direction.ASCENDING -> ascending
		else -> null
	}

	@JvmStatic
	fun toDirection(string: String?): Direction? = when (string) {
		ascending -> Direction.ASCENDING
		descending -> Direction.DESCENDING
		else -> null
	}
}
