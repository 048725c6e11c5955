/*
 * Seeds three challenge score tables in the Firebase database, opens card 51, and signs in through
 * the dialog that the rankings screen shows first. It then opens each ranking row and reads the
 * ScoresDialog data as rank, name and points. Row 0 is the overall ranking, with each player's
 * points summed over the three tables. Rows 1 to 3 follow the tables in order, and every list is
 * sorted by points, highest first. Finally the activity is recreated and the dialog is found again
 * by its fragment tag with the same data.
 */
package com.fenreria.francisco.eargym

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenreria.francisco.eargym.model.database.firebase.CompetitionScore
import com.fenreria.francisco.eargym.views.RankingActivityView
import com.fenreria.francisco.eargym.views.dialogsViews.ScoresDialog
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The rankings card (51): sign-in when needed, the three rankings and the overall one, a tap opens the list. */
@RunWith(RobolectricTestRunner::class)
class RankingsTest {

    @Test
    fun afterSignInEachRowOpensItsRankingSortedByPointsAndKeepsItWhenMadeAgain() {
        val scores = mapOf(
            "Challenge1Score" to listOf("Bob" to 120, "Cid" to 300),
            "Challenge2Score" to listOf("Bob" to 50),
            "Challenge3Score" to listOf("Cid" to 10, "Dan" to 70))
        // Writes one entry per player and table, stored under the table as a child keyed by the
        // player's id string.
        for ((table, entries) in scores) for ((name, points) in entries) {
            FirebaseDatabase.getInstance().reference.child(table).child("$name@example com")
                .setValue(CompetitionScore(name, points, "$name@example com", 0))
        }
        val controller = AppDriver.start<RankingActivityView>(AppDriver.tapCard(AppDriver.mainScreen(), 51))
        val rankings = controller.get()
        // Before sign-in the screen shows a dialog asking for it, and signing in through AppDriver
        // must close that dialog.
        val signIn = ShadowDialog.getLatestDialog()
        assertEquals("Sign in to see the rankings", signIn.findViewById<TextView>(R.id.title).text.toString())
        AppDriver.signIn(rankings, "ana.test@example.com", "Ana")
        assertFalse(signIn.isShowing)

        val rows = rankings.findViewById<RecyclerView>(R.id.my_recycler_view)
        AppDriver.layout(rankings.window.decorView)
        // A row's view holder exists only after the layout above. Clicking its info text opens the
        // dialog registered under the ranking_dialog tag, whose data is returned.
        fun open(row: Int): List<Triple<Int, String, Int>> {
            rows.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.info_text).performClick()
            AppDriver.idle()
            val dialog = rankings.supportFragmentManager.findFragmentByTag("ranking_dialog") as ScoresDialog
            return dialog.data.map { Triple(it.rank, it.name, it.points) }
        }
        // The overall sums are 300 + 10 = 310 and 120 + 50 = 170, plus 70 for the player found in
        // only one table.
        assertEquals(listOf(Triple(1, "Cid", 310), Triple(2, "Bob", 170), Triple(3, "Dan", 70)), open(0))
        assertEquals(listOf(Triple(1, "Cid", 300), Triple(2, "Bob", 120)), open(1))
        assertEquals(listOf(Triple(1, "Bob", 50)), open(2))
        assertEquals(listOf(Triple(1, "Dan", 70), Triple(2, "Cid", 10)), open(3))

        // A configuration change makes the screen and its open ranking again
        controller.recreate()
        AppDriver.idle()
        // The restored fragment keeps its data, so the ranking opened last, row 3, comes back
        // unchanged after the recreation.
        val again = controller.get().supportFragmentManager.findFragmentByTag("ranking_dialog") as ScoresDialog
        assertEquals(listOf("Dan", "Cid"), again.data.map { it.name })
    }
}
