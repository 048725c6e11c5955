/*
 * Drives the exercise screen under Robolectric the way a user would, and keeps the activity
 * controllers so tests can move both the menu and the exercise through their lifecycles. A test
 * calls menu, then start, accepts the settings with settings and press, repeats next and answer,
 * and ends with exitDialog. Calling backToMenu and then start again imitates leaving the exercise
 * and opening it anew from the same menu. Each step ends by idling the app through AppDriver, so
 * that what it posts has run before the next step reads the screen.
 */
package com.fenreria.francisco.eargym

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.GridView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.exercise.GeneratedData
import com.fenreria.francisco.eargym.model.database.AppDatabase
import com.fenreria.francisco.eargym.views.DefaultActivityView
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The exercise screen's steps as a user takes them, shared by the settings, tutorial and exit
 * statistics tests: the menu's Start, the settings dialog, Next, an answer button, Back.
 */
internal object ExerciseScreenSteps {

    /**
     * The selection menu of an exercise, opened from its card on the main screen of a freshly
     * started app: the database connection a previous test left open (a static) is dropped, as a
     * new process has none.
     */
    fun menu(activityId: Int): ActivityController<Activity> {
        AppDatabase.closeConnection()
        return AppDriver.start(AppDriver.tapCard(AppDriver.mainScreen(), activityId))
    }

    /** Start on the menu: the menu goes behind and the exercise screen opens. */
    fun start(menu: ActivityController<Activity>): ActivityController<DefaultActivityView> {
        // The double bang makes the test fail at once if pressing Start yields no intent to
        // launch.
        val intent = AppDriver.press(menu.get(), R.id.start)!!
        // The menu is paused before the exercise starts, in the order Android uses when a new
        // activity comes to the front.
        menu.pause()
        return AppDriver.start(intent)
    }

    /** The exercise screen has finished: it goes away and the menu comes back to the front. */
    fun backToMenu(menu: ActivityController<Activity>, exercise: ActivityController<DefaultActivityView>) {
        // The exercise is paused, the menu resumed, and only then is the exercise stopped and
        // destroyed, which is the order Android uses when the top activity finishes.
        exercise.pause()
        menu.resume()
        exercise.stop().destroy()
        AppDriver.idle()
    }

    /**
     * The cast fails if no fragment carries the tag, and requireDialog throws if the fragment has
     * no dialog, so this can only be called after start has shown the settings.
     */
    fun settings(exercise: DefaultActivityView): Dialog =
        (exercise.supportFragmentManager.findFragmentByTag("configuration_dialog") as DialogFragment).requireDialog()

    fun press(dialog: Dialog, id: Int) {
        dialog.findViewById<View>(id).performClick()
        AppDriver.idle()
    }

    /** The user waits for the sound to end and presses Next; returns the question it asks. */
    fun next(exercise: DefaultActivityView): GeneratedData {
        // Moves the main looper's clock 5 s ahead so the delayed playback tasks run before Next is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        AppDriver.press(exercise, R.id.next)
        // Blocks until the service's stream hands its first item to this new subscriber and
        // returns it.
        return exercise.activityViewModel.service.getExpectedAnswerData().blockingFirst()
    }

    /** Taps the answer button with the given name. */
    fun answer(exercise: DefaultActivityView, name: String) {
        val grid = exercise.findViewById<GridView>(R.id.answerListsGrid)
        // Finds the adapter index whose ButtonChoice carries the name; first throws if no button
        // has it, which fails the test.
        val position = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as AppConstants.Companion.ButtonChoice<*, *>).name == name }
        // The click goes through the grid's item-click path with no child view, so the button's
        // index is all it needs.
        grid.performItemClick(null, position, position.toLong())
        AppDriver.idle()
    }

    /** Back on the exercise screen: the exit dialog with the statistics. */
    fun exitDialog(exercise: DefaultActivityView): Dialog {
        exercise.onBackPressed()
        AppDriver.idle()
        val dialog = (exercise.supportFragmentManager.findFragmentByTag("statistics_dialog") as DialogFragment).requireDialog()
        // The statistics are read from the database in the background
        repeat(40) { if (dialog.findViewById<RecyclerView>(R.id.statisticsList).adapter == null) AppDriver.idle(1) }
        // Lays out the dialog so the RecyclerView creates its card children; the statistics tests
        // read them through childCount and getChildAt.
        AppDriver.layout(dialog.window!!.decorView)
        return dialog
    }
}
