/*
 * Plays one question of activity 1 end to end through the real screens. It opens the menu from the
 * main screen, starts the exercise, confirms the configuration dialog and asks for a question. It
 * then checks that Next is ignored while the question sounds. With the default single try, one
 * wrong answer must show the wrong text, zero tries, and red and green buttons, and answering
 * again afterwards must change no score. Finally it reads the database file directly to confirm
 * that only the wrong answer was stored.
 */
package com.fenreria.francisco.eargym

import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.fenreria.francisco.eargym.AppConstants.Companion.ATTR_COLOR_GREEN
import com.fenreria.francisco.eargym.AppConstants.Companion.ATTR_COLOR_RED
import com.fenreria.francisco.eargym.adapters.ButtonAdapter
import com.fenreria.francisco.eargym.model.database.AppDatabase
import com.fenreria.francisco.eargym.views.DefaultActivityView
import com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnswerResultPanelTest {

    @Test
    fun nextWaitsForTheSoundAndAnAnswerAfterTheLastTryChangesNoCount() {
        AppDatabase.closeConnection()
        val menu = AppDriver.start<DefaultActivityMenuView>(AppDriver.tapCard(AppDriver.mainScreen(), 1)).get()
        val ex = AppDriver.start<DefaultActivityView>(AppDriver.press(menu, R.id.start)!!).get()
        (ex.supportFragmentManager.findFragmentByTag("configuration_dialog") as DialogFragment)
            .requireDialog().findViewById<View>(R.id.positiveBtn).performClick()
        AppDriver.idle()
        AppDriver.press(ex, R.id.next)
        val question = ex.activityViewModel.service.getExpectedAnswerData().blockingFirst()
        // Next is refused while the question still sounds
        AppDriver.press(ex, R.id.next)
        // assertSame fails for any new question object, even one equal to the first.
        assertSame(question, ex.activityViewModel.service.getExpectedAnswerData().blockingFirst())

        val grid = ex.findViewById<GridView>(R.id.answerListsGrid)
        val buttons = grid.adapter as ButtonAdapter
        // Picks the first button whose name differs from the question's, so the answer is wrong
        // whatever question was drawn.
        val wrong = buttons.data.indexOfFirst { it.name != question.name }
        grid.performItemClick(null, wrong, 0)
        AppDriver.idle()
        // One try (the default): the wrong answer ends the question and shows the right one
        assertEquals(ex.getString(R.string.wrong) + "\n" + ex.getString(R.string.continue_text), text(ex, R.id.info))
        assertEquals(ex.getString(R.string.tries, 0), text(ex, R.id.tries_text))
        assertEquals(ATTR_COLOR_RED, buttons.data[wrong].color)
        assertEquals(ATTR_COLOR_GREEN, buttons.data.first { it.name == question.name }.color)

        grid.performItemClick(null, buttons.data.indexOfFirst { it.name == question.name }, 0)
        // Twenty idle rounds give the late right answer time to take effect before the counts are
        // read.
        AppDriver.idle(20)
        // The counts show only the wrong answer, so the late right answer added nothing.
        assertEquals("Correct: 0", text(ex, R.id.correct))
        assertEquals("Wrong: 1", text(ex, R.id.wrong))
        // Only the wrong answer was recorded
        val db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(AppDatabase.DATABASE_NAME).path, null, SQLiteDatabase.OPEN_READONLY)
        db.rawQuery("SELECT session_data_is_answer_correct, session_data_expected_answer FROM session_data", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            // 0 in the Int column session_data_is_answer_correct marks the answer as not correct.
            assertEquals(0, it.getInt(0))
            assertEquals(question.name, it.getString(1))
        }
        db.close()
    }

    private fun text(ex: DefaultActivityView, viewId: Int) = ex.findViewById<TextView>(viewId).text.toString()
}
