/*
 * Reads the VexFlow.htm asset into sHTML once and sets up a CustomWebView to render it. It applies
 * restricted settings, installs a LoadingWebViewClient that runs queued URLs after the load, and
 * picks scroll and touch behaviour from singleColumn. key and setKey are shared with
 * LoadingWebViewClient, which sends the key to the page after the next load finishes and then
 * clears setKey.
 */
package com.fenreria.francisco.eargym.utils

import android.annotation.SuppressLint
import android.content.res.AssetManager
import android.util.Xml
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout

import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.customViews.CustomWebView

import java.io.IOException
import java.io.InputStream

object WebViewSetup {
    /**
     * Read once, when WebViewSetup is first accessed, and reused by every setWebView call.
     */
    var sHTML: String = getVexFlowStringHtml()!!

    var key: String? = null
    /**
     * One-shot flag: set it together with key before a load, and LoadingWebViewClient resets it
     * after sending the key.
     */
    var setKey = false
    /**
     * Each step has its own try, so a failed open or read is logged and closing the stream is
     * still attempted. The result stays null when reading fails.
     */
    private fun getVexFlowStringHtml(): String? {
        var flowFile: String? = null
        var flowFileStream: InputStream? = null
        try {
            val fileName = "VexFlow.htm"
            flowFileStream = Global.resources.assets.open(
                fileName, AssetManager.ACCESS_BUFFER
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            flowFile = Utilities.StreamToString(flowFileStream)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            flowFileStream!!.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return flowFile
    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebSettingParameters(view: WebView) {

        val webSettings = view.settings

        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.builtInZoomControls = false
        webSettings.setSupportZoom(false)
        webSettings.setGeolocationEnabled(false)
        webSettings.allowFileAccess = false
        // Content comes only from sHTML through the asset base URL, so network loads are blocked
        // and caching is turned off.
        webSettings.blockNetworkLoads = true
        webSettings.setSupportMultipleWindows(false)
        webSettings.loadsImagesAutomatically = false
        webSettings.databaseEnabled = false
        webSettings.loadWithOverviewMode = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setWebView(
        singleColumn: Boolean,
        webv: CustomWebView,
        loadingBar: LinearLayout,
        urls: ArrayList<String>
    ) {

        // All of this is posted to the view's message queue, so the client and page load happen
        // after this method returns. The width change below runs right away.
        webv.post(Runnable {
        AppLog.debug("Enabling hardware acceleration")
        webv.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        if (singleColumn) {
            webv.settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
            webv.isScrollContainer = false
            webv.isVerticalScrollBarEnabled = false
            webv.isHorizontalScrollBarEnabled = false
        } else {
            AppLog.debug("Will enable scrolling")
            webv.isVerticalScrollBarEnabled = false
            webv.isHorizontalScrollBarEnabled = true
            webv.setVerticalScrollEnabled(false)
        }

        setWebSettingParameters(webv)

        webv.isLongClickable = false



        // Installed before loadDataWithBaseURL so that this load's start and finish drive the
        // loading bar and the queued urls.
        webv.webViewClient = LoadingWebViewClient(loadingBar, urls, webv)

        webv.setNetworkAvailable(false)

        // The asset base URL lets relative paths in the HTML resolve against the app's assets.
        webv.loadDataWithBaseURL("file:///android_asset/", sHTML, "text/html", Xml.Encoding.UTF_8.toString(), null)

            // Consumes move events so the score cannot be scrolled
            if (singleColumn) {
            // Only ACTION_MOVE returns true, so taps and other events still reach the WebView.
            webv.setOnTouchListener { _, event -> event.action == MotionEvent.ACTION_MOVE }
        }
        })

        // In scrolling mode, a non-zero width is widened to MATCH_PARENT, and a width of 0 is left
        // as the layout set it.
        if (!singleColumn) {
            if (webv.layoutParams.width != 0) {
                webv.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }
}
