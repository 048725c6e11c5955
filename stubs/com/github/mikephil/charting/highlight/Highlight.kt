// A small stand-in for MPAndroidChart's Highlight (MPAndroidChart is not served).
package com.github.mikephil.charting.highlight

/** A highlighted entry; in a pie, x is the entry's index. */
class Highlight(val x: Float)
