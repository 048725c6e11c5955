/*
 * Keeps the WebView from moving vertically while the flag is off. It filters both paths a scroll
 * position takes: the overscroll step driven by touch and fling, and scrollTo.
 */
package com.fenreria.francisco.eargym.customViews

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * WebView whose vertical scrolling can be switched off; horizontal scrolling is unaffected.
 */
class CustomWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    private var verticalScrollEnabled = true

    fun setVerticalScrollEnabled(enabled: Boolean) {
        verticalScrollEnabled = enabled
    }

    /**
     * With vertical scrolling off, deltaY and the vertical overscroll allowance become 0, so the
     * new scrollY stays where it is while horizontal movement passes through.
     */
    override fun overScrollBy(
        deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int, scrollRangeX: Int, scrollRangeY: Int,
        maxOverScrollX: Int, maxOverScrollY: Int, isTouchEvent: Boolean
    ): Boolean = super.overScrollBy(
        deltaX, if (verticalScrollEnabled) deltaY else 0, scrollX, scrollY, scrollRangeX, scrollRangeY,
        maxOverScrollX, if (verticalScrollEnabled) maxOverScrollY else 0, isTouchEvent
    )

    /**
     * Catches position changes that skip overScrollBy; y is replaced by the current scrollY, so
     * only x can change.
     */
    override fun scrollTo(x: Int, y: Int) {
        super.scrollTo(x, if (verticalScrollEnabled) y else scrollY)
    }
}
