/*
 * Assembles a default element layout at construction, chooses an Android or JVM platform builder
 * from the java.vm.vendor property, and keeps a separate two-group tree around the day element.
 */
package app.dateformat

import platform.AndroidDefaultBuilder
import platform.JvmDefaultBuilder
import platform.PlatformDefaultBuilder

class DefaultDateFormatBuilder : DateFormatBuilder() {

    private var rootBuilder: DateFormatBuilder
    private var indentWidth = 3
    private val builders = mutableListOf<PlatformDefaultBuilder>()
    private var separator = ""
    private val platformBuilder: PlatformDefaultBuilder

    init {
        addElements(
            createFormat(TimestampFormatter.DEFAULT_TIMESTAMP_FORMAT),
            space(), hour(), literal("/"), zone(), spaces(2), month(), spaces(2),
            millis()
        )
        // On Android the layout is rebuilt without the date prefix and a wider indent is used
        platformBuilder = if (System.getProperty("java.vm.vendor") == "The Android Project") {
            // On Android this clears the layout just added, resets the millis flag, sets the zone
            // flag and adds a list of month, two spaces and millis, which raises the millis flag
            // again.
            build {
                addElements(month(), spaces(2), millis())
            }
            indentWidth = 4
            AndroidDefaultBuilder()
        } else {
            JvmDefaultBuilder()
        }
        builders.add(platformBuilder)
        rootBuilder = DateFormatBuilder {
            group {
                group {
                    addElements(day())
                }
            }
        }
    }

    fun setIndentWidth(indentWidth: Int) {
        this.indentWidth = indentWidth
    }

    fun build(block: DefaultDateFormatBuilder.() -> Unit) {
        elements.clear()
        setMillisRequired(false)
        setZoneRequired(System.getProperty("java.vm.vendor").equals("The Android Project"))
        // Flags are then only raised from direct children that are builders; a list made by
        // addElements keeps its own flags unset.
        block()
        elements.forEach { element ->
            if (element is DateFormatBuilder) {
                if (element.isMillisRequired()) {
                    setMillisRequired(true)
                }
                if (element.isZoneRequired()) {
                    setZoneRequired(true)
                }
            }
        }
    }

}
