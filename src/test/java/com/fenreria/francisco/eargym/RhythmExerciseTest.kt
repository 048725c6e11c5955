/*
 * Drives rhythm dictation through its dialogs and buttons and counts the drum and metronome notes
 * that reach the MIDI synthesizer. openExercise fills the settings dialog and must run first.
 * chooseValues then sets the rhythm menu's cells and confirms, after which next asks for a rhythm
 * and returns its symbols taken from the service's expected answer. enter taps symbols in the grid
 * under the staff, and staffSymbols reads back by reflection what the staff holds. awaitNoteOns
 * polls in real time for the synthesizer's running note-on count, since the tests wait for
 * playback by sleeping rather than by idling the looper.
 */
package com.fenreria.francisco.eargym

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.exercise.MusicTheoryData
import cn.sherlock.com.sun.media.sound.SoftSynthesizer
import com.fenreria.francisco.eargym.adapters.RhythmAdapter
import com.fenreria.francisco.eargym.audio.RhythmPlayer
import com.fenreria.francisco.eargym.customViews.RhythmStaffView
import com.fenreria.francisco.eargym.views.BaseDefaultActivityView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Rhythm dictation (60) as a user meets it: the card opens the exercise with the settings dialog
 * (time signature, measures, tempo, metronome) over the rhythm menu (note values); Next plays a
 * drum rhythm; the symbols entered build the answer on the rhythm staff; Submit judges it.
 */
@RunWith(RobolectricTestRunner::class)
class RhythmExerciseTest {

    /**
     * Maps each answer symbol to its cell in the rhythm menu. The letters are the textSymbol
     * values used by generated rhythms and the grid, such as q for a quarter and t for a quarter
     * triplet.
     */
    private val menuCells = mapOf(
        "h" to R.id.halfNoteLayout, "q" to R.id.quarterNoteLayout, "e" to R.id.eightNoteLayout,
        "s" to R.id.sixteenthNoteLayout, "d" to R.id.dottedHalfNoteLayout, "j" to R.id.dottedQuarterNoteLayout,
        "i" to R.id.dottedEightNoteLayout, "t" to R.id.quarterTrioleLayout, "T" to R.id.eightNoteTrioleLayout
    )

    /**
     * Fetched from the MIDI system on every use. Its noteOnCount only ever rises, so each test
     * records a starting value and waits for that value plus the notes it expects.
     */
    private val synth get() = jp.kshoji.javax.sound.midi.MidiSystem.getSynthesizer() as SoftSynthesizer

    /** Card 60, then the settings dialog: time signature, measure count, tempo and metronome. */
    private fun openExercise(timeSignature: String, measures: Int, metronome: Int = 0): BaseDefaultActivityView {
        val activity = AppDriver.start<BaseDefaultActivityView>(AppDriver.tapCard(AppDriver.mainScreen(), 60)).get()
        val settings = (activity.supportFragmentManager.findFragmentByTag("configuration_dialog") as DialogFragment).dialog!!
        // Entries are picked by their text rather than their position, using indexOf below.
        settings.findViewById<Spinner>(R.id.direction).run { setSelection(indexOf(this, timeSignature)) }
        // The measure-count spinner takes the place of the roots view.
        (settings.findViewById<ViewGroup>(R.id.rootCard).getChildAt(0) as Spinner).run { setSelection(indexOf(this, "$measures")) }
        settings.findViewById<Spinner>(R.id.harmonic_melodic_spinner).setSelection(metronome)
        settings.findViewById<EditText>(R.id.RhythmTempo).setText("200")
        AppDriver.idle()
        settings.findViewById<View>(R.id.positiveBtn).performClick()
        AppDriver.idle()
        // The dialog closing shows that the entered settings were accepted.
        assertFalse(settings.isShowing)
        return activity
    }

    /**
     * Throws NoSuchElementException when no adapter item equals the text, so a wrong label fails
     * the test at once.
     */
    private fun indexOf(spinner: Spinner, item: String) = (0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == item }

    private fun rhythmMenu() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()

    /** Toggles the menu's cells to the given note values and presses Done. */
    private fun chooseValues(vararg values: String): AlertDialog {
        val menu = rhythmMenu()
        for ((symbol, id) in menuCells) {
            val cell = menu.findViewById<View>(id)!!
            // A green background marks a cell as chosen. A cell is clicked only when its state
            // differs from the wanted one, so the menu ends up holding exactly the given set
            // whatever its defaults were.
            if (((cell.background as ColorDrawable).color == Color.GREEN) != (symbol in values)) cell.performClick()
        }
        menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        return menu
    }

    private fun next(activity: BaseDefaultActivityView): List<String> {
        AppDriver.press(activity, R.id.next)
        AppDriver.layout(activity.window.decorView)
        // blockingFirst takes the first value the service emits for the expected answer, which is
        // the rhythm just generated, as its text symbols.
        return activity.activityViewModel.service.getExpectedAnswerData().blockingFirst().generatedRhythms!!.map { it.textSymbol }
    }

    /** Taps the answer symbols in the grid under the staff. */
    private fun enter(activity: BaseDefaultActivityView, symbols: List<String>) {
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerViewRhythm)
        val adapter = grid.adapter as RhythmAdapter
        for (symbol in symbols) {
            // Finds the grid position whose item prints as the symbol. Only laid-out positions
            // have a view holder to click.
            val position = adapter.mData.indexOfFirst { it.toString() == symbol }
            grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.rhythm).performClick()
            AppDriver.idle()
        }
    }

    private fun staffSymbols(activity: BaseDefaultActivityView): List<String> {
        // The staff's currentNotes field is read through reflection, with isAccessible set, to get
        // the notes it holds.
        val field = RhythmStaffView::class.java.getDeclaredField("currentNotes").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(activity.findViewById(R.id.rhythm_staff_view)) as List<MusicTheoryData.RhythmNote>).map { it.textSymbol }
    }

    private fun text(activity: BaseDefaultActivityView, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Note-ons one play of the rhythm sends: a triplet symbol stands for three notes. */
    private fun noteCount(rhythm: List<String>) = rhythm.sumOf { if (it == "t" || it == "T") 3 else 1 }

    /** Waits until the synthesizer has had the given note-ons and the player has finished. */
    private fun awaitNoteOns(count: Int) {
        // Gives up after 20 seconds in total, first waiting for the note-ons and then for the
        // player to stop. The last 50 ms sleep lets any late note-on arrive, so the exact count
        // check also catches surplus notes.
        val deadline = System.currentTimeMillis() + 20000
        while (synth.noteOnCount < count && System.currentTimeMillis() < deadline) Thread.sleep(20)
        while (RhythmPlayer.isPlayerActive && System.currentTimeMillis() < deadline) Thread.sleep(20)
        Thread.sleep(50)
        assertEquals(count, synth.noteOnCount)
    }

    @Test
    fun menuChoicesGiveARhythmOfTheChosenMeasuresAndTimeSignature() {
        val activity = openExercise("3/4", 3)
        assertFalse(chooseValues("q", "e").isShowing)
        val before = synth.noteOnCount
        val rhythm = next(activity)
        assertTrue(rhythm.toSet().all { it == "q" || it == "e" })
        // Three bars of three quarters, none crossing a barline
        val ends = rhythm.runningFold(0f) { sum, s -> sum + MusicTheoryData.rhythmNotesMap[s]!!.value }
        assertTrue(ends.containsAll(listOf(3f, 6f, 9f)))
        assertEquals(9f, ends.last())
        // The staff grows by half its view for 3 measures
        val scroll = activity.findViewById<NestedScrollView>(R.id.scroll_view)
        // With three measures the staff is one and a half scroll-view heights tall; an 800 px
        // scroll view gives a 1200 px staff.
        assertEquals(scroll.height * 3 / 2, activity.findViewById<View>(R.id.rhythm_staff_view).height)
        awaitNoteOns(before + noteCount(rhythm))
        // The exit dialog names the exercise
        activity.onBackPressed()
        AppDriver.idle()
        // The exit confirmation is taken as the last DialogFragment the manager holds.
        val exit = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog!!
        assertTrue(exit.findViewById<TextView>(R.id.dialogTitle).text.endsWith(activity.getString(R.string.rhythm_identification_card_title)))
    }

    @Test
    fun drumNotesAndTheMetronomeReachTheSynthesizerOnNextRepeatAndCompare() {
        val activity = openExercise("2/4", 1, metronome = 1)
        chooseValues("q", "e", "T")
        var count = synth.noteOnCount
        val rhythm = next(activity)
        // The rhythm's notes and two metronome beats
        count += noteCount(rhythm) + 2
        awaitNoteOns(count)
        AppDriver.press(activity, R.id.repeat)
        count += noteCount(rhythm) + 2
        awaitNoteOns(count)
        // A wrong answer can be heard against the rhythm
        val wrong = if (rhythm == listOf("q", "q")) listOf("e", "e", "q") else listOf("q", "q")
        enter(activity, wrong)
        AppDriver.press(activity, R.id.submit)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.backup).visibility)
        // The submit makes the backup button visible, and pressing it plays the entered answer
        // with two metronome beats again.
        AppDriver.press(activity, R.id.backup)
        awaitNoteOns(count + noteCount(wrong) + 2)
    }

    @Test
    fun symbolsBuildTheAnswerOnTheStaffAndAnswersAreJudgedAndCounted() {
        val activity = openExercise("4/4", 2)
        chooseValues("h", "q", "e")
        var count = synth.noteOnCount
        var rhythm = next(activity)
        count += noteCount(rhythm)
        awaitNoteOns(count)
        // A wrong answer
        enter(activity, if (rhythm.first() == "h") List(8) { "q" } else List(4) { "h" })
        AppDriver.press(activity, R.id.submit)
        assertEquals(activity.getString(R.string.wrong), text(activity, R.id.info).lines().first())
        assertEquals("Correct: 0", text(activity, R.id.correct))
        assertEquals("Wrong: 1", text(activity, R.id.wrong))
        // The next rhythm clears the staff
        rhythm = next(activity)
        count += noteCount(rhythm)
        awaitNoteOns(count)
        assertEquals(emptyList<String>(), staffSymbols(activity))
        // A symbol taken back with the trash button, then the rhythm heard
        enter(activity, listOf(rhythm.first()))
        // Trash takes back the one symbol just entered, so the whole rhythm is then entered onto
        // an empty staff.
        AppDriver.press(activity, R.id.trash)
        enter(activity, rhythm)
        // The staff holds the rhythm, eighths beamed in pairs ("n")
        assertEquals(rhythm.joinToString(""), staffSymbols(activity).joinToString("").replace("n", "ee"))
        AppDriver.press(activity, R.id.submit)
        assertEquals(activity.getString(R.string.correct), text(activity, R.id.info).lines().first())
        assertEquals("Correct: 1", text(activity, R.id.correct))
        assertEquals("Wrong: 1", text(activity, R.id.wrong))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
    fun theFiveBottomButtonsFitAPhoneScreenWithTheirWords() {
        val activity = openExercise("4/4", 1)
        val screen = activity.window.decorView.width
        for (id in listOf(R.id.next, R.id.repeat, R.id.backup, R.id.trash, R.id.submit)) {
            val button = activity.findViewById<Button>(id)
            // The button's left edge in window coordinates; together with its width, the button
            // must lie within the decor view's width.
            val left = IntArray(2).also { button.getLocationInWindow(it) }[0]
            assertTrue(left >= 0 && left + button.width <= screen)
            // The label's first line must fit inside the button's padding, so its words are not
            // cut off.
            assertTrue(button.layout.getLineWidth(0) <= button.width - button.totalPaddingLeft - button.totalPaddingRight)
        }
    }

    @Test
    fun aSymbolPastTheLastBarIsRefusedWithTheInvalidRhythmMessage() {
        // A single 3/4 bar is full once the rhythm is entered, so one more quarter would lie past
        // the barline.
        val activity = openExercise("3/4", 1)
        chooseValues("h", "q")
        val before = synth.noteOnCount
        val rhythm = next(activity)
        awaitNoteOns(before + noteCount(rhythm))
        enter(activity, rhythm)
        val shown = staffSymbols(activity)
        enter(activity, listOf("q"))
        assertEquals(activity.getString(R.string.invalid_rhythm), ShadowToast.getTextOfLatestToast())
        assertEquals(shown, staffSymbols(activity))
        // The refused symbol is not part of the answer
        AppDriver.press(activity, R.id.submit)
        assertEquals(activity.getString(R.string.correct), text(activity, R.id.info).lines().first())
    }

    @Test
    fun theSymbolGridEmptiedThroughItsAdapterLaysOutEmpty() {
        val activity = openExercise("4/4", 1)
        chooseValues("h", "q")
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerViewRhythm)
        AppDriver.layout(activity.window.decorView)
        // The two chosen values give two symbol cells in the grid.
        assertEquals(2, grid.childCount)
        (grid.adapter as RhythmAdapter).clear()
        AppDriver.layout(activity.window.decorView)
        AppDriver.idle()
        assertEquals(0, grid.childCount)
    }

    @Test
    fun noteValuesThatCannotFillABarShowTheInvalidRhythmMessage() {
        openExercise("4/4", 2)
        val invalid = Global.resources.getString(R.string.invalid_rhythm)
        // One value only
        assertTrue(chooseValues("h").isShowing)
        assertEquals(invalid, ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // Dotted values only: no way to fill 4/4
        assertTrue(chooseValues("d", "j").isShowing)
        assertEquals(invalid, ShadowToast.getTextOfLatestToast())
        // Two values that can fill the bar are accepted, and the menu closes.
        assertFalse(chooseValues("h", "q").isShowing)
    }
}
