/*
 * Drives the app through Robolectric as a user would. It starts activities from the intents the
 * app itself fires, clicks views, and lets queued and background work run between steps. Each
 * navigation step returns the next screen or intent, so a test chains them from the launcher,
 * through the main screen's cards, to an exercise. Lists are laid out at a fixed window size so
 * their rows exist before they are clicked. It also fakes a Google sign-in result and counts the
 * audio bytes written to tracks.
 */
package com.fenreria.francisco.eargym

import android.app.Activity
import android.content.Intent
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Looper
import android.util.Base64
import android.view.ViewGroup
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.exercise.ActivityCatalog
import com.fenreria.francisco.eargym.adapters.FragmentTabAdapter
import com.fenreria.francisco.eargym.views.TheEarGymActivityView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import com.fenreria.francisco.eargym.views.answersFragmentViews.HarmonyAnswersListsFragmentView
import org.robolectric.shadows.ShadowAudioTrack

/**
 * Drives the app the way a user does, through its own screens: the launcher, the main screen's
 * cards, the selection menu's Start button. Each step returns the screen it opened.
 */
object AppDriver {

    /** Lets queued main-thread work and background work (Rx, AsyncTask, coroutines) finish. */
    fun idle(rounds: Int = 8) {
        // Each sleep gives background threads time to post results, which the next idle then runs
        // on the main looper. More rounds allow longer chains of work.
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(15)
        }
        // A final idle runs anything posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the activity the intent names, as Android would, and lets it settle. */
    fun <T : Activity> start(intent: Intent): ActivityController<T> {
        // The activity class is loaded by name from the intent's component, so the cast to T is
        // unchecked. A wrong T fails only where the result is used.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        // setup takes the activity through create, start and resume and makes it visible.
        val controller = Robolectric.buildActivity(type, intent).setup()
        idle()
        return controller
    }

    /** The launcher, then the main screen it starts. */
    fun mainScreen(): TheEarGymActivityView {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // The main screen is taken from the intent that the splash activity started.
        return start<TheEarGymActivityView>(shadowOf(splash).nextStartedActivity).get()
    }

    /** Taps the card of an activity id on the main screen; returns the intent it starts. */
    fun tapCard(main: TheEarGymActivityView, activityId: Int): Intent {
        val pager = main.findViewById<ViewPager>(R.id.htab_viewpager)
        val sections = ActivityCatalog.sections
        // Finds the tab whose section lists the activity id. If no section has it, page is -1.
        val page = sections.indexOfFirst { s -> ActivityCatalog.getActivities(s.nameId!!).any { it.activityId == activityId } }
        pager.currentItem = page
        idle()
        // The tab fragment's root view is expected to be the RecyclerView itself.
        val list = (pager.adapter as FragmentTabAdapter).getItem(page).requireView() as RecyclerView
        val position = ActivityCatalog.getActivities(sections[page].nameId!!).indexOfFirst { it.activityId == activityId }
        // Scrolling alone binds no rows. The layout pass below creates the holder, without which
        // findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(position)
        layout(main.window.decorView)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return shadowOf(main).nextStartedActivity
    }

    /** Presses a view of a screen; returns the intent it started, if any. */
    fun press(activity: Activity, id: Int): Intent? {
        activity.findViewById<View>(id).performClick()
        idle()
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Exact specs of 1080 by 2340 pixels give every view a size without a real screen.
     */
    fun layout(root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2340)
    }

    /**
     * Taps Google's button on the sign-in dialog showing over [activity] and hands back, as the
     * sign-in screen would, a test account whose ID token (header.claims.signature) names it.
     */
    fun signIn(activity: Activity, email: String, name: String) {
        (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.sign_in_button)).getChildAt(0).performClick()
        // Clicking the sign-in button starts an activity for result. The request is kept so that
        // it can be answered.
        val request = shadowOf(activity).nextStartedActivityForResult
        // The claims segment uses URL-safe Base64 without padding or line breaks, as a token
        // segment does. The header and signature segments are fixed strings.
        val claims = Base64.encodeToString("{\"email\":\"$email\",\"name\":\"$name\"}".toByteArray(),
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        val account = GoogleSignInAccount.zaa("1", "e30.$claims.c2ln", email, name, null, null, null, 0L, "1", HashSet())
        // Delivers RESULT_OK for the same request intent, as the sign-in screen would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        idle()
    }

    /** Counts the bytes of sound the app writes to its audio tracks while listening. */
    object Sound : ShadowAudioTrack.OnAudioDataWrittenListener {
        /**
         * Running total over all tracks since the last listen.
         */
        var written = 0

        override fun onAudioDataWritten(track: AudioTrack, data: ByteArray, format: AudioFormat) {
            written += data.size
        }

        /**
         * Resets the count before registering, so each listening window counts only its own bytes.
         * The listener is registered through a static ShadowAudioTrack method, so stop must be
         * called to remove it.
         */
        fun listen() {
            written = 0
            ShadowAudioTrack.addAudioDataListener(this)
        }

        fun stop() = ShadowAudioTrack.removeAudioDataListener(this)
    }

    /** Taps a numeral in the harmony chord lists of a screen. */
    fun tapChord(screen: FragmentActivity, name: String) {
        val lists = screen.supportFragmentManager.fragments.filterIsInstance<HarmonyAnswersListsFragmentView>().single()
        // Matches on each chord's toString, so name must equal the displayed text exactly. If
        // nothing matches, position is -1.
        val position = lists.currentChords.indexOfFirst { it.toString() == name }
        lists.recyclerView.scrollToPosition(position)
        // As in tapCard, the layout pass creates the row holder that is clicked next.
        layout(screen.window.decorView)
        lists.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }
}
