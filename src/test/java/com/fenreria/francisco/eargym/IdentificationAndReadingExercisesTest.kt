/*
 * Runs each identification and reading exercise in its parameters through the app, from main
 * screen to menu to exercise, and back to the menu. The one test unticks a menu item, checks that
 * the selection reaches the exercise's intent and its answer buttons, and answers one question
 * right and one wrong. After each question it compares the audio written with the question's note
 * samples, and the staff calls that StaffCalls recorded with the question's notes. It then reads
 * the saved answers straight from the SQLite file and checks that the menu, when opened again,
 * keeps the untick. The sounds parameter is false for reading exercises, which must write no
 * audio.
 */
package com.fenreria.francisco.eargym

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.exercise.GeneratedData
import app.exercise.MusicTheoryData
import com.fenreria.francisco.eargym.AppConstants.Companion.ATTR_COLOR_GREEN
import com.fenreria.francisco.eargym.AppConstants.Companion.ATTR_COLOR_RED
import com.fenreria.francisco.eargym.adapters.ButtonAdapter
import com.fenreria.francisco.eargym.adapters.SelectionAdapter
import com.fenreria.francisco.eargym.model.apis.ChordRootResolver
import com.fenreria.francisco.eargym.model.database.AppDatabase
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.utils.Utilities.Companion.SelectableName
import com.fenreria.francisco.eargym.views.DefaultActivityView
import com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioTrack
import java.time.Duration

/**
 * Each identification and reading exercise as a user meets it: card, selection menu (one item
 * unticked), Start, settings confirmed, Next, a correct answer, Next, a wrong answer; then the
 * menu again.
 */
@RunWith(ParameterizedRobolectricTestRunner::class)
@Config(shadows = [StaffCalls::class])
class IdentificationAndReadingExercisesTest(private val id: Int, private val sounds: Boolean) {

    /**
     * Each pair is an activity id and whether that exercise plays its question.
     */
    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "activity {0}")
        fun ids() = listOf(
            arrayOf<Any>(1, true), arrayOf<Any>(3, false), arrayOf<Any>(10, true), arrayOf<Any>(11, false),
            arrayOf<Any>(20, true), arrayOf<Any>(21, false), arrayOf<Any>(24, true), arrayOf<Any>(41, true),
            arrayOf<Any>(42, false))
    }

    /**
     * Every audio chunk written while the listener is registered; next clears it for each
     * question.
     */
    private val chunks = ArrayList<ByteArray>()
    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, bytes, _ -> chunks.add(bytes) }

    @Before
    fun freshDatabase() {
        // Drops any database connection a previous test left open, so this run works with a fresh
        // connection.
        AppDatabase.closeConnection()
        StaffCalls.calls.clear()
    }

    @Test
    fun questionSoundStaffAnswersAndRememberedSelection() {
        val main = AppDriver.mainScreen()
        val menuController = AppDriver.start<DefaultActivityMenuView>(AppDriver.tapCard(main, id))
        val menu = menuController.get()
        val list = menu.findViewById<ListView>(R.id.menu_list_view)
        // The list has a header, so its adapter wraps the SelectionAdapter that holds the items.
        val shown = ((list.adapter as android.widget.HeaderViewListAdapter).wrappedAdapter as SelectionAdapter)
        val items = (0 until shown.count).map { shown.getItem(it) as SelectableName }
        // The items are the string array whose id the menu's intent carries as array_id.
        assertEquals(menu.resources.getStringArray(menu.intent.getIntExtra("array_id", 0)).toList(), items.map { it.name })
        // The user unticks the first ticked item
        val untick = items.indexOfFirst { it.isSelected }
        // The list position is one higher than the item index because of the header.
        list.performItemClick(shown.getView(untick, null, list), untick + 1, 0)
        // Read after the click, so it relies on the click having toggled isSelected on the shown
        // item.
        val selected = items.filter { it.isSelected }.map { it.name }
        val exerciseIntent = AppDriver.press(menu, R.id.start)!!
        assertEquals(selected, exerciseIntent.getStringArrayListExtra("first_selected_array"))
        // The menu goes behind before the exercise is launched.
        menuController.pause().stop()
        AppDriver.idle()

        val ex = AppDriver.start<DefaultActivityView>(exerciseIntent).get()
        (ex.supportFragmentManager.findFragmentByTag("configuration_dialog") as DialogFragment)
            .requireDialog().findViewById<View>(R.id.positiveBtn).performClick()
        AppDriver.idle()
        val webView = ex.findViewById<WebView>(R.id.web_view)
        // Reports the staff page as loaded, so the staff calls the exercise queued for it go out.
        shadowOf(webView).webViewClient.onPageFinished(webView, "file:///android_asset/")
        val grid = ex.findViewById<GridView>(R.id.answerListsGrid)
        // The grid gets a new adapter when the answer list changes (24 lists the inversions)
        fun buttons() = grid.adapter as ButtonAdapter
        fun names() = (0 until buttons().count).map { buttons().getStringAtPosition(it) }
        // Exercise 24 answers with inversions, not with the selected names, so its buttons are not
        // compared.
        if (id != 24) assertEquals(selected, names())

        ShadowAudioTrack.addAudioDataListener(listener)
        try {
            // First question, answered correctly
            val first = next(ex)
            expectSound(first)
            // Clicks the button whose name is the answer; the item id is not used, so 0 is passed.
            grid.performItemClick(null, names().indexOf(answerOf(first)), 0)
            AppDriver.idle()
            // The pressed button turns green, and the counters read 1 and 0.
            assertEquals(ATTR_COLOR_GREEN, buttons().data.first { it.name == answerOf(first) }.color)
            assertTrue(text(ex, R.id.info).startsWith(ex.getString(R.string.correct)))
            assertEquals("Correct: 1", text(ex, R.id.correct))
            assertEquals("Wrong: 0", text(ex, R.id.wrong))
            expectStaff(first)

            // The user waits for the sound to end, then a second question, answered wrongly
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
            val second = next(ex)
            expectSound(second)
            // The first button name that differs from the answer is the wrong one.
            val wrong = names().first { it != answerOf(second) }
            grid.performItemClick(null, names().indexOf(wrong), 0)
            AppDriver.idle()
            assertEquals(ATTR_COLOR_RED, buttons().data.first { it.name == wrong }.color)
            assertTrue(text(ex, R.id.info).startsWith(ex.getString(R.string.wrong)))
            assertEquals("Correct: 1", text(ex, R.id.correct))
            assertEquals("Wrong: 1", text(ex, R.id.wrong))
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener)
        }
        // The result panel recorded both answers
        AppDriver.idle(20)
        // Opens the app's database file read-only, bypassing Room, to read what was saved.
        val db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(AppDatabase.DATABASE_NAME).path, null, SQLiteDatabase.OPEN_READONLY)
        db.rawQuery("SELECT session_data_is_answer_correct FROM session_data JOIN session ON session_id = session_data_session_id WHERE session_activity = ? ORDER BY session_data_id", arrayOf(id.toString())).use {
            val rows = generateSequence { if (it.moveToNext()) it.getInt(0) else null }.toList()
            // Rows are in saving order: the first answer correct (1), the second wrong (0).
            assertEquals(listOf(1, 0), rows)
        }
        db.close()

        // Reopening the card's menu shows the same selection
        val again = AppDriver.start<DefaultActivityMenuView>(AppDriver.tapCard(AppDriver.mainScreen(), id)).get()
        val reopened = ((again.findViewById<ListView>(R.id.menu_list_view).adapter as android.widget.HeaderViewListAdapter).wrappedAdapter as SelectionAdapter)
        // The reopened menu shows the same items ticked as at Start.
        assertEquals(selected, (0 until reopened.count).map { reopened.getItem(it) as SelectableName }.filter { it.isSelected }.map { it.name })
        assertFalse((reopened.getItem(untick) as SelectableName).isSelected)
    }

    /** Presses Next; returns the question the exercise generated. */
    private fun next(ex: DefaultActivityView): GeneratedData {
        // Cleared first, so that expectSound sees only the writes for this question.
        chunks.clear()
        AppDriver.press(ex, R.id.next)
        // Chords start together 50 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
        AppDriver.idle()
        return ex.activityViewModel.service.getExpectedAnswerData().blockingFirst()
    }

    /** What the user must press for this question: the inversion for 24, else the name. */
    private fun answerOf(question: GeneratedData): String =
        if (id == 24) Utilities.convertInversionIntToString(question.firstInversion!!)!! else question.name!!

    /** The question's note samples were written to the AudioTrack (reading exercises are silent). */
    private fun expectSound(question: GeneratedData) {
        // One raw sample per distinct note id, as a byte list that can be compared by value.
        val samples = question.firstArrayNotesIds!!.distinct().map {
            Global.resources.openRawResource(MusicTheoryData.notes[it]!!.rawId).use { s -> s.readBytes().toList() }
        }
        // As sets: each chunk must be a whole sample of the question's notes and each such sample
        // must appear, while silent exercises must write nothing.
        assertEquals(if (sounds) samples.toSet() else emptySet<List<Byte>>(), chunks.map { it.toList() }.toSet())
    }

    /** The staff page was asked to draw the question: its notes, or for keys its key signature. */
    private fun expectStaff(question: GeneratedData) {
        // Exercise 42 asks for a key, so its staff call sets the key signature by the tonality's
        // name.
        val expected = if (id == 42) "javascript:setKey('" + ChordRootResolver.getTonalityVexName(question.tonality!!) + "');"
        else "javascript:addNotesToStaff('" + Utilities.convertNestedListToJson(question.firstVexFlowArrayNotes!!) + "'"
        // startsWith leaves room for further arguments after the notes; on failure the message
        // lists every call recorded.
        assertTrue(StaffCalls.calls.toString(), StaffCalls.calls.any { it.startsWith(expected) })
    }

    private fun text(ex: DefaultActivityView, viewId: Int) = ex.findViewById<TextView>(viewId).text.toString()
}
