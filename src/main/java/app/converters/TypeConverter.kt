/*
 * Maps ChordType values to the current strings in melodic and harmonic and back; toType returns
 * null for null or unmatched strings.
 */
package app.converters

import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType

object TypeConverter {
	var melodic = "melodic"
	var harmonic = "harmonic"

	@JvmStatic
	fun fromType(type: ChordType): String? = when (type) {
		ChordType.MELODIC -> melodic
		ChordType.HARMONIC -> harmonic
		else -> null
	}

	@JvmStatic
	fun toType(string: String?): ChordType? = when (string) {
		melodic -> ChordType.MELODIC
		harmonic -> ChordType.HARMONIC
		else -> null
	}
}
