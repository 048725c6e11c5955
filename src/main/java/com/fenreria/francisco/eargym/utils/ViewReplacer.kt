/*
 * Swaps one view for another in the same parent, so the new view takes the old view's child index.
 * Both helpers cast the parent to ViewGroup, so the current view must already be attached to one.
 */
package com.fenreria.francisco.eargym.utils

import android.view.View
import android.view.ViewGroup

object ViewReplacer {

    private fun getParent(view: View): ViewGroup {
        return view.parent as ViewGroup
    }

    private fun removeView(view: View) {
        val parent = getParent(view)
        parent.removeView(view)
    }

    fun replaceView(currentView: View, newView: View) {
        val parent = getParent(currentView)
        val index = parent.indexOfChild(currentView)
        removeView(currentView)
        parent.addView(newView, index)
    }
}
