/*
 * Drives an exercise screen's tutorial from its settings dialog to its end under Robolectric.
 * After the tutorial is switched on, the loop advances the main looper, finds the current
 * TapTargetView in the window's view tree with tapTarget, records its private title through field,
 * and taps it with tap, until no target is left. The test then checks the numbered step titles,
 * that the exercise views are visible again and that the info text is unchanged.
 */
package com.fenreria.francisco.eargym

import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.fenreria.francisco.eargym.ExerciseScreenSteps.press
import com.fenreria.francisco.eargym.ExerciseScreenSteps.settings
import com.getkeepsafe.taptargetview.TapTargetView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The tutorial of an exercise screen (interval identification), turned on in its settings. */
@RunWith(RobolectricTestRunner::class)
class TutorialTest {

    /**
     * Searches the view tree depth first and returns the first TapTargetView met in child order,
     * or null when there is none, which is what ends the test's loop.
     */
    private fun tapTarget(view: View): TapTargetView? = when (view) {
        is TapTargetView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { tapTarget(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Reads a private field of TapTargetView by reflection; the cast to T is unchecked, so a wrong
     * type fails only where the value is used.
     */
    private fun <T> field(target: TapTargetView, name: String): T =
        TapTargetView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(target) as T

    /** Taps the highlighted target, as a finger on its centre does. */
    private fun tap(target: TapTargetView) {
        val bounds = field<Rect>(target, "targetBounds")
        val time = SystemClock.uptimeMillis()
        // A down and then an up at the same point and the same uptime make a single tap.
        target.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, bounds.exactCenterX(), bounds.exactCenterY(), 0))
        target.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, bounds.exactCenterX(), bounds.exactCenterY(), 0))
    }

    @Test
    fun tutorialStepsThroughItsTargetsAndTheExerciseButtonsAreVisibleAfterIt() {
        val exercise = ExerciseScreenSteps.start(ExerciseScreenSteps.menu(1)).get()
        val info = exercise.findViewById<TextView>(R.id.info).text.toString()
        val settings = settings(exercise)
        settings.findViewById<CheckBox>(R.id.showTutorial).performClick()
        press(settings, R.id.positiveBtn)
        // While the tutorial runs, the exercise container stays hidden.
        assertEquals(View.INVISIBLE, exercise.findViewById<View>(R.id.container).visibility)

        val steps = ArrayList<String>()
        while (true) {
            // Runs whatever is posted for the next two seconds, so the next target has time to
            // appear before the search.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val target = tapTarget(exercise.window.decorView) ?: break
            steps.add(field<CharSequence>(target, "title").toString())
            tap(target)
        }
        // Titles must be "1/5" to "5/5" through tutorial_counter, in order, so a skipped or
        // repeated step fails.
        assertEquals((1..5).map { Global.resources.getString(R.string.tutorial_counter, "$it/5") }, steps)
        listOf(R.id.next, R.id.repeat, R.id.container, R.id.results_container)
            .forEach { assertEquals(View.VISIBLE, exercise.findViewById<View>(it).visibility) }
        assertEquals(info, exercise.findViewById<TextView>(R.id.info).text.toString())
    }
}
