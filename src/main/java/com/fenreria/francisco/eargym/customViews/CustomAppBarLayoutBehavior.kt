/*
 * Lets the app bar's collapsing by gesture be turned off and on at run time. Dragging the bar and
 * nested scrolling from a sibling both read one flag when a gesture starts.
 */
package com.fenreria.francisco.eargym.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/**
 * App bar behavior whose dragging and nested scrolling can be switched off with setScrollBehavior.
 */
class CustomAppBarLayoutBehavior(context: Context, attrs: AttributeSet) : AppBarLayout.Behavior(context, attrs) {

    private var scrollEnabled = true

    init {
        setDragCallback(object : DragCallback() {
            // Asked on each drag, so a change through setScrollBehavior applies to the next drag
            // without replacing the callback.
            override fun canDrag(appBarLayout: AppBarLayout): Boolean = scrollEnabled
        })
    }

    fun setScrollBehavior(enabled: Boolean) {
        scrollEnabled = enabled
    }

    /**
     * Checked only when a nested scroll starts. Returning false means no nested-scroll events for
     * that gesture, and one already running is not stopped.
     */
    override fun onStartNestedScroll(
        parent: CoordinatorLayout, child: AppBarLayout, directTargetChild: View, target: View,
        nestedScrollAxes: Int, type: Int
    ): Boolean = scrollEnabled && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type)
}
