/*
 * Opens three exercises answered with buttons or a grid, each from its card, and checks that every
 * question is judged once and counted in the right/wrong counters. Helpers from ExerciseScreens
 * open the screen, press buttons, move the clock on with pass, and read back the current question
 * as GeneratedData. The expected answer always comes from that question, so the tests hold
 * whichever random question is asked. sameThreadIo is applied to each test as a JUnit rule.
 */
package com.fenreria.francisco.eargym

import android.widget.GridView
import app.exercise.GeneratedData
import app.exercise.MusicTheoryData
import com.fenreria.francisco.eargym.ExerciseScreens.counters
import com.fenreria.francisco.eargym.ExerciseScreens.open
import com.fenreria.francisco.eargym.ExerciseScreens.press
import com.fenreria.francisco.eargym.ExerciseScreens.pass
import com.fenreria.francisco.eargym.ExerciseScreens.question
import com.fenreria.francisco.eargym.ExerciseScreens.soundsOf
import com.fenreria.francisco.eargym.ExerciseScreens.staff
import com.fenreria.francisco.eargym.ExerciseScreens.text
import com.fenreria.francisco.eargym.adapters.ButtonAdapter
import com.fenreria.francisco.eargym.views.BaseDefaultActivityView
import com.fenreria.francisco.eargym.views.answersFragmentViews.AnswersListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Interval comparison (2), chord comparison (25) and interval inversion (6), from their cards. */
@RunWith(RobolectricTestRunner::class)
class ComparisonExercisesTest {

    @get:Rule
    val sameThreadIo = ExerciseScreens.SameThreadIo()

    /** The first button stands for the first interval (25: "not equal"), the second for the second ("equal"). */
    private fun button(answer: Int) = if (answer == 1) R.id.first else R.id.second

    @Test
    fun intervalComparisonJudgesTheLargerIntervalOnce() {
        val exercise = open(2)
        val asked = bothHeard(exercise)
        // largestArray is 1 or 2 and names the larger interval.
        press(exercise, button(asked.largestArray))
        assertResult(exercise, correct = true, Pair(1, 0))
        assertTrue(staff(exercise).startsWith("javascript:addNotesToStaff"))
        // One attempt per question: the other button changes nothing
        press(exercise, button(3 - asked.largestArray))
        assertEquals(Pair(1, 0), counters(exercise))

        // The 3 s waits let the timed steps around Next run, including the second sound 2.5 s
        // after the first.
        pass(3000)
        press(exercise, R.id.next)
        pass(3000)
        press(exercise, button(3 - question(exercise).largestArray))
        assertResult(exercise, correct = false, Pair(1, 1))
    }

    @Test
    fun chordComparisonJudgesSameOrDifferentInversionOnce() {
        val exercise = open(25)
        val asked = bothHeard(exercise)
        // The same inversion expects the second button ("equal"); different inversions expect the
        // first.
        val same = asked.firstInversion == asked.secondInversion
        press(exercise, button(if (same) 2 else 1))
        assertResult(exercise, correct = true, Pair(1, 0))
        // A right answer colours the staff green, and a wrong one red, as checked below.
        assertTrue(staff(exercise).contains("green"))
        // The answer is already judged: a second tap is not scored again
        press(exercise, button(if (same) 1 else 2))
        assertTrue(question(exercise).isUserAnswerCorrect)
        assertEquals(Pair(1, 0), counters(exercise))

        pass(3000)
        press(exercise, R.id.next)
        pass(3000)
        val next = question(exercise)
        // Presses the opposite of the right answer to reach the wrong count.
        press(exercise, button(if (next.firstInversion == next.secondInversion) 1 else 2))
        assertResult(exercise, correct = false, Pair(1, 1))
        assertTrue(staff(exercise).contains("red"))
    }

    @Test
    fun intervalInversionAsksForTheInvertedInterval() {
        val exercise = open(6)
        press(exercise, R.id.next)
        val asked = question(exercise).name!!
        // The info text names the interval whose inversion is asked for.
        assertTrue(text(exercise, R.id.info).contains(asked))
        val grid = exercise.supportFragmentManager.fragments.filterIsInstance<AnswersListFragment>().single().myGrid!!
        // Layout gives the grid the child views that tap passes to performItemClick.
        AppDriver.layout(exercise.window.decorView)
        tap(grid, MusicTheoryData.intervals[asked]!!.inversion)
        assertResult(exercise, correct = true, Pair(1, 0))

        press(exercise, R.id.next)
        val expected = MusicTheoryData.intervals[question(exercise).name]!!.inversion
        // Any answer other than the inversion counts as wrong.
        tap(grid, answers(grid).first { it != expected })
        assertResult(exercise, correct = false, Pair(1, 1))
    }

    /** Next: both intervals or chords sound, the second 2.5 s after the first. */
    private fun bothHeard(exercise: BaseDefaultActivityView): GeneratedData {
        val heard = soundsOf { press(exercise, R.id.next) }
        val asked = question(exercise)
        // The expected count is the number of distinct note ids in each interval or chord, added
        // together.
        assertEquals(asked.firstArrayNotesIds!!.distinct().size + asked.secondArrayNotesIds!!.distinct().size, heard)
        return asked
    }

    private fun answers(grid: GridView) = (0 until grid.adapter.count).map { (grid.adapter as ButtonAdapter).getStringAtPosition(it) }

    private fun tap(grid: GridView, answer: String) {
        val position = answers(grid).indexOf(answer)
        // indexOf is −1 when no button carries the answer.
        grid.performItemClick(grid.getChildAt(position), position, position.toLong())
        AppDriver.idle()
    }

    private fun assertResult(exercise: BaseDefaultActivityView, correct: Boolean, counts: Pair<Int, Int>) {
        assertEquals(Global.resources.getString(if (correct) R.string.correct else R.string.wrong), text(exercise, R.id.info).lines()[0])
        assertEquals(counts, counters(exercise))
        // After an answer is judged, right or wrong, the tries text shows zero.
        assertEquals(Global.resources.getString(R.string.tries, 0), text(exercise, R.id.tries_text))
    }
}
