/*
 * Walks a signed-in player through posting two competition scores from card 53's screen. The test
 * writes the sign-in preferences directly, sets CompetitionManager.currentPoints, calls
 * FirebaseManager.addToRanking, then works the name dialog and reads the ranking dialog's rows
 * through ranking.
 */
package com.fenreria.francisco.eargym.model.database.firebase

import android.widget.EditText
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.fenreria.francisco.eargym.AppDriver
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.model.apis.CompetitionManager
import com.fenreria.francisco.eargym.views.DefaultActivityView
import com.fenreria.francisco.eargym.views.dialogsViews.ScoresDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Posting a competition score for a signed-in player: the name dialog's limit and the best score kept. */
@RunWith(RobolectricTestRunner::class)
class ScoreUploadTest {

    @Test
    fun aTooLongNameIsRefusedAndALowerScoreKeepsTheBestWithoutAskingAgain() {
        // AppDriver opens the main screen, taps card 53 and starts its DefaultActivityView.
        val screen = AppDriver.start<DefaultActivityView>(AppDriver.tapCard(AppDriver.mainScreen(), 53)).get()
        PreferenceManager.getDefaultSharedPreferences(screen).edit()
            .putString("UserName", "Ana").putString("UserEmail", "ana@example com").putBoolean("hasLogin", true).commit()
        // Gives null while no ranking_dialog fragment is shown, otherwise its rows as name and
        // points, so absence and content are checked alike.
        fun ranking() = (screen.supportFragmentManager.findFragmentByTag("ranking_dialog") as? ScoresDialog)
            ?.data?.map { it.name to it.points }

        CompetitionManager.currentPoints = 40
        // The first upload asks for a name before anything is ranked.
        FirebaseManager.addToRanking(screen, 53, "Challenge1Score", true)
        AppDriver.idle()
        val nameDialog = ShadowDialog.getLatestDialog()
        nameDialog.findViewById<EditText>(R.id.editText).setText("A name of 17 chars")
        // Clicking the R.id.cancel view submits the typed text; a name over 16 characters brings
        // the toast and leaves the dialog open with no ranking shown.
        nameDialog.findViewById<TextView>(R.id.cancel).performClick()
        AppDriver.idle()
        assertEquals("This name is too long.\nUse at most 16 characters.", ShadowToast.getTextOfLatestToast())
        assertTrue(nameDialog.isShowing)
        assertEquals(null, ranking())
        nameDialog.findViewById<EditText>(R.id.editText).setText("Ana")
        nameDialog.findViewById<TextView>(R.id.cancel).performClick()
        AppDriver.idle()
        // Once "Ana" is accepted, the ranking shows her 40 points.
        assertEquals(listOf("Ana" to 40), ranking())

        // A lower score goes straight to the ranking, which keeps the best one
        CompetitionManager.currentPoints = 10
        FirebaseManager.addToRanking(screen, 53, "Challenge1Score", true)
        AppDriver.idle()
        // Only the first upload's dialog holds an editText, so no name is asked again once one is
        // saved.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.findViewById<EditText>(R.id.editText) != null })
        // The ranking keeps 40 over the later 10.
        assertEquals(listOf("Ana" to 40), ranking())
    }
}
