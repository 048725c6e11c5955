// A small stand-in for MPAndroidChart's Legend (MPAndroidChart is not served).
package com.github.mikephil.charting.components

/** The colour key under a chart, drawn while enabled. */
class Legend {

    var shown = true

    fun setEnabled(enabled: Boolean) {
        shown = enabled
    }
}
