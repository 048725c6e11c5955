// A small stand-in for MPAndroidChart's Description (MPAndroidChart is not served).
package com.github.mikephil.charting.components

/** A text drawn in a chart's lower right corner. */
class Description {

    var text = ""
}
