/*
 * Runs the harmony exercises (ids 31 to 34) through the app under Robolectric, with StaffCalls
 * recording the calls made to the staff page and AppDriver.Sound counting audio writes. Open goes
 * from card to menu to exercise and accepts the settings. Plays and next wait for sound to end,
 * press a button and count what was written. The questions and the judged answers are read from
 * the service that ServiceProvider holds. The last tests check that the chosen inversion survives
 * recreation, that a seventh chord keeps the third inversion, and, calling HarmonyExercise
 * directly, which chord is asked when only the third inversion is allowed.
 */
package com.fenreria.francisco.eargym

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.exercise.GeneratedData
import chords.HarmonyChord
import chords.Configuration2
import com.fenreria.francisco.eargym.adapters.ButtonAdapter
import com.fenreria.francisco.eargym.model.services.ServiceProvider
import com.fenreria.francisco.eargym.model.services.customServices.HarmonyExercise
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.views.answersFragmentViews.HarmonyAnswersListsFragmentView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The harmony exercises as a user meets them: card, selection menu, Start, settings confirmed,
 * Next; a wrong answer, Next, a correct answer; the result staff shows the figured annotation.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StaffCalls::class])
class HarmonyExercisesTest {

    @Before
    fun listen() {
        // The recorded staff calls are kept in a shared list, so they are cleared for each test.
        StaffCalls.calls.clear()
        AppDriver.Sound.listen()
        // spinners report a selection after laying it out, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    @After
    fun stopListening() {
        // Stops the sound counting and removes the spinner property, so other test classes run
        // with the default behaviour.
        AppDriver.Sound.stop()
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    private fun open(id: Int, selectAll: Boolean = false): FragmentActivity {
        val menu = AppDriver.start<FragmentActivity>(AppDriver.tapCard(AppDriver.mainScreen(), id)).get()
        if (selectAll) {
            // "select all" is switched on last, whatever its first state
            if (menu.findViewById<CompoundButton>(R.id.switch1).isChecked) AppDriver.press(menu, R.id.switch1)
            // After the first press turns a checked switch off, this press always leaves it on.
            AppDriver.press(menu, R.id.switch1)
        }
        // The exercise is launched from the intent that Start produces; the settings dialog is
        // accepted right after.
        val screen = AppDriver.start<FragmentActivity>(AppDriver.press(menu, R.id.start)!!).get()
        (screen.supportFragmentManager.findFragmentByTag("configuration_dialog") as DialogFragment)
            .requireDialog().findViewById<View>(R.id.positiveBtn).performClick()
        AppDriver.idle()
        return screen
    }

    /**
     * The exercise service held by ServiceProvider; the double bang fails the test if none is
     * registered.
     */
    private fun service() = ServiceProvider.getInstance(Any::class)!!

    /** Waits for the sound to end, presses the button and tells whether notes were played. */
    private fun plays(screen: FragmentActivity, button: Int): Boolean {
        // The 6 s let earlier sound finish, so that the writes counted next belong only to this
        // press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        AppDriver.Sound.written = 0
        AppDriver.press(screen, button)
        // 4 s are given for the sound the press starts to be written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        AppDriver.idle()
        return AppDriver.Sound.written > 0
    }

    /** Next, once the sound has ended; returns the new question. */
    private fun next(screen: FragmentActivity): GeneratedData {
        // Whether Next played is not checked here; tests read AppDriver.Sound.written themselves
        // afterwards.
        plays(screen, R.id.next)
        return service().getExpectedAnswerData().blockingFirst()
    }

    /**
     * single throws unless exactly one chord-list fragment is attached, so a duplicate left behind
     * by recreation fails the test.
     */
    private fun chordLists(screen: FragmentActivity) =
        screen.supportFragmentManager.fragments.filterIsInstance<HarmonyAnswersListsFragmentView>().single()

    private fun staff(screen: FragmentActivity) = shadowOf(screen.findViewById<WebView>(R.id.web_view)).lastLoadedUrl

    private fun info(screen: FragmentActivity) = screen.findViewById<TextView>(R.id.info).text.toString()

    /**
     * The tonalities the questions must come from: C and A minor.
     */
    private fun keys(screen: FragmentActivity) =
        listOf(screen.getString(R.string.tonalityC), screen.getString(R.string.tonalityAm))

    /** Annotations as the staff page receives them, e.g. '["V","vii⁰"]'. */
    private fun annotations(vararg names: String) = "'[" + names.joinToString(",") { "\"$it\"" } + "]'"

    private fun analysis(id: Int, readChordFromStaff: Boolean) {
        val screen = open(id)
        val first = next(screen)
        assertTrue(first.tonality in keys(screen))
        if (readChordFromStaff) {
            // reading: the chord is drawn, not played
            assertTrue(staff(screen).contains(first.firstVexFlowArrayNotes!![0][0].replace("/", "\\/")))
            // Zero writes since next reset the counter before pressing, so reading exercise 31
            // asked without sound.
            assertEquals(0, AppDriver.Sound.written)
        } else {
            assertTrue(AppDriver.Sound.written > 0)
            // In identification the chord is heard, not drawn, so no notes are sent to the staff.
            assertFalse(staff(screen).contains("addNotesToStaff"))
        }
        // The first chord of the current list whose name differs from the question is the wrong
        // answer.
        val wrong = chordLists(screen).currentChords.map { it.toString() }.first { it != first.name }
        AppDriver.tapChord(screen, wrong)
        assertFalse(service().getUserAnswerData().blockingFirst().isUserAnswerCorrect)
        assertTrue(info(screen).startsWith(screen.getString(R.string.wrong)))
        // the last try is spent: the expected chord is drawn with its numeral
        assertTrue(staff(screen).contains(annotations(HarmonyChord.getVexFlowChordAnnotation(first.name!!))))

        val second = next(screen)
        AppDriver.tapChord(screen, second.name!!)
        assertTrue(service().getUserAnswerData().blockingFirst().isUserAnswerCorrect)
        assertTrue(info(screen).startsWith(screen.getString(R.string.correct)))
        assertTrue(staff(screen).contains(annotations(HarmonyChord.getVexFlowChordAnnotation(second.name!!))))
    }

    @Test
    fun analysisReadingDrawsTheChordAndJudgesTheNumeral() = analysis(31, true)

    @Test
    fun analysisIdentificationPlaysTheChordAndJudgesTheNumeral() = analysis(32, false)

    @Test
    fun chordProgressionPlaysTheChordsAndIsAnsweredSlotBySlot() {
        // Activity 33 asks a progression of chords to be named one at a time.
        val screen = open(33)
        val question = next(screen)
        assertTrue(question.tonality in keys(screen))
        // tonic, then one chord every tempo + 350 ms
        assertTrue(AppDriver.Sound.written > 0)
        assertTrue(plays(screen, R.id.repeat))
        val expected = question.firstArrayAnnotations!!
        // The progression has four chords; the test answers all four slots.
        assertEquals(4, expected.size)
        val names = chordLists(screen).currentChords.map { it.toString() }
        // Maps an annotation back to a chord name in the list; first throws if no name gives that
        // annotation.
        fun nameOf(annotation: String) = names.first { HarmonyChord.getVexFlowChordAnnotation(it) == annotation }

        // The first chord right: the prompt comes back while the progression is unfinished
        AppDriver.tapChord(screen, nameOf(expected[0]))
        // One slot right out of four is reported as partly correct.
        assertTrue(service().getUserAnswerData().blockingFirst().isUserAnswerPartialCorrect)
        assertTrue(info(screen).startsWith(screen.getString(R.string.correct)))
        // After 2 s the correct notice gives way to the prompt for the next chord.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(info(screen).startsWith(screen.getString(R.string.chord_activity1)))
        // A wrong second chord is retried in its slot; the user can hear the chords answered
        AppDriver.tapChord(screen, names.first { HarmonyChord.getVexFlowChordAnnotation(it) != expected[1] })
        assertTrue(info(screen).startsWith(screen.getString(R.string.wrong)))
        assertTrue(plays(screen, R.id.backup))
        // The second slot was answered wrongly and is answered again, so the loop taps chords two
        // to four.
        for (annotation in expected.drop(1)) AppDriver.tapChord(screen, nameOf(annotation))
        assertTrue(service().getUserAnswerData().blockingFirst().isUserAnswerCorrect)
        assertTrue(info(screen).startsWith(screen.getString(R.string.correct)))
        // The finished progression is drawn with all four numerals in one call.
        assertTrue(staff(screen).contains(annotations(*expected.toTypedArray())))
    }

    @Test
    fun cadencePlaysTonicAndChordsAndJudgesTheCadenceName() {
        val screen = open(34)
        val grid = screen.findViewById<GridView>(R.id.answerListsGrid)
        fun names() = (grid.adapter as ButtonAdapter).let { a -> (0 until a.count).map { a.getStringAtPosition(it) } }
        // The cadence exercise's buttons are exactly the cadence names, in array order.
        assertEquals(screen.resources.getStringArray(R.array.cadences).toList(), names())

        val first = next(screen)
        assertTrue(first.tonality in keys(screen))
        assertTrue(AppDriver.Sound.written > 0)
        // Clicks the first cadence that is not the answer; the item id is not used, so 0 is
        // passed.
        grid.performItemClick(null, names().indexOfFirst { it != first.name }, 0)
        AppDriver.idle()
        assertTrue(info(screen).startsWith(screen.getString(R.string.wrong)))
        // the cadence answered can be heard
        assertTrue(plays(screen, R.id.backup))

        val second = next(screen)
        assertTrue(plays(screen, R.id.repeat))
        // Clears the earlier calls so the check below only sees what the correct answer sent.
        StaffCalls.calls.clear()
        // indexOf gives -1 if the cadence name is missing from the buttons, which makes the click
        // and the test fail.
        grid.performItemClick(null, names().indexOf(second.name), 0)
        AppDriver.idle()
        assertTrue(info(screen).startsWith(screen.getString(R.string.correct)))
        // the three chords are drawn with their numerals
        assertTrue(StaffCalls.calls.any { it.contains(annotations(*second.firstArrayAnnotations!!.toTypedArray())) })
    }

    @Test
    fun theChosenInversionStaysWhenTheScreenIsMadeAgain() {
        val menu = AppDriver.start<FragmentActivity>(AppDriver.tapCard(AppDriver.mainScreen(), 31)).get()
        val controller = AppDriver.start<FragmentActivity>(AppDriver.press(menu, R.id.start)!!)
        (controller.get().supportFragmentManager.findFragmentByTag("configuration_dialog") as DialogFragment)
            .requireDialog().findViewById<View>(R.id.positiveBtn).performClick()
        AppDriver.idle()
        next(controller.get())
        // Layout is needed after setSelection because, with the real spinner selection property
        // set, the spinner reports its selection only once it is laid out.
        chordLists(controller.get()).spinner.setSelection(2)
        AppDriver.layout(controller.get().window.decorView)
        AppDriver.idle()
        // A configuration change: the kept chord lists get a new view, laid out with the saved inversion
        controller.recreate()
        AppDriver.idle()
        AppDriver.layout(controller.get().window.decorView)
        AppDriver.idle()
        // Index 2 is the selection made before recreate.
        assertEquals(2, chordLists(controller.get()).spinner.selectedItemPosition)
    }

    @Test
    fun aSeventhChordTappedAfterATriadKeepsTheFourTwoInversion() {
        val screen = open(31, selectAll = true)
        next(screen)
        val lists = chordLists(screen)
        // Answers with the first current chord, which is a triad here, before switching to
        // sevenths.
        AppDriver.tapChord(screen, lists.currentChords[0].toString())
        // sevenths, third inversion
        screen.findViewById<View>(R.id.switch1).performClick()
        AppDriver.layout(screen.window.decorView)
        AppDriver.idle()
        // Index 3 is the third inversion.
        lists.spinner.setSelection(3)
        AppDriver.layout(screen.window.decorView)
        AppDriver.idle()
        val answers = ArrayList<String>()
        // skip(1) drops the first item the stream hands the new subscriber, leaving what the V7
        // tap sends; each item is recorded as its name followed by the current inversion.
        val sent = service().getUserAnswerData().skip(1).subscribe { answers.add(it.name + HarmonyChord.currentInversion) }
        AppDriver.tapChord(screen, "V7")
        sent.dispose()
        // "V7" followed by "42" gives V742: the third inversion survived the change from triads to
        // sevenths.
        assertEquals(listOf("V742"), answers)
    }

    /** With the third inversion the only one chosen, the triads cannot be asked: the seventh is. */
    @Test
    fun onlyTheThirdInversionChosenAsksTheSeventhChordInIt() {
        Utilities.clearCheckedCombinations()
        val service = HarmonyExercise().apply { setActivityId(31) }
        // Triads and I7 in the first list, and nothing in the second.
        service.setUserSelection(arrayListOf(arrayListOf("I", "ii", "iii", "IV", "V", "vi", "I7"), arrayListOf()))
        service.setConfiguration(Configuration2().apply {
            // Only inversion 3 is allowed, and only in C.
            tonalities = arrayListOf(Global.resources.getString(R.string.tonalityC)); possibleInversions = arrayListOf(3) })
        // A daemon thread, so a call that never returns cannot keep the JVM alive; get with a 10 s
        // timeout fails the test instead of hanging it.
        val executor = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }
        try {
            // Three draws in a row must all give I7 in the third inversion.
            repeat(3) {
                assertEquals("I742", executor.submit<String> {
                    service.setNext()
                    service.getExpectedAnswerData().blockingFirst().name
                }.get(10, TimeUnit.SECONDS))
            }
        } finally {
            // shutdownNow interrupts the thread if a draw is still running after a failure.
            executor.shutdownNow()
        }
    }
}
