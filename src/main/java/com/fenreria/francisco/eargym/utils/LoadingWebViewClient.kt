/*
 * Shows a loading bar while a page loads in the CustomWebView. When the page finishes, it applies
 * tablet scaling, sends any pending key from WebViewSetup, and then runs the queued javascript:
 * URLs. WebViewSetup.setKey is a one-shot flag shared with WebViewSetup, and it is reset here
 * after use.
 */
package com.fenreria.francisco.eargym.utils

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.fenreria.francisco.eargym.customViews.CustomWebView
import com.fenreria.francisco.eargym.model.apis.ChordRootResolver

/**
 * urls is the caller's list of javascript: URLs. They run in order once the page finishes and
 * are then cleared from that same list.
 */
class LoadingWebViewClient(
    private val loadingBar: LinearLayout,
    private val urls: ArrayList<String>,
    private val webv: CustomWebView
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {

        if (Utilities.isTablet()) {
            // On tablets, a doubleBigScale score in slot 1 gets a smaller zoom factor (1.176) than
            // every other score (1.3).
            if (urls.contains("javascript:createScore(1,\"doubleBigScale\");")) {
                webv.loadUrl("javascript:scale(1.176);")
            } else {
                webv.loadUrl("javascript:scale(1.3);")
            }
        }
        // The key is turned into its tonality name before it reaches the page's setKey function.
        if (WebViewSetup.setKey && WebViewSetup.key != null) {
            AppLog.debug("Setting key <" + ChordRootResolver.getTonalityVexName(WebViewSetup.key!!) + ">")
            webv.loadUrl("javascript:setKey('" + ChordRootResolver.getTonalityVexName(WebViewSetup.key!!) + "');")
            // Clearing the flag stops later page loads from resending the key until a caller
            // raises setKey again.
            WebViewSetup.setKey = false
        }

        loadingBar.visibility = View.GONE
        for (url in urls) {
            webv.loadUrl(url)
            AppLog.debug("Loading url on page finished <$url>")
        }
        // Emptying the caller's own list means a reload will not rerun these scripts unless the
        // caller queues them again.
        urls.clear()
        super.onPageFinished(view, url)


    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {

        loadingBar.visibility = View.VISIBLE
        loadingBar.bringToFront()

        super.onPageStarted(view, url, favicon)
    }
}
