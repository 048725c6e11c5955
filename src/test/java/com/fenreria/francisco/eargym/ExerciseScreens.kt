/*
 * Helpers for exercise-screen tests that run the app through AppDriver and wait on the screen
 * state instead of on fixed delays. Open takes a card to a running exercise with its settings
 * accepted and its staff page reported as loaded. Press, staff and pageLoads share pageLoaded, so
 * every new WebView load is reported as finished exactly once. Pass and soundsOf move the main
 * looper's clock in small steps so that playback scheduled on it runs, and soundsOf counts the
 * audio writes made during its block. SameThreadIo is a JUnit rule that puts Rx io work on the
 * calling thread for the duration of a test.
 */
package com.fenreria.francisco.eargym

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.exercise.ActivityCatalog
import app.exercise.GeneratedData
import com.fenreria.francisco.eargym.views.BaseDefaultActivityView
import com.fenreria.francisco.eargym.views.dialogsViews.ConfigurationDialog
import com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import java.time.Duration

/**
 * Steps of an exercise screen as a user takes them: the card, the selection menu's Start, the
 * forced settings dialog accepted as it comes, then Next, waiting and reading what is shown.
 */
object ExerciseScreens {

    /**
     * Rx io work runs on the thread that starts it, so what a step publishes is on screen once the
     * main looper is idle (no race with a busy machine).
     */
    class SameThreadIo : ExternalResource() {
        /**
         * The trampoline scheduler queues work on the thread that subscribes, so io work no longer
         * goes to a background pool.
         */
        override fun before() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        /**
         * Clears every Rx plugin hook, including the io handler set in before, so later tests get
         * the default schedulers.
         */
        override fun after() = RxJavaPlugins.reset()
    }

    /** Idles until the condition holds (background loads such as saved selections), at most ~5 s. */
    fun until(condition: () -> Boolean) {
        // Up to 300 rounds of one idle each; the condition is checked before each idle, so an
        // already true condition returns at once.
        repeat(300) {
            if (condition()) return
            AppDriver.idle(1)
        }
        // Checks one last time after the final idle, so a condition that never holds fails here
        // with an assertion error.
        assertTrue(condition())
    }

    /** Card -> selection menu (default selection) -> Start -> exercise screen, settings accepted. */
    fun open(activityId: Int): BaseDefaultActivityView {
        val menu = AppDriver.start<DefaultActivityMenuView>(AppDriver.tapCard(AppDriver.mainScreen(), activityId)).get()
        var started: Intent? = null
        // Start is pressed again on every round until a press returns an intent; that intent is
        // kept in started for the launch below.
        until { started = AppDriver.press(menu, R.id.start); started != null }
        val exercise = AppDriver.start<BaseDefaultActivityView>(started!!).get()
        val settings = exercise.supportFragmentManager.findFragmentByTag("configuration_dialog") as ConfigurationDialog
        // Accepts the settings dialog that the exercise shows on opening; the cast fails if no
        // ConfigurationDialog carries the tag.
        settings.dialog!!.findViewById<View>(R.id.positiveBtn).performClick()
        AppDriver.idle()
        // The staff page loads before the user goes on
        if (ActivityCatalog.hasWebView(activityId)) until { shadowOf(exercise.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL != null }
        // Reports the first page load as finished, so pageLoaded now holds it and a later press
        // reports only newer loads.
        pageLoads(exercise)
        return exercise
    }

    /**
     * Lets time pass, so delayed playback, releases and auto steps run. The clock moves in 100 ms
     * steps with a little real time in between, as the audio threads started by playback need it.
     */
    fun pass(millis: Long) {
        // Integer division drops any remainder, so 250 ms gives two 100 ms steps and anything
        // under 100 ms gives none.
        repeat((millis / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            AppDriver.idle(2)
        }
    }

    /** Number of note samples written to audio tracks while the block runs (and 3 s after). */
    fun soundsOf(block: () -> Unit): Int {
        var written = 0
        // Counts each write call that carries data, not bytes, so one note sample written in one
        // call adds one.
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> if (data.isNotEmpty()) written++ }
        ShadowAudioTrack.addAudioDataListener(listener)
        try {
            block()
            // The extra 3 s lets sounds that the block only scheduled reach the audio track before
            // counting stops.
            pass(3000)
        } finally {
            // The listener is removed even if the block throws, so it cannot count writes made in
            // later tests.
            ShadowAudioTrack.removeAudioDataListener(listener)
        }
        return written
    }

    /** The question the exercise is asking now. */
    fun question(exercise: BaseDefaultActivityView): GeneratedData =
        exercise.activityViewModel.service.getExpectedAnswerData().blockingFirst()

    fun text(exercise: BaseDefaultActivityView, id: Int): String = exercise.findViewById<TextView>(id).text.toString()

    /**
     * The last LoadDataWithBaseURL already reported as finished. It lives in the object, so it
     * carries over between screens and tests.
     */
    private var pageLoaded: Any? = null

    /**
     * Presses a view of the exercise screen. A staff page (re)loaded by the step finishes loading
     * before the next step, as WebView reports it, so the calls queued for the page run.
     */
    fun press(exercise: BaseDefaultActivityView, id: Int) {
        AppDriver.press(exercise, id)
        pageLoads(exercise)
    }

    fun pageLoads(exercise: BaseDefaultActivityView) {
        // Screens without a staff page have no web_view and are skipped.
        val web = exercise.findViewById<WebView>(R.id.web_view) ?: return
        val page = shadowOf(web)
        // Compared by identity, not by equality, so a reload with the same content still counts as
        // a new load to report.
        if (page.lastLoadDataWithBaseURL != null && page.lastLoadDataWithBaseURL !== pageLoaded) {
            pageLoaded = page.lastLoadDataWithBaseURL
            // Calls the screen's WebViewClient as a finished load would, then idles so the calls
            // it queues for the page run.
            page.webViewClient.onPageFinished(web, page.lastLoadDataWithBaseURL.baseUrl)
            AppDriver.idle()
        }
    }

    /** The last call the result staff received. */
    fun staff(exercise: BaseDefaultActivityView): String {
        pageLoads(exercise)
        // lastLoadedUrl holds the latest loadUrl call, which for the staff is its javascript
        // command.
        return shadowOf(exercise.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
    }

    /** The correct and wrong counters of the result panel. */
    fun counters(exercise: BaseDefaultActivityView): Pair<Int, Int> =
        Pair(text(exercise, R.id.correct).filter { it.isDigit() }.toInt(), text(exercise, R.id.wrong).filter { it.isDigit() }.toInt())
}
