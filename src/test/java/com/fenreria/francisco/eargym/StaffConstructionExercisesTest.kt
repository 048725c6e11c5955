/*
 * Tests the three construction exercises by pressing the note buttons and reading back the staff.
 * built parses the notes out of the latest staff call, setLastNote moves the last note by staff
 * steps and then sets its accidental, and submit presses the check button and verifies the
 * verdict, the colours, the reset tries and the right and wrong counters. All screen access goes
 * through the ExerciseScreens helpers, with the SameThreadIo rule in force for every test.
 */
package com.fenreria.francisco.eargym

import com.fenreria.francisco.eargym.ExerciseScreens.counters
import com.fenreria.francisco.eargym.ExerciseScreens.open
import com.fenreria.francisco.eargym.ExerciseScreens.press
import com.fenreria.francisco.eargym.ExerciseScreens.question
import com.fenreria.francisco.eargym.ExerciseScreens.staff
import com.fenreria.francisco.eargym.ExerciseScreens.text
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.views.BaseDefaultActivityView
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Construction on the staff: intervals (4), scales (12), chords (22), built with the note buttons. */
@RunWith(RobolectricTestRunner::class)
class StaffConstructionExercisesTest {

    @get:Rule
    val sameThreadIo = ExerciseScreens.SameThreadIo()

    @Test
    fun intervalConstruction() {
        val exercise = open(4)
        press(exercise, R.id.next)
        // Takes the first note of each chord in the question; for an interval these are the two
        // notes to build.
        val asked = question(exercise).firstVexFlowArrayNotes!!.map { it[0] }
        // Starts from the first note, twice; the user moves the second one
        assertEquals(asked[0], built(exercise)[0])
        assertEquals(2, built(exercise).size)
        setLastNote(exercise, asked[1])
        // Both notes green, and the counters at one right and none wrong.
        submit(exercise, correct = true, listOf("green", "green"), Pair(1, 0))

        press(exercise, R.id.next)
        val next = question(exercise).firstVexFlowArrayNotes!!.map { it[0] }
        press(exercise, R.id.noteup)
        // A step up may reach the asked pitch, under any spelling (F for E#): then a step down instead
        if (Utilities.getID(built(exercise).last(), true) == Utilities.getID(next[1], true)) repeat(2) { press(exercise, R.id.notedown) }
        submit(exercise, correct = false, listOf("green", "red"), Pair(1, 1))
    }

    @Test
    fun scaleConstruction() {
        val exercise = open(12)
        // Before the first question there is no note to take back
        press(exercise, R.id.noteRemove)
        press(exercise, R.id.next)
        val asked = question(exercise).firstVexFlowArrayNotes!!.map { it[0] }
        // The instruction names the scale that was asked for.
        assertTrue(text(exercise, R.id.info).contains(question(exercise).name!!))
        // The first note is already on the staff, so only the rest are added.
        addNotes(exercise, asked.drop(1))
        assertEquals(asked, built(exercise))
        submit(exercise, correct = true, null, Pair(1, 0))

        press(exercise, R.id.next)
        // Add and remove: two notes added, one taken back, then submitted unfinished
        press(exercise, R.id.noteAdd)
        press(exercise, R.id.noteAdd)
        press(exercise, R.id.noteRemove)
        // A staff that starts with one note, plus two added, minus one removed, leaves two.
        assertEquals(2, built(exercise).size)
        submit(exercise, correct = false, listOf("green", "red"), Pair(1, 1))
    }

    @Test
    fun removeTakesBackTheLastNoteWhenAnEarlierOneIsTheSame() {
        val exercise = open(12)
        press(exercise, R.id.next)
        val first = built(exercise)[0]
        press(exercise, R.id.noteAdd)
        press(exercise, R.id.noteup)
        val second = built(exercise)[1]
        press(exercise, R.id.noteAdd)
        setLastNote(exercise, first)
        // The staff holds first, second, first; remove drops the last entry and not the earlier
        // one with the same name.
        press(exercise, R.id.noteRemove)
        assertEquals(listOf(first, second), built(exercise))
    }

    @Test
    fun chordConstruction() {
        val exercise = open(22)
        press(exercise, R.id.next)
        val asked = question(exercise).firstVexFlowArrayNotes!![0]
        // The root is given and cannot be moved
        press(exercise, R.id.noteup)
        // noteup had no effect: the staff still holds only the root.
        assertEquals(listOf(asked[0]), built(exercise))
        addNotes(exercise, asked.drop(1))
        submit(exercise, correct = true, null, Pair(1, 0))

        press(exercise, R.id.next)
        press(exercise, R.id.noteAdd)
        // A single added note left where it landed does not complete the chord, so the answer
        // counts as wrong.
        submit(exercise, correct = false, null, Pair(1, 1))
    }

    /** The notes the staff shows as built so far (the last staff call while building). */
    private fun built(exercise: BaseDefaultActivityView): List<String> {
        val call = staff(exercise)
        // The notes are the call's first argument, JSON text between (' and ','; each inner array
        // is one chord, flattened in order, so …('[["c/4"],["e/4"]]','… gives c/4, e/4.
        val notes = JSONArray(call.substring(call.indexOf("('") + 2, call.indexOf("','")))
        return (0 until notes.length()).flatMap { i -> (0 until notes.getJSONArray(i).length()).map { notes.getJSONArray(i).getString(it) } }
    }

    /**
     * Staff position at seven per octave, reading only the letter and the octave: c/4 is 0 + 28 =
     * 28 and e/4 is 30, whatever the accidental.
     */
    private fun degree(note: String) = "cdefgab".indexOf(note[0]) + 7 * (note.substringAfter("/").toInt())

    /**
     * Signed count of lines and spaces between two notes: from c/4 to e/4 it is 2.
     */
    private fun steps(from: String, to: String) = degree(to) - degree(from)

    /**
     * The text between the letter and the slash: empty for c/4, "#" for f#/4, "bb" for ebb/4.
     */
    private fun accidental(note: String) = note.substring(1, note.indexOf("/"))

    /** Moves the last note with the arrows to the target's line or space, then sets its accidental. */
    private fun setLastNote(exercise: BaseDefaultActivityView, target: String) {
        val move = steps(built(exercise).last(), target)
        repeat(Math.abs(move)) { press(exercise, if (move > 0) R.id.noteup else R.id.notedown) }
        val current = accidental(built(exercise).last())
        val wanted = accidental(target)
        // When the target has no accidental, the current one's button is pressed again, which the
        // assertion below relies on to remove it; otherwise the target's button is pressed once.
        if (current != wanted) press(exercise, ACCIDENTALS[wanted.ifEmpty { current }]!!)
        assertEquals(target, built(exercise).last())
    }

    private fun addNotes(exercise: BaseDefaultActivityView, notes: List<String>) = notes.forEach {
        press(exercise, R.id.noteAdd)
        setLastNote(exercise, it)
    }

    private fun submit(exercise: BaseDefaultActivityView, correct: Boolean, colors: List<String>?, counts: Pair<Int, Int>) {
        // Pressing repeat is what submits the built notes on these screens.
        press(exercise, R.id.repeat)
        val result = Global.resources.getString(if (correct) R.string.correct else R.string.wrong)
        // Only the first line of the info text carries the verdict.
        assertEquals(result, text(exercise, R.id.info).lines()[0])
        // The result staff shows the user's notes coloured, then the expected ones
        val calls = staff(exercise)
        assertTrue(calls, calls.startsWith("javascript:addNotesToStaff"))
        // Colours are read from the service's answer data rather than from the staff call; null
        // skips the check.
        if (colors != null) assertEquals(colors, exercise.activityViewModel.service.getUserAnswerData().blockingFirst().firstArrayColors)
        // Tries read 0 after each submission.
        assertEquals(Global.resources.getString(R.string.tries, 0), text(exercise, R.id.tries_text))
        assertEquals(counts, counters(exercise))
    }

    companion object {
        /**
         * Maps a note's accidental text to its button; accidentals of up to three signs have one.
         */
        private val ACCIDENTALS = mapOf("#" to R.id.sharp, "b" to R.id.flat, "##" to R.id.doublesharp,
            "bb" to R.id.doubleflat, "###" to R.id.triplesharp, "bbb" to R.id.tripleflat)
    }
}
