/*
 * Builds a tree of format elements in which builders are themselves elements, and addScope runs a
 * configuring lambda on a child before appending it. Factory methods only create elements;
 * millis() and zone() also raise flags on the calling builder.
 */
package app.dateformat

import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList

open class DateFormatBuilder : FormatElement {

    constructor()

    /**
     * Delegating to the no-argument constructor initialises elements and the flags before the
     * lambda configures this builder.
     */
    constructor(init: DateFormatBuilder.() -> Unit) : this() {
        init(this)
    }

    fun createFormat(
        format: String = "",
        locale: Locale = Locale.getDefault(),
        timeZone: TimeZone = TimeZone.getDefault(),
        clockFunction: (Long) -> Long = TimestampFormatter.getDefaultClock()
    ): FormatElement = TimestampFormatter(format, locale, timeZone, clockFunction)

    val elements = CopyOnWriteArrayList<FormatElement>()
    fun day(): FormatElement = DayElement()
    fun hour(): FormatElement = HourElement()
    fun month(): FormatElement = MonthElement()

    private var millisRequired = false
    fun millis(): FormatElement {
        millisRequired = true
        return MillisElement()
    }

    fun isMillisRequired() = millisRequired
    fun space(): FormatElement = LiteralElement(" ")

    private var zoneRequired = false
    fun zone(): FormatElement {
        zoneRequired = true
        return ZoneElement()
    }

    fun isZoneRequired() = zoneRequired

    fun group(init: GroupBuilder.() -> Unit) = addScope(GroupBuilder(), init)

    protected fun <T : FormatElement> addScope(scope: T, init: T.() -> Unit): T {
        scope.init()
        elements += scope
        return scope
    }

    /**
     * Wraps all arguments in one new ListBuilder, so addElements(a, b) appends a single child
     * holding a and b; inside the lambda, elements resolves to the ListBuilder's own list.
     */
    fun addElements(vararg builders: FormatElement) {
        addList { builders.forEach { builder -> elements.add(builder) } }
    }

    fun addList(init: ListBuilder.() -> Unit) = addScope(ListBuilder(), init)

    fun setMillisRequired(value: Boolean) {
        millisRequired = value
    }

    fun setZoneRequired(value: Boolean) {
        zoneRequired = value
    }

    /**
     * spaces(2) yields two spaces; zero or negative times yields an empty literal.
     */
    fun spaces(times: Int): FormatElement {
        var s = ""
        for (i in 1..times) {
            s += " "
        }
        return LiteralElement(s)
    }

    fun literal(text: String): FormatElement = LiteralElement(text)

}
