// A small stand-in for MPAndroidChart's Easing (MPAndroidChart is not served).
package com.github.mikephil.charting.animation

import android.animation.TimeInterpolator

/** Timing curves for chart animations. */
object Easing {

    fun interface EasingFunction : TimeInterpolator

    /** Speeds up over the first half and slows down over the second. */
    @JvmField
    val EaseInOutQuad = EasingFunction { t -> if (t < 0.5f) 2 * t * t else 1 - 2 * (1 - t) * (1 - t) }
}
