/*
 * Drives the selection menu under Robolectric: open taps a card on the main screen and starts the
 * menu activity it leads to, rows takes the SelectionAdapter out of the header-wrapped list,
 * ticked builds every row to read its check state, and tap clicks one row. The tests cover the
 * select-all switch, Start refusing a single tick, the harmony mode spinner and sevenths switch,
 * and tick state that survives leaving and reopening a menu. The last test skips the UI and calls
 * the exercise services directly with an empty selection.
 */
package com.fenreria.francisco.eargym

import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import app.callbacks.ConfigurationListener
import app.exercise.MusicTheoryData
import chords.Configuration2
import com.fenreria.francisco.eargym.adapters.SelectionAdapter
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import com.fenreria.francisco.eargym.model.services.customServices.HarmonyExercise
import com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SelectionMenuTest {

    /**
     * Each call goes through a fresh main screen, so the menu is a new activity; only what the app
     * stored carries over between calls, which the harmony test relies on.
     */
    private fun open(id: Int): ActivityController<DefaultActivityMenuView> =
        AppDriver.start(AppDriver.tapCard(AppDriver.mainScreen(), id))

    /**
     * The ListView's adapter is a HeaderViewListAdapter because the list has a header view, so
     * SelectionAdapter positions are one less than list positions.
     */
    private fun rows(menu: DefaultActivityMenuView): SelectionAdapter =
        (menu.findViewById<ListView>(R.id.menu_list_view).adapter as HeaderViewListAdapter).wrappedAdapter as SelectionAdapter

    /** The ticked names, read from the rows the list shows. */
    private fun ticked(menu: DefaultActivityMenuView): List<String> {
        val adapter = rows(menu)
        val list = menu.findViewById<ListView>(R.id.menu_list_view)
        // Each row is built fresh with getView and no recycled view instead of reading the
        // ListView's children, so rows off screen or not yet laid out still count.
        return (0 until adapter.count).map { adapter.getView(it, null, list) as android.widget.CheckedTextView }
            .filter { it.isChecked }.map { it.text.toString() }
    }

    private fun tap(menu: DefaultActivityMenuView, row: Int) {
        val list = menu.findViewById<ListView>(R.id.menu_list_view)
        // The list position is row + 1 because position 0 is the header; the view passed in is a
        // newly built row, not the one on screen.
        list.performItemClick(rows(menu).getView(row, null, list), row + 1, 0)
    }

    @Test
    fun selectAllClearsAndTicksEveryItemAndStartNeedsTwo() {
        // The card with activity id 3 opens with twelve ticked items, checked before any input.
        val menu = open(3).get()
        val all = menu.resources.getStringArray(R.array.All_Intervals).toList()
        assertEquals(12, ticked(menu).size)
        val switch = menu.findViewById<SwitchCompat>(R.id.switch1)
        // The switch either clears every tick or ticks every item; idle lets the adapter refresh
        // before the rows are read again.
        switch.performClick()
        AppDriver.idle()
        assertEquals(emptyList<String>(), ticked(menu))
        tap(menu, 0)
        // With only one item ticked, press returns no intent: Start opens nothing and shows
        // error_message1 as a toast instead.
        assertNull(AppDriver.press(menu, R.id.start))
        assertEquals(menu.getString(R.string.error_message1), ShadowToast.getTextOfLatestToast())
        switch.performClick()
        AppDriver.idle()
        assertEquals(all, ticked(menu))
        // The full list reaches the exercise as the first_selected_array extra, in resource order.
        assertEquals(all, AppDriver.press(menu, R.id.start)!!.getStringArrayListExtra("first_selected_array"))
    }

    @Test
    fun harmonyMenuSwitchesBetweenMajorAndMinorNumeralsAndRemembersBoth() {
        val controller = open(32)
        val menu = controller.get()
        // Majors and their sevenths form one list of names; the assertion below shows only the
        // first six are ticked by default.
        val major = (MusicTheoryData.chordsHarmonyMajor + MusicTheoryData.chordsHarmonyMajor7).map { it.toString() }
        val minor = (MusicTheoryData.chordsHarmonyminor + MusicTheoryData.chordsHarmonyminor7).map { it.toString() }
        assertEquals(major.take(6), ticked(menu))
        // The mode spinner in the header shows the minor numerals
        AppDriver.layout(menu.window.decorView)
        // The header is laid out before and after the selection so the spinner is in place when
        // its choice changes without animation.
        menu.findViewById<Spinner>(R.id.mode_spinner).setSelection(1, false)
        AppDriver.layout(menu.window.decorView)
        AppDriver.idle()
        assertEquals(minor.take(6), ticked(menu))
        // Unticking the first minor row changes only the minor selection.
        tap(menu, 0)
        val start = AppDriver.press(menu, R.id.start)!!
        // Start hands both modes over: the majors in first_selected_array and the minors, now
        // without their first item, in second_selected_array.
        assertEquals(major.take(6), start.getStringArrayListExtra("first_selected_array"))
        assertEquals(minor.subList(1, 6), start.getStringArrayListExtra("second_selected_array"))
        // Pausing and stopping the menu before reopening lets the second menu show what the first
        // left behind.
        controller.pause().stop()
        AppDriver.idle()

        val again = open(32).get()
        assertEquals(major.take(6), ticked(again))
        AppDriver.layout(again.window.decorView)
        again.findViewById<Spinner>(R.id.mode_spinner).setSelection(1, false)
        AppDriver.layout(again.window.decorView)
        AppDriver.idle()
        // The minor list comes back without its first row, so each mode keeps its own ticks.
        assertEquals(minor.subList(1, 6), ticked(again))
    }

    @Test
    fun harmonySeventhsSwitchTicksAndClearsTheSeventhChords() {
        val menu = open(31).get()
        val major = (MusicTheoryData.chordsHarmonyMajor + MusicTheoryData.chordsHarmonyMajor7).map { it.toString() }
        val sevenths = menu.findViewById<SwitchCompat>(R.id.switch7ths)
        sevenths.performClick()
        AppDriver.idle()
        // With sevenths on, the six default chords stay ticked and every name containing 7 is
        // added; turning the switch off restores just the six.
        assertEquals(major.filterIndexed { i, name -> i < 6 || name.contains("7") }, ticked(menu))
        sevenths.performClick()
        AppDriver.idle()
        assertEquals(major.take(6), ticked(menu))
    }

    /** An exercise handed no selection at all has nothing to ask: its settings are refused. */
    @Test
    fun anEmptySelectionLeavesTheExerciseNothingToAsk() {
        // The service runs without any activity: id 1 and an empty list, and the listener records
        // which callback isConfigurationValid calls.
        val intervals = BaseActivityService().apply { setActivityId(1); setUserSelection(arrayListOf()) }
        var valid: Boolean? = null
        intervals.isConfigurationValid(Configuration2(), object : ConfigurationListener {
            override fun configurationValid() { valid = true }
            override fun configurationInvalid() { valid = false }
        })
        // valid stays null if neither callback runs, so comparing with false also proves the
        // invalid callback was the one called.
        assertEquals(false, valid)
        // harmony: neither mode has chords, so the settings keep no key
        val harmony = HarmonyExercise().apply { setActivityId(31); setUserSelection(arrayListOf()) }
        assertFalse(harmony.hasMajorTonalities() || harmony.hasMinorTonalities())
    }
}
