/*
 * Checks that the timestamp formatter reached through the default date-format layout prints epoch
 * milliseconds as a date, a time and milliseconds.
 */
package app.dateformat

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.TimeZone

class TimestampFormatterTest {

    @Test
    fun defaultChainFormatsTimestamp() {
        val zone = TimeZone.getDefault()
        // The zone is forced to UTC so the expected text does not depend on the machine, and the
        // finally block restores it.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            // The default layout's first entry is the list holding the timestamp formatter.
            val list = DefaultDateFormatBuilder().elements.first() as ListBuilder
            val formatter = list.elements.first() as TimestampFormatter
            assertEquals("2023-11-14 22:13:20.123", formatter.format(1_700_000_000_123L))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
