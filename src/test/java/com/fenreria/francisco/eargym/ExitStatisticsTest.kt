/*
 * Checks the statistics dialog that Back opens on the interval identification exercise (activity
 * 1), card by card. Cards reads each card's visible texts and pie slices into strings, with "-"
 * for hidden parts, and card builds the strings expected from counts of correct and total answers.
 * ExpectedCards derives the whole list from the answers a test gave, so one assertion compares
 * everything. The tests cover answers given in one session, the figures after leaving and
 * reopening, results kept in the legacy preference format, and the replace-on-same-id rule of the
 * DAOs on an in-memory Room database.
 */
package com.fenreria.francisco.eargym

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction
import com.fenreria.francisco.eargym.ExerciseScreenSteps.press
import com.fenreria.francisco.eargym.model.database.AppDatabase
import com.fenreria.francisco.eargym.utils.Utilities
import com.github.mikephil.charting.charts.PieChart
import entities.ActivitySession
import entities.Session
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

/** The exit dialog's statistics of an exercise screen (interval identification). */
@RunWith(RobolectricTestRunner::class)
class ExitStatisticsTest {

    /**
     * The app resources are read through Global on every access.
     */
    private val res get() = Global.resources

    /** Each card as shown: title, session texts and slices, overall texts and slices ("-" when hidden). */
    private fun cards(dialog: Dialog): List<List<String>> {
        val list = dialog.findViewById<RecyclerView>(R.id.statisticsList)
        // Only cards the RecyclerView has laid out are children, which is why
        // ExerciseScreenSteps.exitDialog lays the dialog out first.
        return (0 until list.childCount).map { list.getChildAt(it) }.map { card ->
            fun text(id: Int) = card.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "-" }
            // Slices are the pie chart's entry values in order, printed as a list such as "[50.0,
            // 50.0]".
            fun slices(id: Int) = card.findViewById<PieChart>(id).let { if (it.visibility == View.VISIBLE) it.data!!.dataSet.entries.map { e -> e.value }.toString() else "-" }
            listOf(text(R.id.title), text(R.id.session_correct), text(R.id.session_wrong), slices(R.id.chart),
                text(R.id.overall_correct), text(R.id.overall_wrong), slices(R.id.chart2))
        }
    }

    /** The card expected for counts of correct answers out of all answers, session ones null when none. */
    private fun card(name: String, session: Pair<Int, Int>?, overall: Pair<Int, Int>): List<String> {
        fun figures(counts: Pair<Int, Int>?): List<String> {
            // With no counts, the two texts and the slices all read "-", matching the hidden views
            // that cards reports.
            val (correct, total) = counts ?: return listOf("-", "-", "-")
            // Example: 2 correct out of 4 gives 50.0, so the texts show "50.0%" with "2/4" for
            // correct and "50.0%" with "2/4" for wrong, and the slices are [50.0, 50.0]; format
            // uses the default locale, as the app's texts are expected to.
            val percent = 100 * correct.toFloat() / total
            return listOf(res.getString(R.string.statistics_correct_text, String.format("%.1f", percent) + "%", "$correct/$total"),
                res.getString(R.string.statistics_wrong_text, String.format("%.1f", 100 - percent) + "%", "${total - correct}/$total"),
                listOf(percent, 100 - percent).toString())
        }
        return listOf(name) + figures(session) + figures(overall)
    }

    /** Overall first, then one card per answer in the order of the answer list. */
    private fun expectedCards(session: List<Pair<String, Boolean>>, overall: List<Pair<String, Boolean>>): List<List<String>> {
        // Gives a pair of correct and total answers, or null for no answers, which card turns into
        // dashes.
        fun counts(answers: List<Pair<String, Boolean>>) = if (answers.isEmpty()) null else answers.count { it.second } to answers.size
        // Cards for single intervals follow the order of the Intervalos array, not the order in
        // which they were answered.
        val order = res.getStringArray(R.array.Intervalos).toList()
        // The overall card always comes first; the double bang needs at least one overall answer.
        return listOf(card(res.getString(R.string.overall), counts(session), counts(overall)!!)) +
            overall.map { it.first }.distinct().sortedBy { order.indexOf(it) }
                .map { name -> card(name, counts(session.filter { it.first == name }), counts(overall.filter { it.first == name })!!) }
    }

    @Test
    fun exitDialogShowsSessionAndOverallResultsPerAnswerAndKeepsThemAfterARestart() {
        val menu = ExerciseScreenSteps.menu(1)
        var exercise = ExerciseScreenSteps.start(menu)
        press(ExerciseScreenSteps.settings(exercise.get()), R.id.positiveBtn)
        val answers = ArrayList<Pair<String, Boolean>>()
        // Four questions answered right, wrong, right, wrong, so the expected overall card is 2 of
        // 4, or 50%.
        for (correct in listOf(true, false, true, false)) {
            val expected = ExerciseScreenSteps.next(exercise.get()).name!!
            // The first interval in the array that differs from the expected one is used as the
            // wrong answer.
            val wrong = res.getStringArray(R.array.Intervalos).first { it != expected }
            ExerciseScreenSteps.answer(exercise.get(), if (correct) expected else wrong)
            answers.add(expected to correct)
        }
        var dialog = ExerciseScreenSteps.exitDialog(exercise.get())
        assertEquals(res.getString(R.string.statistics) + "\n" + res.getString(R.string.interval_identification),
            dialog.findViewById<TextView>(R.id.dialogTitle).text.toString())
        // Within the same session, session and overall figures are the same answers.
        assertEquals(expectedCards(answers, answers), cards(dialog))
        // Confirming the dialog finishes the exercise screen.
        press(dialog, R.id.positiveBtn)
        assertTrue(exercise.get().isFinishing)

        // Leaves and reopens the exercise from the same menu; the new session has no answers, so
        // only the overall figures are shown.
        ExerciseScreenSteps.backToMenu(menu, exercise)
        exercise = ExerciseScreenSteps.start(menu)
        press(ExerciseScreenSteps.settings(exercise.get()), R.id.positiveBtn)
        dialog = ExerciseScreenSteps.exitDialog(exercise.get())
        assertEquals(expectedCards(listOf(), answers), cards(dialog))
    }

    @Test
    fun legacyResultsKeptInPreferencesAreMergedIntoTheOverallFigures() {
        val menu = ExerciseScreenSteps.menu(1)
        val majorSecond = res.getString(R.string.MajorSecond)
        // Legacy results are stored under a key ending in the locale, as strings of the form
        // "[name]{a,b}"; the assertion below reads {3,2} as 3 correct out of 5.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("statistics_intervalsRecognition" + Utilities.getLocale(null),
                JSONArray(listOf("[Overall]{3,2}", "[$majorSecond]{2,1}", "[${res.getString(R.string.Tritone)}]{0,0}")).toString())
            .commit()
        val exercise = ExerciseScreenSteps.start(menu).get()
        press(ExerciseScreenSteps.settings(exercise), R.id.positiveBtn)
        // The tritone entry with {0,0} yields no card, and no session figures are shown because
        // nothing has been answered yet.
        assertEquals(listOf(card(res.getString(R.string.overall), null, 3 to 5), card(majorSecond, null, 2 to 3)),
            cards(ExerciseScreenSteps.exitDialog(exercise)))
    }

    /** A session or an answer saved again under its id replaces the stored row, as the DAOs say. */
    @Test
    fun savingAgainUnderTheSameIdReplacesTheStoredRow() {
        // A separate in-memory database, so the app's own database file is not touched;
        // main-thread queries let the DAOs be called directly.
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
            .allowMainThreadQueries().build()
        db.getSessionDao().insert(Session(7, 1, Date()))
        // The same session id saved again, now with the second argument 2, where the first save
        // had 1.
        db.getSessionDao().insert(Session(7, 2, Date()))
        val answers = db.getSessionDataDao()
        val majorSecond = res.getString(R.string.MajorSecond)
        // Two answers with the same first argument, the first with a fifth argument of 0 and the
        // second with 1.
        for (correct in listOf(0, 1)) answers.insert(ActivitySession(7, 3, majorSecond, majorSecond, correct, "c/4",
            Direction.ASCENDING, ChordType.MELODIC, 1, 0))
        // getSessionActivityData returns a cursor, and use closes it. No rows remain under 1, and
        // one row is under 2, so the second save replaced the first.
        assertEquals(0, answers.getSessionActivityData(1).use { it.count })
        assertEquals(1, answers.getSessionActivityData(2).use { it.count })
        // One correct answer counted means the second answer replaced the first rather than adding
        // to it.
        assertEquals(1L, answers.getCorrectCount(majorSecond))
        db.close()
    }
}
