/*
 * A Robolectric WebView shadow that appends every URL passed to loadUrl to one shared list before
 * the usual shadow behaviour runs, so tests can read the app's staff calls in order.
 */
package com.fenreria.francisco.eargym

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Records the javascript: calls the app makes on a staff page, whose JavaScript does not run here. */
@Implements(WebView::class)
class StaffCalls : ShadowWebView() {
    @Implementation
    override fun loadUrl(url: String) {
        calls.add(url)
        super.loadUrl(url)
    }

    companion object {
        /**
         * Shared by every WebView and not cleared anywhere in this class, so readers pick the
         * entries they need, such as the latest.
         */
        val calls = ArrayList<String>()
    }
}
