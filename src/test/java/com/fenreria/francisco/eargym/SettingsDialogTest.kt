/*
 * Drives the settings dialog of the exercise for activity 1 through ExerciseScreenSteps; shown
 * reads the roots, lower octave and upper octave spinners and then the tries field, in that order.
 * One test saves new settings and checks that the next question uses them and that they reappear
 * when the dialog is reopened. Another checks that settings no question fits keep the dialog open
 * and write nothing to the exercise's shared preferences. The last checks that a stored value that
 * cannot be read opens with the defaults and throws nothing uncaught.
 */
package com.fenreria.francisco.eargym

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.exercise.ActivityCatalog
import com.fenreria.francisco.eargym.ExerciseScreenSteps.press
import com.fenreria.francisco.eargym.ExerciseScreenSteps.settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The settings dialog of an exercise screen (interval identification). */
@RunWith(RobolectricTestRunner::class)
class SettingsDialogTest {

    /**
     * Selected items are read as strings, so the roots spinner gives one joined label such as "C,
     * D, E, F, G, A, B" rather than a list.
     */
    private fun shown(dialog: android.app.Dialog) = listOf(R.id.roots, R.id.octavesLower, R.id.octavesHigher)
        .map { dialog.findViewById<Spinner>(it).selectedItem.toString() } + dialog.findViewById<EditText>(R.id.tries_max).text.toString()

    @Test
    fun changedSettingsAreSavedShownOnReopeningAndUsedByTheNextQuestion() {
        val menu = ExerciseScreenSteps.menu(1)
        var exercise = ExerciseScreenSteps.start(menu)
        var settings = settings(exercise.get())
        assertEquals(listOf("C, D, E, F, G, A, B", "3", "5", "1"), shown(settings))
        // Root C only, octave 5 to 5 (every interval fits in it), three tries
        settings.findViewById<Spinner>(R.id.roots).performClick()
        val roots = ShadowDialog.getLatestDialog() as AlertDialog
        AppDriver.layout(roots.window!!.decorView)
        val items = (0 until roots.listView.count).map { roots.listView.adapter.getItem(it).toString() }
        listOf("D", "E", "F", "G", "A", "B").map { items.indexOf(it) }.forEach { roots.listView.performItemClick(null, it, it.toLong()) }
        roots.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Index 3 on both octave spinners shows "5", as the reopened dialog confirms below, so the
        // range is octave 5 to 5.
        settings.findViewById<Spinner>(R.id.octavesLower).setSelection(3)
        settings.findViewById<Spinner>(R.id.octavesHigher).setSelection(3)
        settings.findViewById<EditText>(R.id.tries_max).setText("3")
        AppDriver.idle()
        press(settings, R.id.positiveBtn)
        assertFalse(settings.isShowing)

        val question = ExerciseScreenSteps.next(exercise.get())
        // The first note of the first chord comes in name/octave form; c/5 follows from root C and
        // octave 5.
        assertEquals("c/5", question.firstVexFlowArrayNotes!![0][0])
        assertEquals(Global.resources.getString(R.string.tries, 3), exercise.get().findViewById<TextView>(R.id.tries_text).text.toString())

        // The exit dialog's OK leaves the exercise; backToMenu returns to the same menu, so Start
        // opens a new exercise that has to read the saved settings.
        press(ExerciseScreenSteps.exitDialog(exercise.get()), R.id.positiveBtn)
        ExerciseScreenSteps.backToMenu(menu, exercise)
        exercise = ExerciseScreenSteps.start(menu)
        settings = settings(exercise.get())
        // The roots label now lists only C, both octaves read 5 and tries reads back as 3.
        assertEquals(listOf("C", "5", "5", "3"), shown(settings))
    }

    @Test
    fun settingsThatNoQuestionFitsKeepTheDialogOpenAndAreNotSaved() {
        val exercise = ExerciseScreenSteps.start(ExerciseScreenSteps.menu(1)).get()
        val settings = settings(exercise)
        // Lower at index 3 with upper at index 1 is a range no question fits, so OK is refused.
        settings.findViewById<Spinner>(R.id.octavesLower).setSelection(3)
        settings.findViewById<Spinner>(R.id.octavesHigher).setSelection(1)
        AppDriver.idle()
        press(settings, R.id.positiveBtn)
        assertTrue(settings.isShowing)
        assertEquals(Global.resources.getString(R.string.octaves_error), ShadowToast.getTextOfLatestToast())
        val prefs = exercise.getSharedPreferences(ActivityCatalog.getSharedPrefsKey(1), Context.MODE_PRIVATE)
        // The settings are stored under the key chords.Configuration2, so its absence shows
        // nothing was written for exercise 1.
        assertFalse(prefs.contains("chords.Configuration2"))
    }

    @Test
    fun unreadableSavedSettingsOpenWithTheDefaults() {
        val menu = ExerciseScreenSteps.menu(1)
        // An empty array where a settings object is expected makes the stored value unreadable as
        // settings.
        RuntimeEnvironment.getApplication().getSharedPreferences(ActivityCatalog.getSharedPrefsKey(1), Context.MODE_PRIVATE)
            .edit().putString("chords.Configuration2", "[]").commit()
        val uncaught = ArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Errors thrown off the test thread would otherwise pass unseen; collecting them lets the
        // test assert there were none, and finally puts back the previous handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        try {
            val settings = settings(ExerciseScreenSteps.start(menu).get())
            AppDriver.idle()
            assertEquals(listOf<Throwable>(), uncaught)
            assertEquals(listOf("C, D, E, F, G, A, B", "3", "5", "1"), shown(settings))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }
}
