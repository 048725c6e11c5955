// A small stand-in for MPAndroidChart's PieEntry (MPAndroidChart is not served).
package com.github.mikephil.charting.data

/** One slice's value, with any object attached to it. */
class PieEntry(val value: Float, val data: Any?)
