/*
 * Plays piano-answered exercises end to end. Each test opens an exercise by card number, asks for
 * a question with Next, and answers by sending touch events to the centres of the on-screen keys.
 * A key is found through PianoView.getKey, and its areaOfKey rectangle is in keyboard coordinates,
 * so every touch subtracts the current scrollX. touchKey first presses the arrow buttons until the
 * key lies wholly in the visible part of the keyboard. Results are read through the
 * ExerciseScreens helpers for counters, info text, the staff script and sound counts, and through
 * mark, which renders the keyboard to a bitmap and samples one key's mark colour.
 */
package com.fenreria.francisco.eargym

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import com.fenreria.francisco.eargym.ExerciseScreens.counters
import com.fenreria.francisco.eargym.ExerciseScreens.open
import com.fenreria.francisco.eargym.ExerciseScreens.press
import com.fenreria.francisco.eargym.ExerciseScreens.question
import com.fenreria.francisco.eargym.ExerciseScreens.soundsOf
import com.fenreria.francisco.eargym.ExerciseScreens.staff
import com.fenreria.francisco.eargym.ExerciseScreens.text
import com.fenreria.francisco.eargym.customViews.pianoView.PianoView
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.views.BaseDefaultActivityView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Answers on the piano keyboard: intervals (8), scales (15) and piano sight-reading (45). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PianoExercisesTest {

    @get:Rule
    val sameThreadIo = ExerciseScreens.SameThreadIo()

    @Test
    fun intervalsOnThePiano() = playTheQuestion(8)

    @Test
    fun scalesOnThePiano() = playTheQuestion(15)

    @Test
    fun sightReadingOnThePiano() {
        val exercise = open(45)
        // The clef menu comes first; its defaults are kept
        val clefs = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().single()
        // Clicks OK and idles again and again until the clef dialog no longer shows.
        ExerciseScreens.until { clefs.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); AppDriver.idle(); !clefs.isShowing }
        press(exercise, R.id.next)
        val note = question(exercise).firstVexFlowArrayNotes!![0][0]
        // The note to read is drawn on the staff, no key is given
        assertTrue(staff(exercise).contains(note.replace("/", "\\/")))
        // Before any touch, the key to play carries neither mark colour, so nothing gives the
        // answer away.
        assertTrue(mark(exercise, Utilities.getID(note, true)) !in listOf(Color.GREEN, Color.RED))
        // Touching the right key sounds exactly one note, counts one correct answer and marks that
        // key green.
        assertEquals(1, soundsOf { touchKey(exercise, Utilities.getID(note, true)) })
        assertEquals(Pair(1, 0), counters(exercise))
        assertEquals(Color.GREEN, mark(exercise, Utilities.getID(note, true)))

        press(exercise, R.id.next)
        val next = Utilities.getID(question(exercise).firstVexFlowArrayNotes!![0][0], true)
        // Picks a key that is surely wrong: the one just below, or key 2 when the note is the
        // lowest id 0.
        val wrong = if (next == 0) 2 else next - 1
        // A single wrong touch already counts as a wrong answer, and both keys are then marked,
        // the touched one red and the expected one green.
        touchKey(exercise, wrong)
        assertEquals(Pair(1, 1), counters(exercise))
        assertEquals(Color.RED, mark(exercise, wrong))
        assertEquals(Color.GREEN, mark(exercise, next))
    }

    @Test
    fun arrowsMoveTheKeyboardByThePartShown() {
        val exercise = open(15)
        press(exercise, R.id.next)
        AppDriver.layout(exercise.window.decorView)
        val piano = piano(exercise)
        val bar = exercise.findViewById<SeekBar>(R.id.sb)
        // This is the percentage of the keyboard's full width that the view shows, and one arrow
        // press moves the seek bar by this much. For example, 300 px shown of 1200 px gives 25.
        val step = 100 * piano.measureWidth / piano.pianoWidth
        assertTrue(step in 1..99)
        // This gives enough left presses to travel 100 percent from any start, so the bar ends
        // pinned at 0. With a step of 25 that is 5 presses.
        repeat(100 / step + 1) { press(exercise, R.id.iv_left_arrow) }
        assertEquals(0, bar.progress)
        assertEquals(0, piano.scrollX)
        press(exercise, R.id.iv_right_arrow)
        assertEquals(step, bar.progress)
        // The scroll follows the bar as a fraction of the width the view cannot show. With step
        // 25, a 1200 px keyboard and a 300 px view, scrollX is (0.25 × 900) = 225.
        assertEquals((step / 100f * (piano.pianoWidth - piano.measureWidth)).toInt(), piano.scrollX)
    }

    @Test
    fun aSecondFingerPressesAndLiftsItsOwnKey() {
        val exercise = open(8)
        press(exercise, R.id.next)
        AppDriver.layout(exercise.window.decorView)
        val piano = piano(exercise)
        // Turns a key area's centre into view coordinates by removing the current horizontal
        // scroll; only x is offset, because only scrollX is.
        fun centre(id: Int) = piano.getKey(id).areaOfKey[0].let { MotionEvent.PointerCoords().apply { x = it.exactCenterX() - piano.scrollX; y = it.exactCenterY() } }
        val first = Utilities.getID(question(exercise).firstVexFlowArrayNotes!![0][0], true)
        // Takes another key id in 0..47 that lies fully in view, so both fingers land on keys
        // without any scrolling.
        val second = (0..47).first { it != first && shown(piano, it) }
        val fingers = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val at = arrayOf(centre(first), centre(second))
        val time = SystemClock.uptimeMillis()
        // Every event shares one down time and carries both pointer slots. The count says how many
        // slots the event uses, so the plain ACTION_DOWN sends only the first finger.
        fun touch(action: Int, count: Int) = piano.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, fingers, at, 0, 0, 1f, 1f, 0, 0, 0, 0))
        touch(MotionEvent.ACTION_DOWN, 1)
        // Pointer index 1 is packed above ACTION_POINTER_INDEX_SHIFT, which marks the second
        // finger as the one going down. Lifting that finger later must release only its own key.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2)
        assertTrue(piano.getKey(second).isPressed)
        touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2)
        assertEquals(listOf(true, false), listOf(first, second).map { piano.getKey(it).isPressed })
        touch(MotionEvent.ACTION_UP, 1)
        assertEquals(false, piano.getKey(first).isPressed)
    }

    /**
     * Shared by the interval and scale exercises. The expected keys are the first note of each
     * chord in the question, converted to key ids.
     */
    private fun playTheQuestion(activityId: Int) {
        val exercise = open(activityId)
        press(exercise, R.id.next)
        val keys = question(exercise).firstVexFlowArrayNotes!!.map { Utilities.getID(it[0], true) }
        assertEquals(keys, piano(exercise).expectedAnswerNotes)
        // The first key is given, in view on the keyboard as measured again for the screen
        assertEquals(Color.GREEN, mark(exercise, keys[0]))
        assertTrue(shown(piano(exercise), keys[0]))
        // The question sounds on the play button
        assertEquals(keys.distinct().size, soundsOf { press(exercise, R.id.repeat) })
        // Each right key sounds and is marked; only the last one completes the answer
        for ((index, key) in keys.withIndex().drop(1)) {
            assertEquals(1, soundsOf { touchKey(exercise, key) })
            assertEquals(Color.GREEN, mark(exercise, key))
            assertEquals(Pair(if (index == keys.size - 1) 1 else 0, 0), counters(exercise))
        }
        assertEquals(Global.resources.getString(R.string.correct), text(exercise, R.id.info).lines()[0])

        press(exercise, R.id.next)
        val next = question(exercise).firstVexFlowArrayNotes!!.map { Utilities.getID(it[0], true) }
        // Chooses a key next to the second expected one: the first candidate that is not an
        // expected key and lies within the 48 key ids 0..47.
        val wrong = listOf(next[1] + 1, next[1] - 1, next[1] + 2).first { it !in next && it in 0..47 }
        touchKey(exercise, wrong)
        assertEquals(Global.resources.getString(R.string.wrong), text(exercise, R.id.info).lines()[0])
        assertEquals(Pair(1, 1), counters(exercise))
        // One wrong key leaves zero tries, so the answer is judged at once and the staff is sent
        // the addNotesToStaff script.
        assertEquals(Global.resources.getString(R.string.tries, 0), text(exercise, R.id.tries_text))
        assertTrue(staff(exercise).startsWith("javascript:addNotesToStaff"))
        // No tries left: the wrong key is marked red and the expected keys are shown
        assertEquals(Color.RED, mark(exercise, wrong))
        for (key in next) assertEquals(Color.GREEN, mark(exercise, key))
    }

    private fun piano(exercise: BaseDefaultActivityView) = exercise.findViewById<PianoView>(R.id.pv)

    /** Whether the key of a note id lies wholly in the part of the keyboard shown. */
    private fun shown(piano: PianoView, noteId: Int) =
        piano.getKey(noteId).areaOfKey[0].let { it.left >= piano.scrollX && it.right <= piano.scrollX + piano.measureWidth }

    /** Scrolls with the arrows until the key of a note id is shown, touches it and lifts the finger. */
    private fun touchKey(exercise: BaseDefaultActivityView, noteId: Int) {
        // Lays the screen out first so that scrollX and measureWidth match the current screen
        // before the key's position is compared with them.
        AppDriver.layout(exercise.window.decorView)
        val piano = piano(exercise)
        val area = piano.getKey(noteId).areaOfKey[0]
        // Makes at most ten arrow presses. Each press made while the key is still cut off moves
        // one step toward it, and no press is made once the key is wholly shown.
        repeat(10) {
            if (area.right > piano.scrollX + piano.measureWidth) press(exercise, R.id.iv_right_arrow)
            else if (area.left < piano.scrollX) press(exercise, R.id.iv_left_arrow)
        }
        val x = area.exactCenterX() - piano.scrollX
        val y = area.exactCenterY()
        val time = SystemClock.uptimeMillis()
        // A down and an up 50 ms later at the same point make a plain tap. Idling and
        // ExerciseScreens.pageLoads then run before any result is read.
        piano.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        piano.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        AppDriver.idle()
        ExerciseScreens.pageLoads(exercise)
    }

    /** The colour drawn where a key carries its mark (white or black when unmarked). */
    private fun mark(exercise: BaseDefaultActivityView, noteId: Int): Int {
        AppDriver.layout(exercise.window.decorView)
        val piano = piano(exercise)
        // Draws the whole keyboard view into an ARGB bitmap at its measured size, so that single
        // pixels can be read.
        val bitmap = Bitmap.createBitmap(piano.measuredWidth, piano.measuredHeight, Bitmap.Config.ARGB_8888)
        piano.draw(Canvas(bitmap))
        val key = piano.getKey(noteId).keyDrawable.bounds
        val width = key.width()
        // Samples the key's horizontal centre at width/6 + width/4 above its bottom edge; a 24 px
        // wide key is sampled 4 + 6 = 10 px up. OR-ing in 0xFF000000 forces full alpha, so the
        // value compares directly with Color.GREEN and Color.RED.
        return bitmap.getPixel(key.centerX(), key.bottom - width / 6 - width / 4) or 0xFF000000.toInt()
    }
}
