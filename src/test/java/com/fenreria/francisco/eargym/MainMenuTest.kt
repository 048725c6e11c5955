/*
 * Drives the main screen's options menu under Robolectric and checks what each choice leaves
 * behind. The language and font choices are saved at once but only take effect after the
 * application's onCreate runs again and a fresh main screen is built, so those tests restart and
 * check the new screen. Other tests read the licences dialog's web content and the launch count
 * kept in shared preferences. Each test gets the screen from AppDriver.mainScreen, acts through
 * the shadow's clickMenuItem, and reads results back from preferences, Global or the views.
 */
package com.fenreria.francisco.eargym

import android.app.AlertDialog
import android.content.Context
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.fenreria.francisco.eargym.utils.LanguageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The main screen's own menu: language, font, licences; the launch counter. */
@RunWith(RobolectricTestRunner::class)
class MainMenuTest {

    /**
     * A getter, not a stored value, so every use returns the application of the test that is
     * running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun chosenLanguageAppliesAfterTheRestart() {
        val main = AppDriver.mainScreen()
        shadowOf(main).clickMenuItem(R.id.action_change_language)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 1 of the language spinner is the entry whose tag the assertion below expects to
        // be saved as "pt".
        dialog.findViewById<Spinner>(R.id.spinner1).setSelection(1)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        assertEquals("pt", PreferenceManager.getDefaultSharedPreferences(app).getString("LANG", null))

        // The restart: the application and the screens start again
        app.onCreate()
        val restarted = AppDriver.mainScreen()
        assertEquals("pt", restarted.resources.configuration.locales[0].language)
        // the prefix of the exercises' preference keys
        assertEquals("pt", LanguageUtils.getLanguage(app))
    }

    @Test
    fun handwrittenFontAppliesAfterTheRestartWithItsCheckMark() {
        val main = AppDriver.mainScreen()
        val menu = shadowOf(main).optionsMenu
        shadowOf(main).clickMenuItem(R.id.handwritten)
        // The check mark is set on the menu item at once, before any restart.
        assertTrue(menu.findItem(R.id.handwritten).isChecked)
        assertEquals("fonts/rabiohead.ttf", app.getSharedPreferences("Global", Context.MODE_PRIVATE).getString("font", null))

        app.onCreate()
        val restarted = AppDriver.mainScreen()
        assertEquals("fonts/rabiohead.ttf", Global.getFontPath())
        val restartedMenu = shadowOf(restarted).optionsMenu
        assertTrue(restartedMenu.findItem(R.id.handwritten).isChecked)
        assertFalse(restartedMenu.findItem(R.id.normal).isChecked)
        // The tab title is a custom TextView, and assertSame requires the very Typeface object
        // held by Global, not just an equal one.
        val tab = restarted.findViewById<com.google.android.material.tabs.TabLayout>(R.id.htab_tabs).getTabAt(0)!!
        assertSame(Global.font, (tab.customView as TextView).typeface)
    }

    @Test
    fun licencesDialogListsTheNotices() {
        val main = AppDriver.mainScreen()
        shadowOf(main).clickMenuItem(R.id.licences)
        AppDriver.idle()
        val dialog = ShadowDialog.getLatestDialog()
        val html = shadowOf(findWebView(dialog.window!!.decorView)).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("Vexflow") && html.contains("TapTargetView") && html.contains("Piano View"))
    }

    @Test
    fun everyStartCountsALaunch() {
        AppDriver.mainScreen()
        AppDriver.mainScreen()
        // Two main-screen starts in one test give 2, so the counter in the TheEarGym preference
        // file rises once for each start.
        assertEquals(2, Global.getLaunchCount(app.getSharedPreferences("TheEarGym", Context.MODE_PRIVATE)))
    }

    /**
     * Searches the view tree depth first, taking children in index order, and returns null when
     * the tree holds no WebView.
     */
    private fun findWebView(view: android.view.View): WebView? = when (view) {
        is WebView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
