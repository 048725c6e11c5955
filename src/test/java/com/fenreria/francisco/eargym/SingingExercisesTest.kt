/*
 * Runs the three singing exercises end to end with a fake microphone: Voice serves as
 * Robolectric's AudioRecord source, and the tests queue pitches into it and wait until the app's
 * audio thread has used them. open keeps the controller in exercise so the After method can tear
 * it down and free a read blocked in Voice. next presses Next until a question starts on a note
 * the screen listens for, and sing feeds six frames of a given note. Two further tests cover
 * playing the starting note again and refusing the record permission.
 */
package com.fenreria.francisco.eargym

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.media.AudioTrack
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.exercise.MusicTheoryData
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.views.SingingActivityView
import com.fenreria.francisco.eargym.views.answersFragmentViews.SingingFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowDialog
import java.util.Random
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin

/**
 * Singing intervals (5), scales (13) and chords (23): card, menu, Start, settings OK, Next, then the
 * microphone (Robolectric's AudioRecord source) is fed a steady tone that the screen holds 1.5 s.
 */
@RunWith(RobolectricTestRunner::class)
class SingingExercisesTest {

    /**
     * The microphone: each read records one frame of a sine at the next queued pitch (0 = silence),
     * 16-bit little-endian mono at 44.1 kHz, and waits while none is queued. A faint, seeded noise
     * floor (about -40 dB) lies under the tone as under any microphone: a bare sine whose period is
     * a whole number of samples (G3 = 196 Hz, 225 samples; G2) repeats exactly, and the FFT_YIN
     * detector's rounding then finds "no pitch" in about a third of its frames, which cancels the hold.
     */
    private object Voice : ShadowAudioRecord.AudioRecordSource {
        /**
         * Pitches in hertz, one per frame; take blocks the audio thread until the test puts one.
         */
        val frames = LinkedBlockingQueue<Double>()
        /**
         * entered counts reads begun and taken counts reads that got a pitch, so entered one ahead
         * of taken means the reader is parked in take; sing and stopMicrophone both check this,
         * and both fields are volatile because the reader runs on another thread.
         */
        @Volatile var entered = 0
        @Volatile var taken = 0
        /**
         * Carried across reads so the sine stays continuous from one frame into the next.
         */
        private var phase = 0.0
        /**
         * The fixed seed makes the noise, and so the detector's readings, repeat from run to run.
         */
        private val noise = Random(7)
        override fun readInByteArray(b: ByteArray, off: Int, len: Int, blocking: Boolean): Int {
            entered++
            val hz = frames.take()
            taken++
            for (i in off until off + len - 1 step 2) {
                // Peak 12000 leaves headroom below the 16-bit limit of 32767 for noise with a
                // standard deviation of 100.
                val s = (sin(phase) * 12000 + noise.nextGaussian() * 100).toInt()
                // The phase advances 2π·hz/44100 per sample, about 0.0627 rad at 440 Hz; a pitch
                // of 0 leaves the phase where it is.
                phase += 2 * PI * hz / 44100
                // Low byte first, then the high byte, as little-endian PCM requires; toByte keeps
                // the low eight bits of each.
                b[i] = s.toByte(); b[i + 1] = (s shr 8).toByte()
            }
            // Always reports the full requested length as read.
            return len
        }
    }

    /**
     * Kept so the After method can close an exercise the test left open; a test that closes it
     * itself sets it to null.
     */
    private var exercise: ActivityController<SingingActivityView>? = null

    @After
    fun stopMicrophone() {
        // Runs the whole lifecycle through to destroy so the exercise's audio work ends between
        // tests.
        exercise?.pause()?.stop()?.destroy()
        // Lets the stopped dispatcher's thread out of its last read.
        if (Voice.entered > Voice.taken) Voice.frames.put(0.0)
    }

    @Test
    fun singingAnInterval() = singTheStartingNoteThenAWrongOne(5)

    @Test
    fun singingAScale() = singTheStartingNoteThenAWrongOne(13)

    @Test
    fun singingAChord() = singTheStartingNoteThenAWrongOne(23)

    @Test
    fun theStartingNotePlayedAgainSoonRingsInFullAndLeavesNoTrackBehind() {
        // Granting the record permission up front lets the exercise listen instead of asking,
        // unlike the refusal test below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val act = open(23)
        next(act)
        // The 2 s pass before the listener is added, so only tracks from the presses below are
        // collected.
        ExerciseScreens.pass(2000)
        val tracks = LinkedHashSet<AudioTrack>()
        // Every track that writes audio lands in the insertion-ordered set, so tracks - first are
        // those from the second press.
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { track, _, _ -> tracks.add(track) }
        ShadowAudioTrack.addAudioDataListener(listener)
        try {
            // The play button sounds the starting note for 0.9 s; the user presses it again after 0.5 s
            AppDriver.press(act, R.id.repeat)
            ExerciseScreens.pass(500)
            val first = tracks.toSet()
            AppDriver.press(act, R.id.repeat)
            ExerciseScreens.pass(500)
            // A track from the second press is still playing 0.5 s later, so the note rings on
            // instead of being cut short.
            assertTrue((tracks - first).any { it.playState == AudioTrack.PLAYSTATE_PLAYING })
            // Leaving the screen, no track is left holding its sound
            exercise!!.pause().stop().destroy()
            exercise = null
            // Every track seen, from either press, is uninitialized after destroy.
            assertTrue(tracks.all { it.state == AudioTrack.STATE_UNINITIALIZED })
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener)
        }
    }

    @Test
    fun refusingTheMicrophoneClosesTheExercise() {
        val act = open(5)
        val request = shadowOf(act).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // The denial goes straight to the activity's callback with the request's own code and
        // permission list.
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        AppDriver.idle()
        assertTrue(act.isFinishing)
    }

    private fun singTheStartingNoteThenAWrongOne(activityId: Int) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val act = open(activityId)
        val info = act.findViewById<TextView>(R.id.info)
        val staff = act.findViewById<WebView>(R.id.web_view)

        val first = next(act)
        assertEquals(noteName(first), sing(act, first))
        assertEquals(act.getString(R.string.correct), info.text.toString())
        assertTrue(shadowOf(staff).lastLoadedUrl, shadowOf(staff).lastLoadedUrl.contains("green"))

        val start = next(act)
        // Five semitones up, or down when up would reach 47 or more, keeps the wrong note inside
        // the 1..46 that next accepts: 44 gives 39, 10 gives 15.
        val wrong = if (start + 5 < 47) start + 5 else start - 5
        assertEquals(noteName(wrong), sing(act, wrong))
        assertTrue(info.text.toString(), info.text.startsWith(act.getString(R.string.wrong)))
        assertTrue(shadowOf(staff).lastLoadedUrl, shadowOf(staff).lastLoadedUrl.contains("red"))
    }

    /** Card, selection menu, Start, then OK in the settings dialog the exercise opens with. */
    private fun open(activityId: Int): SingingActivityView {
        // Pitches left from an earlier test are dropped before the source is set, so the new
        // exercise reads only what this test queues.
        Voice.frames.clear()
        ShadowAudioRecord.setSource(Voice)
        val menu = AppDriver.start<Activity>(AppDriver.tapCard(AppDriver.mainScreen(), activityId)).get()
        exercise = AppDriver.start(AppDriver.press(menu, R.id.start)!!)
        // The exercise opens with its settings dialog, and its OK accepts the defaults.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveBtn).performClick()
        AppDriver.idle()
        return exercise!!.get()
    }

    /**
     * Presses Next; returns the id of the starting note the instruction names (its last word). A
     * question starting on C2 or B5, which the screen does not listen for, is skipped with Next.
     */
    private fun next(act: SingingActivityView): Int {
        val info = act.findViewById<TextView>(R.id.info)
        val before = info.text
        AppDriver.press(act, R.id.next)
        // The question reaches the result panel and the microphone's view model from Rx threads.
        val listening = (act.supportFragmentManager.findFragmentById(R.id.container) as SingingFragment).viewModel.isReset
        // Waits for the instruction text to change and for isReset to turn true, for up to a
        // minute.
        idleUntil { info.text != before && listening.value == true }
        val note = info.text.split(" ").last()
        // The last word is a note name ending in its octave digit; it becomes lowercase name,
        // slash, octave, the form Utilities.getID takes, so A#3 becomes a#/3.
        val id = Utilities.getID(note.dropLast(1).lowercase() + "/" + note.last(), true)
        // An id outside 1..46 asks for another question by recursion, which ends only when one
        // falls inside.
        return if (id in 1..46) id else next(act)
    }

    private fun idleUntil(condition: () -> Boolean) {
        // The deadline is wall-clock time; when it passes the loop returns with the condition
        // still false, and the next assertion reports the failure.
        val deadline = System.currentTimeMillis() + 60_000
        // Runs the main looper a little each round so results posted from other threads arrive.
        while (!condition() && System.currentTimeMillis() < deadline) AppDriver.idle(1)
    }

    /**
     * The octave is id / 12 + 2, so ids 0 to 11 are in octave 2 and id 12 starts octave 3.
     */
    private fun noteName(id: Int) = MusicTheoryData.notes[id]!!.name + (id / 12 + 2)

    /**
     * Sings the note of [id] for six frames (six pitch readings), then lets the screen's 1.5 s hold
     * run out; returns the note the screen showed.
     */
    private fun sing(act: Activity, id: Int): String {
        val taken = Voice.taken
        // One semitone per id: the frequency is 65.406 Hz times 2^(id/12), so id 12 gives 130.81
        // Hz, double that of id 0.
        repeat(6) { Voice.frames.put(65.406 * 2.0.pow(id / 12.0)) }
        // All six readings are posted once the audio thread waits in its next read.
        val deadline = System.currentTimeMillis() + 60_000
        // Polls every 5 ms for up to a minute; both counts are needed, because taken alone would
        // pass while the sixth frame is still being analysed.
        while ((Voice.taken < taken + 6 || Voice.entered != Voice.taken + 1) && System.currentTimeMillis() < deadline) Thread.sleep(5)
        AppDriver.idle()
        // The note the screen showed once its hold ended.
        return act.findViewById<TextView>(R.id.notes_text).text.toString()
    }
}
