// A small stand-in for MPAndroidChart's PieDataSet (MPAndroidChart is not served).
package com.github.mikephil.charting.data

/** The slices of a pie and how they look; space and shift are in dp. */
class PieDataSet(val entries: List<PieEntry>, val label: String) {

    var space = 0f
    var shift = 18f
    var valuesShown = true
    var colorList = listOf(0xFF4DB6AC.toInt())

    /** The gap left between neighbouring slices. */
    fun setSliceSpace(dp: Float) {
        space = dp
    }

    /** How far a highlighted slice moves out of the pie. */
    fun setSelectionShift(dp: Float) {
        shift = dp
    }

    fun setDrawValues(enabled: Boolean) {
        valuesShown = enabled
    }

    /** One colour per entry, in order, repeated when there are fewer colours than entries. */
    fun setColors(colors: List<Int>) {
        colorList = colors
    }
}
