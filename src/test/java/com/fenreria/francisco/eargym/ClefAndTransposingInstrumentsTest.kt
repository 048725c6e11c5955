/*
 * Runs the clef reading (card 43) and transposing instruments (card 44) exercises end to end under
 * Robolectric. Each test opens the card, picks options in the selection dialog and accepts the
 * settings dialog. It then answers one question right and one wrong, checks the verdicts and the
 * stored answers, and reopens the card to see the saved selection. nextQuestion reads the clef and
 * the note from the recorded staff calls, and vexPitch turns the note letter into a semitone 0..11
 * that indexes R.array.notes to give the expected name. Stored answers are read straight from the
 * app's SQLite file, and the Before step closes AppDatabase's connection so none is carried
 * between tests.
 */
package com.fenreria.francisco.eargym

import android.app.AlertDialog.BUTTON_POSITIVE
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenreria.francisco.eargym.dialogs.TransposingInstrumentDialog
import com.fenreria.francisco.eargym.model.database.AppDatabase
import com.fenreria.francisco.eargym.views.DefaultActivityView
import com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Clef reading (43) and transposing instruments (44), from their cards through their dialogs to
 * judged answers; the staff page's calls are recorded by a WebView shadow.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StaffCalls::class])
class ClefAndTransposingInstrumentsTest {

    /**
     * Semitones above c for each note name the staff uses, with enharmonic spellings mapped alike;
     * the value indexes R.array.notes, so that array is taken to start at c and go up by
     * semitones.
     */
    private val vexPitch = mapOf("c" to 0, "c#" to 1, "db" to 1, "d" to 2, "d#" to 3, "eb" to 3, "e" to 4,
        "f" to 5, "f#" to 6, "gb" to 6, "g" to 7, "g#" to 8, "ab" to 8, "a" to 9, "a#" to 10, "bb" to 10, "b" to 11)
    /**
     * Lazy, so resources are read only once Robolectric's application exists.
     */
    private val noteNames by lazy { Global.resources.getStringArray(R.array.notes) }
    /**
     * Each clef's row in the clef dialog, used both to click the row and to read whether it is
     * selected.
     */
    private val clefRows = mapOf("french" to R.id.relativeLayout2, "mezzo-soprano" to R.id.relativeLayout3,
        "treble" to R.id.relativeLayout4, "bass" to R.id.relativeLayout5, "soprano" to R.id.relativeLayout6,
        "subbass" to R.id.relativeLayout7, "alto" to R.id.relativeLayout8, "tenor" to R.id.relativeLayout9,
        "baritone-f" to R.id.relativeLayout11, "baritone-c" to R.id.relativeLayout12)

    @Before
    fun freshDatabase() = AppDatabase.closeConnection()

    @Test
    fun clefReadingDrawsEachQuestionInASelectedClefAndJudgesTheAnswer() {
        val menu = AppDriver.start<DefaultActivityMenuView>(AppDriver.tapCard(AppDriver.mainScreen(), 43)).get()
        val screen = AppDriver.start<DefaultActivityView>(AppDriver.press(menu, R.id.start)!!)
        var dialog = shown<AlertDialog>()
        // The default selection is treble, alto and bass.
        assertEquals(setOf("treble", "alto", "bass"), selectedClefs(dialog))
        // The user keeps bass, drops treble and alto, adds tenor
        for (clef in listOf("treble", "alto", "tenor")) dialog.findViewById<View>(clefRows[clef]!!)!!.performClick()
        close(dialog)
        confirmSettings()

        // The octaves each clef may draw its notes in: bass 2..3, tenor 3..4.
        val ranges = mapOf("bass" to 2..3, "tenor" to 3..4)
        for (correct in listOf(true, false)) {
            val (clef, note) = nextQuestion(screen.get())
            assertTrue(clef, clef in ranges)
            // A note looks like "e/3"; the part after the slash is the octave.
            assertTrue(note, note.substringAfter("/").toInt() in ranges[clef]!!)
            val name = noteNames[vexPitch[note.substringBefore("/")]!!]
            // A wrong answer is the first note name that differs from the right one.
            ExerciseScreenSteps.answer(screen.get(), if (correct) name else noteNames.first { it != name })
            assertEquals(screen.get().getString(if (correct) R.string.correct else R.string.wrong), info(screen.get()))
        }
        // Both answers were stored under the clef they were asked in
        val clefNames = setOf(Global.resources.getString(R.string.bass), Global.resources.getString(R.string.tenor))
        // Each stored expected answer is the name of the clef the question was asked in, so both
        // rows must be bass or tenor.
        assertTrue(storedExpectedAnswers().let { it.size == 2 && clefNames.containsAll(it) })

        // Leaving the screen and opening it again from the card shows the saved selection
        screen.pause().stop().destroy()
        // The menu is started anew from the card after the exercise screen has been destroyed.
        val again = AppDriver.start<DefaultActivityMenuView>(AppDriver.tapCard(AppDriver.mainScreen(), 43)).get()
        AppDriver.start<DefaultActivityView>(AppDriver.press(again, R.id.start)!!)
        dialog = shown()
        assertEquals(setOf("bass", "tenor"), selectedClefs(dialog))
    }

    @Test
    fun transposingInstrumentsAskTheSoundingNoteOfASelectedInstrument() {
        val screen = AppDriver.start<DefaultActivityView>(AppDriver.tapCard(AppDriver.mainScreen(), 44))
        var dialog = shown<AlertDialog>()
        val rows = dialog.listView
        // No instrument is checked on first use.
        assertTrue((0 until rows.count).none { rows.isItemChecked(it) })
        // Done with nothing selected keeps the dialog open
        dialog.getButton(BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        assertTrue(dialog.isShowing)
        // Clarinet in Bb sounds a major second lower, French horn in F a fifth lower
        val offsets = mapOf(0 to -2, 5 to -7)
        // Layout creates the row views that getChildAt returns below; before it, the list has no
        // children.
        AppDriver.layout(rows.rootView)
        // getChildAt counts visible children, so rows 0 and 5 must both be on screen after layout.
        for (row in offsets.keys) rows.performItemClick(rows.getChildAt(row), row, 0)
        close(dialog)
        confirmSettings()

        val instruments = Global.resources.getStringArray(R.array.instruments)
        for (correct in listOf(true, false)) {
            val (_, note) = nextQuestion(screen.get())
            val instrument = screen.get().findViewById<TextView>(R.id.extra_info).text.toString()
            val row = instruments.indexOf(instrument)
            assertTrue(instrument, row in offsets)
            // The +12 keeps the sum non-negative before % 12; for example, a written d (2) on the
            // horn gives (2 − 7 + 12) % 12 = 7, which is g.
            val sounding = noteNames[(vexPitch[note.substringBefore("/")]!! + offsets[row]!! + 12) % 12]
            ExerciseScreenSteps.answer(screen.get(), if (correct) sounding else noteNames.first { it != sounding })
            assertEquals(screen.get().getString(if (correct) R.string.correct else R.string.wrong), info(screen.get()))
        }
        // Here the stored expected answer is the instrument's name.
        assertTrue(storedExpectedAnswers().all { it in listOf(instruments[0], instruments[5]) })

        // After a restart of the app (the dialog's selection no longer in memory), opening the card
        // again ticks the saved instruments
        screen.pause().stop().destroy()
        // Emptying the static list means the checked rows cannot come from memory, only from what
        // was saved.
        TransposingInstrumentDialog.instruments = arrayListOf()
        AppDriver.start<DefaultActivityView>(AppDriver.tapCard(AppDriver.mainScreen(), 44))
        dialog = shown()
        assertEquals(offsets.keys, (0 until dialog.listView.count).filter { dialog.listView.isItemChecked(it) }.toSet())
        // Reopening fills the static list again with the saved instruments, in row order.
        assertEquals(listOf(instruments[0], instruments[5]), TransposingInstrumentDialog.instruments)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Dialog> shown(): T = ShadowDialog.getShownDialogs().last { it is AlertDialog && it.isShowing } as T

    /**
     * A row counts as selected only when its background is a ColorDrawable of exactly Color.GREEN.
     */
    private fun selectedClefs(dialog: Dialog) = clefRows.filterValues {
        (dialog.findViewById<View>(it)!!.background as? ColorDrawable)?.color == Color.GREEN
    }.keys

    private fun close(dialog: AlertDialog) {
        dialog.getButton(BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        assertFalse(dialog.isShowing)
    }

    /** Accepts the exercise settings dialog that opens with the screen. */
    private fun confirmSettings() {
        // The settings dialog is found as the showing dialog that is not an AlertDialog.
        ShadowDialog.getShownDialogs().last { it.isShowing && it !is AlertDialog }
            .findViewById<View>(R.id.positiveBtn).performClick()
        AppDriver.idle()
    }

    /** Presses Next; returns the clef the staff was set to (or null) and the note drawn. */
    private fun nextQuestion(screen: DefaultActivityView): Pair<String?, String> {
        val calls = StaffCalls.calls
        calls.clear()
        AppDriver.press(screen, R.id.next)
        // From a call such as setClef("bass") this takes the text between (" and the next quote;
        // it is null when no setClef call was recorded.
        val clef = calls.firstOrNull { it.startsWith("javascript:setClef") }?.substringAfter("(\"")?.substringBefore("\"")
        val notes = calls.last { it.startsWith("javascript:addNotesToStaff") }
        // When a clef is set, that call must come before the notes are drawn.
        if (clef != null) assertTrue(calls.indexOfFirst { it.startsWith("javascript:setClef") } < calls.indexOf(notes))
        // The regex accepts only a one-note call such as [["e\/3"]] and unescapes the slash; !!
        // fails the test on anything else.
        return clef to Regex("""\[\["([^"]+)"]]""").find(notes)!!.groupValues[1].replace("\\/", "/")
    }

    /**
     * Only the first line, which holds the verdict.
     */
    private fun info(screen: DefaultActivityView) = screen.findViewById<TextView>(R.id.info).text.lines().first()

    private fun storedExpectedAnswers(): List<String> {
        // Opens the database file directly and closes it when done; use closes the cursor.
        val db = RuntimeEnvironment.getApplication().openOrCreateDatabase(AppDatabase.DATABASE_NAME, 0, null)
        return db.rawQuery("SELECT session_data_expected_answer FROM session_data", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }.also { db.close() }
    }
}
