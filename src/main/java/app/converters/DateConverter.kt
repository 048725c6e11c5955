/*
 * Converts nullable epoch-millisecond Longs to Date and back, mapping null to null.
 */
package app.converters

import java.util.Date

object DateConverter {
	@JvmStatic
	fun toDate(timestamp: Long?): Date? = if (timestamp == null) null else Date(timestamp)

	@JvmStatic
	fun toTimestamp(date: Date?): Long? = if (date == null) null else date.time
}
