/*
 * Formats epoch-millisecond values with a SimpleDateFormat built from the given pattern, locale
 * and time zone, first passing each value through clockFunction, which by default returns its
 * input.
 */
package app.dateformat

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class TimestampFormatter(
    format: String,
    locale: Locale,
    timeZone: TimeZone,
    private val clockFunction: (Long) -> Long
) : FormatElement {
    private val formatter =
        SimpleDateFormat((format.ifEmpty { DEFAULT_TIMESTAMP_FORMAT }), locale)

    init {
        formatter.timeZone = timeZone
    }

    /**
     * With the default clock in UTC, format(0) gives 1970-01-01 00:00:00.000.
     */
    fun format(time: Long): String = formatter.format(clockFunction(time))

    companion object {
        const val DEFAULT_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS"

        private object IdentityClock : (Long) -> Long {
            override fun invoke(p1: Long): Long = p1
        }

        private val defaultClock: (Long) -> Long = IdentityClock

        fun getDefaultClock(): (Long) -> Long = defaultClock
    }
}
