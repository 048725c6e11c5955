// A small stand-in for MPAndroidChart's PieData (MPAndroidChart is not served).
package com.github.mikephil.charting.data

/** What a pie chart draws. */
class PieData(val dataSet: PieDataSet)
