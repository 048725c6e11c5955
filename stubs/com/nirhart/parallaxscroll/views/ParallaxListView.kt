// A small stand-in for ParallaxScroll's ParallaxListView (ParallaxScroll is not served).
package com.nirhart.parallaxscroll.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ListView

/** A list whose header scrolls away at half the speed of its rows. */
class ParallaxListView(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {

    private var header: View? = null

    fun addParallaxedHeaderView(v: View) {
        addHeaderView(v)
        header = v
    }

    // The list calls this whenever its rows scroll.
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val v = header ?: return
        if (firstVisiblePosition == 0)
            v.translationY = -v.top / 2f
    }
}
