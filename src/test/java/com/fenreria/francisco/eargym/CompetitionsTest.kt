/*
 * Plays the timed competitions (cards 52, 53 and 54) under Robolectric, with the main looper and
 * the Choreographer under manual control, so the timer bar and the deadline move only when pass
 * moves the clock on. start confirms the rules dialog with frames paused. answer taps a button
 * chosen from the engine's expected answer, then steps the clock until answers are allowed again
 * or the game-over dialog appears. Points and levels are read from the extra_info text, and game
 * over from the dialogs. The last test seeds Firebase scores and follows sign-in through to the
 * ranking dialog and the rankings card.
 */
package com.fenreria.francisco.eargym

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenreria.francisco.eargym.adapters.ButtonAdapter
import com.fenreria.francisco.eargym.model.database.firebase.CompetitionScore
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import com.fenreria.francisco.eargym.model.services.ServiceProvider
import com.fenreria.francisco.eargym.views.DefaultActivityView
import com.fenreria.francisco.eargym.views.RankingActivityView
import com.fenreria.francisco.eargym.views.TheEarGymActivityView
import com.fenreria.francisco.eargym.views.dialogsViews.ScoresDialog
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The timed competitions from their cards: rules, timer bar, points (5 + seconds left), levels,
 * game over with the high score, and the score upload after Google sign-in.
 */
@RunWith(RobolectricTestRunner::class)
class CompetitionsTest {

    /** Lets frames run by themselves again (the first one after the clock moves on). */
    @After
    fun runFrames() {
        // The Choreographer pause is global, so leaving it on would stop frames in later tests.
        ShadowChoreographer.setPaused(false)
        pass(50)
    }

    /** Opens the competition's card and confirms its rules dialog; returns the screen and the rules text. */
    private fun start(main: TheEarGymActivityView, id: Int): Pair<DefaultActivityView, String> {
        val screen = AppDriver.start<DefaultActivityView>(AppDriver.tapCard(main, id)).get()
        // The rules dialog is the latest one shown once the screen has started.
        val rules = ShadowDialog.getLatestDialog()
        val text = rules.findViewById<TextView>(R.id.rules).text.toString()
        // Frames (and with them the timer bar) now run only as the clock is moved on
        ShadowChoreographer.setPaused(true)
        rules.findViewById<Button>(R.id.positiveBtn).performClick()
        // The short pass runs the work that confirming the rules posts, so the game is under way
        // before the test reads it.
        pass(50)
        return screen to text
    }

    private fun pass(ms: Long) {
        // Idling before and after the move runs both the work already posted and the work that the
        // clock move itself sets off.
        AppDriver.idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        AppDriver.idle()
    }

    /**
     * The engine is looked up on every use, so after a new game it is the current one; the cast
     * fails the test if the service is another kind.
     */
    private val engine get() = ServiceProvider.getInstance(Any::class) as BaseActivityService

    private fun buttons(screen: DefaultActivityView): List<String> {
        val adapter = screen.findViewById<GridView>(R.id.answerListsGrid).adapter as ButtonAdapter
        return (0 until adapter.count).map { adapter.getStringAtPosition(it) }
    }

    /** Taps the right (or a wrong) answer, then waits until the next question is up or the game is over. */
    private fun answer(screen: DefaultActivityView, right: Boolean) {
        val expected = engine.getExpectedAnswerName()
        val names = buttons(screen)
        // A wrong answer is the first button whose name differs from the expected one.
        val position = if (right) names.indexOf(expected) else names.indexOfFirst { it != expected }
        // The listener gets no view, so it has to work from the position alone.
        screen.findViewById<GridView>(R.id.answerListsGrid).performItemClick(null, position, 0)
        pass(20)
        var steps = 0
        // Steps of 100 ms, at most 50 of them (5 s of clock), until the engine accepts answers or
        // game over shows; the cap keeps a stuck game from looping forever.
        while (gameOver() == null && !engine.getAnswerAllowed() && steps++ < 50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        AppDriver.idle()
    }

    /**
     * The game-over dialog is told apart from the others by having an R.id.message view.
     */
    private fun gameOver(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull {
        it.isShowing && it.findViewById<TextView>(R.id.message) != null }

    private fun info(screen: DefaultActivityView) = screen.findViewById<TextView>(R.id.extra_info).text.toString()

    /**
     * Writes each score into the named Firebase table before the game, so the new score has others
     * to be ranked among.
     */
    private fun seed(table: String, vararg scores: Pair<String, Int>) {
        val reference = FirebaseDatabase.getInstance().reference.child(table)
        for ((name, points) in scores) {
            val email = "$name@example com"
            reference.child(email).setValue(CompetitionScore(name, points, email, 0))
        }
    }

    @Test
    fun perfectPitchScoresTheTimeLeftLevelsUpEndsOnTimeAndKeepsTheHighScore() {
        val main = AppDriver.mainScreen()
        val (screen, rules) = start(main, 53)
        assertTrue(rules, rules.startsWith("Level 1: 10 seconds per answer"))
        val bar = screen.findViewById<ProgressBar>(R.id.time)
        assertEquals(View.VISIBLE, bar.visibility)

        // The bar runs down over the level's 10 s; an answer after 3.4 s scores 5 + 6 seconds left
        pass(3400)
        // Progress strictly between empty and full means the bar has moved but not yet run out.
        assertTrue("${bar.progress}", bar.progress in 1..99)
        answer(screen, right = true)
        // 10 − 3.4 = 6.6 s left counts as 6, and 5 + 6 = 11.
        assertEquals("Level 1\nPoints: 11", info(screen))

        // Nine more right answers, ten in all, lead to level 2.
        repeat(9) { answer(screen, right = true) }
        assertTrue(info(screen), info(screen).startsWith("Level 2\n"))
        val points = info(screen).substringAfter("Points: ").toInt()
        // Each answer comes within a second of its question, leaving 9 or 10 s, so it scores 14 or
        // 15; nine of them give 137..146.
        assertTrue("$points", points in 11 + 9 * 14..11 + 9 * 15)

        // Level 2 gives 8 s per answer: the game ends when they run out
        pass(7700)
        // At 7.7 s the 8 s have not run out; 0.4 s later they have.
        assertEquals(null, gameOver())
        pass(400)
        val over = gameOver()!!
        assertEquals("Time's up!", over.findViewById<TextView>(R.id.title).text.toString())
        // The points are the same as at the start of level 2, and they are a new high score.
        assertEquals("Points: $points\nNew high score!\n", over.findViewById<TextView>(R.id.message).text.toString())

        // The next game, after a new start of the app, begins at level 1 and its end shows the best score kept
        runFrames()
        val (again, _) = start(AppDriver.mainScreen(), 53)
        assertEquals("Level 1\nPoints: 0", info(again))
        // 10.1 s with no answer is just past level 1's 10 s.
        pass(10100)
        // The best score from the earlier game is kept and shown; this game's 0 does not replace
        // it.
        assertEquals("Points: 0\nHigh score: $points\n", gameOver()!!.findViewById<TextView>(R.id.message).text.toString())
    }

    @Test
    fun aScreenDestroyedWithTimeLeftIsNoGameOver() {
        val controller = AppDriver.start<DefaultActivityView>(AppDriver.tapCard(AppDriver.mainScreen(), 53))
        // The same steps as start, but the controller is kept so the screen can be destroyed.
        ShadowChoreographer.setPaused(true)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positiveBtn).performClick()
        pass(2000)
        // Android destroys the screen (a configuration change) with time left on the bar
        controller.pause().stop().destroy()
        pass(50)
        // Checks every dialog, showing or not, so a game-over dialog opened and closed at once
        // would still be found.
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<TextView>(R.id.message) != null })
    }

    @Test
    fun clefReadingAsksNotesOnTheStaffAndEndsAfterThreeWrongAnswers() {
        val (screen, rules) = start(AppDriver.mainScreen(), 52)
        assertTrue(rules, rules.startsWith("Level 1: 19 seconds per answer"))
        // Clef reading answers with every note name, in the order of R.array.notes.
        assertEquals(Global.resources.getStringArray(R.array.notes).toList(), buttons(screen))
        assertTrue(engine.getExpectedAnswerName() in buttons(screen))

        pass(2500)
        answer(screen, right = true)
        // After 2.5 of the 19 s, 16.5 s left counts as 16, and 5 + 16 = 21.
        assertEquals("Level 1\nPoints: 21", info(screen))
        answer(screen, right = false)
        answer(screen, right = false)
        // Two wrong answers do not end the game; the third does.
        assertEquals(null, gameOver())
        answer(screen, right = false)
        // Wrong answers score nothing, so the 21 points stand and are a new high score.
        assertEquals("Points: 21\nNew high score!\n", gameOver()!!.findViewById<TextView>(R.id.message).text.toString())
    }

    @Test
    fun intervalsChangeTheirAnswersByLevelAndTheScoreGoesToTheRankingAfterSignIn() {
        seed("Challenge3Score", "Bob" to 100, "Cid" to 900)
        val main = AppDriver.mainScreen()
        val (screen, rules) = start(main, 54)
        assertTrue(rules, rules.startsWith("Level 1: 18 seconds per answer"))
        val intervals = Global.resources.getStringArray(R.array.Intervalos)
        // Level 1 offers three intervals: entries 0, 1 and 5 of R.array.Intervalos.
        assertEquals(listOf(0, 1, 5).map { intervals[it] }, buttons(screen))

        repeat(10) { answer(screen, right = true) }
        assertTrue(info(screen), info(screen).startsWith("Level 2\n"))
        // Level 2 changes the set to entries 0, 2, 4, 7 and 12.
        assertEquals(listOf(0, 2, 4, 7, 12).map { intervals[it] }, buttons(screen))
        val points = info(screen).substringAfter("Points: ").toInt()
        // Three wrong answers end the game with the points reached so far.
        repeat(3) { answer(screen, right = false) }

        // Game over -> Google sign-in -> the name dialog -> upload -> the ranking of this competition
        gameOver()!!.findViewById<Button>(R.id.positiveBtn).performClick()
        pass(50)
        // Choosing to save while signed out first asks for a Google sign-in.
        assertEquals("Sign in to save your score", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text.toString())
        AppDriver.signIn(screen, "ana.test@example.com", "Ana")
        pass(50)
        val nameDialog = ShadowDialog.getLatestDialog()
        // The name field starts with the signed-in account's display name.
        assertEquals("Ana", nameDialog.findViewById<EditText>(R.id.editText).text.toString())
        assertEquals("Points: $points", nameDialog.findViewById<TextView>(R.id.pointsDialog).text.toString())
        nameDialog.findViewById<EditText>(R.id.editText).setText("Ana B")
        // Tapping R.id.cancel sends the score under the edited name, Ana B, which the ranking
        // below then shows.
        nameDialog.findViewById<TextView>(R.id.cancel).performClick()
        pass(50)
        val scores = screen.supportFragmentManager.findFragmentByTag("ranking_dialog") as ScoresDialog
        // Ordered by points: Cid's 900 first, Bob's 100 last and the new score between them,
        // ranked 1 to 3.
        assertEquals(listOf("Cid", "Ana B", "Bob"), scores.data.map { it.name })
        assertEquals(listOf(1, 2, 3), scores.data.map { it.rank })

        // The rankings card, signed in already, shows the same list for this competition
        runFrames()
        val rankings = AppDriver.start<RankingActivityView>(AppDriver.tapCard(main, 51)).get()
        // No sign-in dialog appears, since the account is still signed in.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.sign_in_button) != null })
        val rows = rankings.findViewById<RecyclerView>(R.id.my_recycler_view)
        AppDriver.layout(rankings.window.decorView)
        // Row 3 of the rankings list is this competition; tapping its info text opens the same
        // ranking dialog.
        rows.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.info_text).performClick()
        AppDriver.idle()
        val ranking = rankings.supportFragmentManager.findFragmentByTag("ranking_dialog") as ScoresDialog
        // The points are those seeded for Cid and Bob and those uploaded for Ana B.
        assertEquals(listOf("Cid" to 900, "Ana B" to points, "Bob" to 100), ranking.data.map { it.name to it.points })
    }
}
