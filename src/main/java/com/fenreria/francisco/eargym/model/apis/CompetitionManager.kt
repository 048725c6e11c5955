/*
 * Runs three timed competitions (activity ids 52, 53 and 54) as one shared singleton state: level,
 * points, correct-answer count, time per answer and the current rules. activityStarted resets that
 * state, builds the rules and shows a rules dialog. Its start button hands the rules to the
 * caller's StartRequestListener. During play, correctAnswerReceived adds points and raises the
 * level, and the level-dependent getters (getClefs, getConfigurationChanges, getCustomListData,
 * getLevelGenerators) read the private level to pick what each level offers. gameOver shows the
 * score, keeps a per-competition high score in default shared preferences, and then either asks
 * for sign-in or submits to the ranking.
 */
package com.fenreria.francisco.eargym.model.apis

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.PreferenceManager

import app.callbacks.ChordGenerator
import app.callbacks.StartRequestListener

import chords.Configuration2
import chords.Note

import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.AppConstants.Companion.Instrument
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.dialogs.GoogleSignInDialog
import com.fenreria.francisco.eargym.model.database.firebase.FirebaseManager
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities

import app.exercise.ActivityCatalog
import app.exercise.MusicTheoryData

object CompetitionManager {

    /**
     * Assigned only inside getCompetitionsRules, which activityStarted calls, so
     * correctAnswerReceived or updateLevel before any activityStarted throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentRules: CompetitionRules
    /**
     * Holds the game-over dialog, or the sign-in dialog that replaces it after its button is
     * pressed, so closeDialog can dismiss whichever is showing; the rules dialog is never stored
     * here.
     */
    var currentDialog: Dialog? = null
    /**
     * Counts every correct answer since activityStarted and is not reset on level-up, so the
     * modulo check in correctAnswerReceived fires on every third answer overall (3, 6, 9, …).
     */
    var correctAnswers: Int = 0
    /**
     * One-based: level n reads secondsToAnswer[n - 1] and picks the nth case in the per-level
     * getters.
     */
    private var level: Int = 1
    /**
     * This is the time allowed per answer, in milliseconds. activityStarted resets it to the
     * first entry of the competition's table, and updateLevel recomputes it on each level-up.
     */
    var answerTime : Long = 19000
    /**
     * Running score shown by getInfoText and compared with the stored high score in gameOver.
     */
    var currentPoints: Int = 0
    /**
     * Stays -1 until activityStarted; getSharedPrefsId and getCompetitionId throw
     * IllegalArgumentException for -1, so gameOver needs a started competition.
     */
    var currentActivityId : Int = -1

    // Activity ids: 52 = clefs reading, 53 = perfect pitch, 54 = interval identification

    private fun getCompetitionsRules(activityId: Int): CompetitionRules {

        // Each call builds a fresh CompetitionRules and also stores it in currentRules as a side
        // effect. The list size is the number of levels (10, 6 and 10). The other arguments are 5
        // points per answer, 3 wrong answers allowed and 3 correct answers per level.
        when (activityId) {
            52 -> {
                currentRules = CompetitionRules(arrayListOf(19, 17, 15, 13, 11, 9, 7, 5, 3, 1), 5, 3, 10)
            }
            53 -> {
                currentRules = CompetitionRules(arrayListOf(10, 8, 6, 4, 2, 1),5,3, 10)

            }
            54 -> {
                currentRules = CompetitionRules(arrayListOf(18, 16, 14, 12, 10, 8, 6, 4, 2, 1),5,3, 10)
            }
            else -> throw IllegalArgumentException(activityId.toString())
        }

        return currentRules
    }

    /**
     * Maps an activity id to the rules dialog's heading and throws for any id outside 52, 53 and
     * 54.
     */
    private fun getDialogTitle(activityId: Int): String {
        return when (activityId) {
            53 -> Global.resources.getString(R.string.challenge1_title)
            52 -> Global.resources.getString(R.string.clef_reading_competition)
            54 -> Global.resources.getString(R.string.interval_identification_competition)
            else -> throw IllegalArgumentException(activityId.toString())
        }
    }

    /**
     * Looks up one generator per name for the activity and silently drops names for which
     * MusicTheoryData returns null, so the result may be shorter than the input.
     */
    private fun getGenerators(activityId: Int, generatorsNames: ArrayList<String>): ArrayList<ChordGenerator> {

        val generators = ArrayList<ChordGenerator>()
        for (generatorName in generatorsNames) {
            val generator = MusicTheoryData.getArrayGenerator(activityId, generatorName)

            generator?.let { generators.add(it) }
        }

        return generators
    }

    /**
     * Asks MusicTheoryData (activity -1) for one generator per note name and octave in the
     * inclusive range, giving at most notes × octaves entries. For example, octaves 4..5 try each
     * note name twice.
     */
    private fun getSingleNoteGenerators(lowestOctave: Int, highestOctave: Int, allowAccidentals: Boolean): ArrayList<ChordGenerator> {

        val notes = Global.resources.getStringArray(R.array.notes)
        val generators = ArrayList<ChordGenerator>()

        for (noteName in notes) {
            for (i in lowestOctave..highestOctave) {
                val generator = MusicTheoryData.getArrayGenerator(
                        -1,
                        noteName,
                        i
                )
                generator?.let {
                    // The cast assumes every single-note generator is a Note. A non-null
                    // VexflowAccidental marks a sharp or flat, which is kept only when
                    // allowAccidentals is true.
                    if ((it as Note).VexflowAccidental == null || allowAccidentals)
                        generators.add(it)
                }
            }
        }

        return generators
    }

    private fun setDialogTitle(title: String, dialog: Dialog) {
        val ssb = SpannableStringBuilder()
        ssb.append(
                Utilities.getColoredString(
                        "$title\n",
                        Color.parseColor("#006400"),
                        1.2f
                )
        )
        // The dialog's content view must already be set, otherwise findViewById finds no title
        // view.
        dialog.findViewById<TextView>(R.id.title).text = ssb
    }

    /**
     * Builds the rules text: one "Level i: seconds" line per entry of secondsToAnswer, then points
     * per correct answer, the wrong-answer limit and answers needed per level, alternating blue
     * labels with black values.
     */
    private fun setMessage(rules: CompetitionRules, dialog: Dialog) {
        val ssb = SpannableStringBuilder()
        var message : String

        // The loop runs from 1 so the label shows a one-based level, and the index i - 1 reads the
        // matching zero-based time.
        for (i in 1..rules.secondsToAnswer.size) {
            message = Global.resources.getString(R.string.level, i) + ": "

            ssb.append(
                    Utilities.getColoredString(
                            message,
                            Color.BLUE,
                            1.1f
                    )
            )

            message = Global.resources.getString(R.string.seconds_answer, rules.secondsToAnswer[i - 1]) + "\n"

            ssb.append(
                    Utilities.getColoredString(
                            message,
                            Color.BLACK,
                            1.0f
                    )
            )
        }

        message = "\n" + Global.resources.getString(R.string.challenge_rules_correctanswer)

        ssb.append(

                Utilities.getColoredString(
                        message,
                        Color.BLUE,
                        1.1f
                )
        )

        message = " " + Global.resources.getString(R.string.challenge_rules_points, rules.correctAnswerPoints) + "\n"
        ssb.append(
                Utilities.getColoredString(
                        message,
                        Color.BLACK,
                        1.0f
                )
        )

        message = Global.resources.getString(R.string.challenge_rules_maxwrong)
        ssb.append(
                Utilities.getColoredString(
                        message,
                        Color.BLUE,
                        1.1f
                )
        )


        message = " " + rules.maxWrongAnswers.toString() + "\n"
        ssb.append(
                Utilities.getColoredString(
                        message,
                        Color.BLACK,
                        1.0f
                )
        )

        message = Global.resources.getString(R.string.challenge_rules_passlevel)
        ssb.append(
                Utilities.getColoredString(
                        message,
                        Color.BLUE,
                        1.1f
                )
        )


        message = " " + rules.correctAnswersToPassLevel.toString()
        ssb.append(
                Utilities.getColoredString(
                        message,
                        Color.BLACK,
                        1.0f
                )
        )

        dialog.findViewById<TextView>(R.id.rules).text = ssb
    }

    /**
     * The dialog is dismissed before the callback, so the caller starts the competition with the
     * rules dialog already gone; it receives the same rules object shown in the text.
     */
    private fun setStartButton(rules: CompetitionRules, dialog: Dialog, callback: StartRequestListener) {
        dialog.findViewById<Button>(R.id.positiveBtn).setOnClickListener {
            dialog.dismiss()
            callback.startRequested(rules)
        }

    }

    /**
     * The dialog cannot be cancelled by touching outside or by the back button (see RulesDialog),
     * so the only way out is the start button.
     */
    private fun showRulesDialog(activityId: Int, activity: Activity, callback: StartRequestListener) {
        val dialog = RulesDialog(activity)

        with(dialog)
        {

            // Android requires window features to be requested before setContentView; calling them
            // in the other order throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
            setContentView(R.layout.competition_rules_dialog)
            setCanceledOnTouchOutside(false)

        }

        // Runs after setContentView so the title and rules views exist in the dialog.
        setDialogTitle(getDialogTitle(activityId), dialog)

        // This second call replaces the currentRules built in activityStarted with an equal new
        // instance, and that instance is the one passed to the start callback.
        val rules = getCompetitionsRules(activityId)
        setMessage(rules, dialog)

        setStartButton(rules, dialog, callback)

        dialog.show()
    }

    private fun updateLevel() {

        // Raises the level and reads the new level's time, e.g. clefs reading going to level 2
        // gives secondsToAnswer[1] = 17, so answerTime becomes 17000. The caller guards level so
        // the index stays within the list.
        level++
        answerTime = (currentRules.secondsToAnswer[level - 1] * 1000).toLong()
        AppLog.debug("Level updated -> Level: <$level> milliseconds to answer: <$answerTime>")
    }

    /**
     * The parameter shadows the property of the same name, hence the this. qualifier when storing
     * it.
     */
    fun activityStarted(currentActivityId: Int, activity: Activity, callback: StartRequestListener) {

        Global.currentInstrument = Instrument.PIANO
        AppLog.debug("Competition <$currentActivityId> started")
        level = 1
        // The first table entry sets the starting time, e.g. 19 → 19000 ms for clefs reading, 10 →
        // 10000 for perfect pitch.
        answerTime = (getCompetitionsRules(currentActivityId).secondsToAnswer[0] * 1000).toLong()
        correctAnswers = 0
        currentPoints = 0
        this.currentActivityId = currentActivityId
        showRulesDialog(currentActivityId, activity, callback)
        // Hides the activity's own next button, which the competition does not use.
        activity.findViewById<Button>(R.id.next).visibility = View.INVISIBLE

        if (!ActivityCatalog.hasSound(currentActivityId)) {
            // Without sound the container ends above the next button
            with (activity.findViewById<View>(R.id.container).layoutParams as ConstraintLayout.LayoutParams) {
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                bottomToTop = R.id.next
            }
        }

    }

    /**
     * Safe to call repeatedly, because the reference is cleared after dismissing and a second call
     * does nothing.
     */
    fun closeDialog() {

        currentDialog?.dismiss()
        currentDialog = null
    }

    /**
     * Adds correctAnswerPoints plus remainingTime converted to Int as is. With 5 points and
     * remainingTime 1200 the score rises by 1205, so the unit the caller passes decides how much
     * time counts.
     */
    fun correctAnswerReceived(remainingTime: Long) {

        correctAnswers += 1
        currentPoints += currentRules.correctAnswerPoints + remainingTime.toInt()
        AppLog.debug("Correct answers count: <$correctAnswers>")

        // The guard caps the level at 10 and at the table size, so perfect pitch (6 entries) stops
        // at level 6 and updateLevel never indexes past the list.
        if (level < 10 && level < currentRules.secondsToAnswer.size) {
            // With 3 answers per level, the 3rd, 6th and 9th correct answers raise the level to 2,
            // 3 and 4.
            if (correctAnswers % (currentRules.correctAnswersToPassLevel) == 0)
                updateLevel()
        }

    }

    /**
     * Hides the exercise container, then builds a blocking dialog with the points and either a
     * new-high-score notice or the old high score.
     */
    fun gameOver(activity: Activity) {
        AppLog.debug("Game Over!")
        activity.findViewById<View>(R.id.container).visibility = View.INVISIBLE

        val ssb = SpannableStringBuilder()
        val prefsHelper = PreferenceManager.getDefaultSharedPreferences(activity)
        // A missing key reads as 0, so any positive first score counts as a high score.
        val highScore = prefsHelper.getInt(getSharedPrefsId(currentActivityId), 0)

        val dialog = GameOverDialog(activity)

        with(dialog)
        {

            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
            setContentView(R.layout.default_dialog)
            setCanceledOnTouchOutside(false)

            val title = findViewById<TextView>(R.id.title)
            title.text = Global.resources.getString(R.string.time_over)
            title.textSize = 40f
            title.typeface = Global.font
            title.setTextColor(Color.RED)
            title.gravity = Gravity.CENTER_HORIZONTAL

            val info = Global.resources.getString(R.string.points, currentPoints) + "\n"

            ssb.append(

                    Utilities.getColoredString(
                            info,
                            Color.BLUE,
                            1.2f
                    )
            )

            // Only a strictly higher score is saved; an equal score shows the existing high score
            // instead.
            if (currentPoints > highScore) {
                val hsString = Global.resources.getString(R.string.highscore_achieved) + "\n"
                ssb.append(Utilities.getColoredString(
                                hsString,
                                Color.parseColor("#006400"),
                                1.2f
                        )
                )

                // apply() writes the preference asynchronously.
                val editor = prefsHelper.edit()
                editor.putInt(getSharedPrefsId(currentActivityId), currentPoints)
                editor.apply()

            } else {
                val hsString = Global.resources.getString(R.string.highscore, highScore) + "\n"
                ssb.append(

                        Utilities.getColoredString(
                                hsString,
                                Color.parseColor("#006400"),
                                1.4f
                        )
                )
            }

            val message = findViewById<TextView>(R.id.message)
            message.text = ssb
            message.gravity = Gravity.CENTER_HORIZONTAL


            findViewById<Button>(R.id.positiveBtn).setOnClickListener {
                dismiss()

                // The login flag is read when the button is pressed, not when the dialog was
                // built.
                val userLoggedIn = prefsHelper.getBoolean("hasLogin", false)

                if (!userLoggedIn) {
                    val signInDialog = GoogleSignInDialog(activity)
                    val title = Global.resources.getString(R.string.signin)
                    // The sign-in dialog replaces the dismissed game-over dialog in currentDialog
                    // so closeDialog can dismiss it.
                    currentDialog = signInDialog.showDialog(title, activity)
                }
                else
                {
                    // Logged-in users go straight to the ranking with the activity id and its
                    // ranking key from getCompetitionId.
                    FirebaseManager.addToRanking(activity, currentActivityId, getCompetitionId(currentActivityId), true)
                }

            }

        }

        // Showing a dialog on a finishing activity can fail with a window error. In that case the
        // dialog is neither shown nor stored.
        if (!activity.isFinishing) {

            dialog.show()
            currentDialog = dialog
        }
    }



    /**
     * Clefs reading only: each level adds one clef to the previous list, from treble alone at
     * level 1 to ten clefs at level 10. Any other activity, or a level outside 1..10, throws.
     */
    fun getClefs(activityId: Int): ArrayList<String> {
        return when (activityId) {
            52 -> {
                return when (level) {
                    1 -> {

                        arrayListOf("treble")
                    }
                    2 -> {

                        arrayListOf("treble", "bass")
                    }
                    3 -> {

                        arrayListOf("treble", "bass", "alto")
                    }
                    4 -> {

                        arrayListOf("treble", "bass", "alto", "tenor")
                    }
                    5 -> {

                        arrayListOf("treble", "bass", "alto", "tenor", "mezzo-soprano")
                    }
                    6 -> {

                        arrayListOf("treble", "bass", "alto", "tenor", "mezzo-soprano", "baritone-f")
                    }
                    7 -> {

                        arrayListOf("treble", "bass", "alto", "tenor", "mezzo-soprano", "baritone-f", "baritone-c")
                    }
                    8 -> {

                        arrayListOf("treble", "bass", "alto", "tenor", "mezzo-soprano", "baritone-f", "baritone-c", "subbass")
                    }
                    9 -> {

                        arrayListOf("treble",
                                "bass",
                                "alto",
                                "tenor",
                                "mezzo-soprano",
                                "baritone-f",
                                "baritone-c",
                                "subbass",
                                "soprano")
                    }
                    10 -> {

                        arrayListOf("treble",
                                "bass",
                                "alto",
                                "tenor",
                                "mezzo-soprano",
                                "baritone-f",
                                "baritone-c",
                                "subbass",
                                "soprano",
                                "french")
                    }
                    else -> throw IllegalArgumentException(level.toString())
                }
            }
            else -> throw IllegalArgumentException(activityId.toString())
        }

    }

    /**
     * Ranking key passed to FirebaseManager.addToRanking; it differs from the shared-preferences
     * key returned by getSharedPrefsId.
     */
    fun getCompetitionId(activityId: Int): String {
        return when (activityId) {
            53 -> "Challenge1Score"
            52 -> "Challenge2Score"
            54 -> "Challenge3Score"
            else -> throw IllegalArgumentException(activityId.toString())
        }
    }

    /**
     * Builds the base configuration per competition, each allowing 3 tries. Clefs reading shows
     * the stave with root c/4, and perfect pitch hides the stave and skips the sound on a correct
     * answer.
     */
    fun getConfiguration(activityId: Int): Configuration2 {

        return when (activityId) {

            52 -> {
                val config = Configuration2()
                config.vexFlowRoots = arrayListOf("c/4")
                config.shouldShowStave = true
                config.maxTries = 3

                config
            }

            53 -> {
                val config = Configuration2()
                config.vexFlowRoots = arrayListOf("c/4")
                config.maxTries = 3
                config.shouldShowStave = false
                config.shouldPlaySoundOnCorrect = false

                config
            }

            54 -> {
                val config = Configuration2()
                // Interval identification starts with an empty root list and fills it from the
                // notes array below.
                config.vexFlowRoots = ArrayList()
                val notes = Global.resources.getStringArray(R.array.notes)
                config.roots = ArrayList(notes.toList())

                // Add the VexFlow notation of every root note in octaves 2 to 5

                for (note in config.roots) {
                    // Each root is converted for octaves 2 through 5, and convertToVexFlow may
                    // return several spellings per call (addAll). For n root names this makes 4n
                    // calls.
                    for (i in 2..5) {
                        val convertedNote = Utilities.convertToVexFlow(note, i.toString())
                        config.vexFlowRoots.addAll(convertedNote)
                    }
                }

                config.maxTries = 3
                config.shouldShowStave = false
                config.shouldPlaySoundOnCorrect = false
                config.shouldUseNameAbbreviations = true


                config
            }
            else -> throw IllegalArgumentException(activityId.toString())
        }
    }

    /**
     * This mutates and returns the same Configuration2. Fields a level does not set keep whatever
     * the passed object already holds, so level 3 keeps the type and direction from earlier calls
     * on that object. Levels above 5 and other activities return it unchanged.
     */
    fun getConfigurationChanges(activityId: Int, configuration: Configuration2): Configuration2 {

        // Only the interval identification competition changes its configuration per level
        when (activityId) {

            // Level 1 sets every field, including type and direction, so it also resets whatever a
            // reused configuration held. Levels 2 to 5 change only part of it.
            54 -> {
               return when (level) {
                    1 -> {

                        // The octave range widens with the level: 4–4 at levels 1–2, 3–4 at level
                        // 3, 3–5 at level 4, 2–5 at level 5.
                        configuration.lowestOctave = 4
                        configuration.highestOctave = 4
                        configuration.type = ChordType.MELODIC
                        configuration.direction = Direction.ASCENDING
                        configuration
                    }
                    2 -> {

                        configuration.lowestOctave = 4
                        configuration.highestOctave = 4
                        configuration.direction = Direction.ASCENDING_OR_DESCENDING
                        configuration
                    }

                    3 -> {

                        configuration.lowestOctave = 3
                        configuration.highestOctave = 4
                        configuration
                    }

                    4 -> {

                        configuration.lowestOctave = 3
                        configuration.highestOctave = 5
                        configuration.type = ChordType.MELODIC_AND_HARMONIC
                        configuration
                    }

                    5 -> {

                        configuration.lowestOctave = 2
                        configuration.highestOctave = 5
                        configuration
                    }

                    else -> configuration
                }
            }
        }

        return configuration
    }

    /**
     * Returns the interval names offered at the current level for interval identification. It
     * returns null for clefs reading and for every other id, including perfect pitch.
     */
    fun getCustomListData(activityId: Int): ArrayList<String>? {
        return when (activityId) {
            52 -> null

            54 -> {
                return when (level) {
                    1 -> {

                        val intervalsList = Global.resources.getStringArray(R.array.Intervalos).toList()
                        // The cast relies on take returning an ArrayList at runtime, since the
                        // list is mutated below.
                        val firstSixIntervals = intervalsList.take(6) as ArrayList<String>

                        // Indices are removed from highest to lowest so earlier removals do not
                        // shift later ones. Of indices 0..5 this keeps 0, 1 and 5.
                        firstSixIntervals.removeAt(4)
                        firstSixIntervals.removeAt(3)
                        firstSixIntervals.removeAt(2)


                        firstSixIntervals
                    }
                    2 -> {
                        val intervalsList = listOf(*Global.resources.getStringArray(R.array.Intervalos))
                        // Starts from indices 0..12 and, removing in descending order, keeps
                        // indices 0, 2, 4, 7 and 12 of the array.
                        val intervalsToOctave = ArrayList(intervalsList.subList(0, 13))

                        intervalsToOctave.removeAt(11)
                        intervalsToOctave.removeAt(10)
                        intervalsToOctave.removeAt(9)
                        intervalsToOctave.removeAt(8)

                        intervalsToOctave.removeAt(6)
                        intervalsToOctave.removeAt(5)

                        intervalsToOctave.removeAt(3)
                        intervalsToOctave.removeAt(1)

                        intervalsToOctave
                    }

                    3 -> {

                        val intervalsList = listOf(*Global.resources.getStringArray(R.array.Intervalos))
                        // From level 3 on each level is a contiguous window of the array, end
                        // index exclusive: 1–6 here, then 4–9, 2–11, 6–13, 8–15, 8–18 and 14–22.
                        // The array must hold at least 23 entries, otherwise subList throws.
                        ArrayList(intervalsList.subList(1, 7))
                    }

                    4 -> {

                        val intervalsList = listOf(*Global.resources.getStringArray(R.array.Intervalos))
                        ArrayList(intervalsList.subList(4, 10))
                    }

                    5 -> {
                        val intervalsList = listOf(*Global.resources.getStringArray(R.array.Intervalos))
                        ArrayList(intervalsList.subList(2, 12))
                    }
                    6 -> {
                        val intervalsList = listOf(*Global.resources.getStringArray(R.array.Intervalos))
                        ArrayList(intervalsList.subList(6, 14))
                    }
                    7 -> {
                        val intervalsList = listOf(*Global.resources.getStringArray(R.array.Intervalos))
                        ArrayList(intervalsList.subList(8, 16))
                    }
                    8 -> {
                        val intervalsList = listOf(*Global.resources.getStringArray(R.array.Intervalos))
                        ArrayList(intervalsList.subList(8, 19))
                    }

                    9 -> {
                        val intervalsList = listOf(*Global.resources.getStringArray(R.array.Intervalos))
                        ArrayList(intervalsList.subList(14, 23))
                    }

                    10 -> {

                        // Level 10 and any higher level offer the whole array.
                        Global.resources.getStringArray(R.array.Intervalos).toList() as ArrayList<String>
                    }

                    else -> {
                        Global.resources.getStringArray(R.array.Intervalos).toList() as ArrayList<String>
                    }
                }
            }
            else -> null
        }
    }

    /**
     * Names from which generators are built: note names for clefs reading and perfect pitch,
     * interval names for interval identification; other ids throw.
     */
    fun getGeneratorsNames(activityId: Int): List<String> {

        return when (activityId) {
            52 -> {
                val notes = Global.resources.getStringArray(R.array.notes)
                notes.toList()
            }

            53 -> {
                Global.resources.getStringArray(R.array.notes).toList()
            }

            54 -> {

                Global.resources.getStringArray(R.array.Intervalos).toList()

            }

            else -> throw IllegalArgumentException(activityId.toString())
        }
    }

    /**
     * Two-line status text with the current level and points, reflecting the state at the moment
     * of the call.
     */
    fun getInfoText(): String {
        return Global.resources.getString(R.string.level, level) + "\n" +
                Global.resources.getString(R.string.points, currentPoints)
    }

    /**
     * Chooses the generators for the current level. Clefs reading and unknown ids return the
     * caller's list unchanged, perfect pitch rebuilds single notes, and interval identification
     * rebuilds from the level's interval list.
     */
    fun getLevelGenerators(activityId: Int, currentGenerators: ArrayList<ChordGenerator>): ArrayList<ChordGenerator> {

        return when (activityId) {
            52 -> currentGenerators

            53 -> {

                return when (level) {
                    1 -> {

                        // Level 1 uses natural notes in octave 4 only. Level 2 adds octave 5,
                        // level 3 adds sharps and flats, and level 4 extends down to octave 3.
                        getSingleNoteGenerators(4, 4, false)
                    }
                    2 -> {

                        getSingleNoteGenerators(4, 5, false)
                    }

                    3 -> {

                        getSingleNoteGenerators(4, 5, allowAccidentals = true)
                    }

                    4 -> {

                        getSingleNoteGenerators(3, 5, allowAccidentals = true)
                    }

                    // Levels 5 and 6 share the widest range. Level 6 is the last one the six-entry
                    // perfect-pitch table allows.
                    5, 6 -> {

                        getSingleNoteGenerators(2, 5, allowAccidentals = true)
                    }

                    else -> currentGenerators
                }
            }
            54 -> {
                val customListData = getCustomListData(activityId)
                // The !! holds because the interval-identification branch of getCustomListData
                // returns a list for every level.
                getGenerators(activityId, customListData!!)
            }
            else -> currentGenerators
        }
    }

    /**
     * Shared-preferences key for each competition's high score, read and written in gameOver.
     */
    fun getSharedPrefsId(activityId: Int): String {
        return when (activityId) {
            52 -> "clefs_reading_competition_highscore"

            53 -> "perfect_pitch_competition_highscore"
            54 -> "intervals_identification_competition_highscore"
            else -> throw IllegalArgumentException(activityId.toString())
        }
    }

    /**
     * secondsToAnswer has one entry per level and its size sets the level cap. The other three
     * values feed scoring, the rules text and level-up timing.
     */
    class CompetitionRules(
            var secondsToAnswer: ArrayList<Int>,
            var correctAnswerPoints: Int,
            var maxWrongAnswers: Int,
            var correctAnswersToPassLevel: Int)

    /**
     * Used for the game-over screen together with setCancelable(false), so only its button closes
     * it.
     */
    class GameOverDialog(activity: Activity) : Dialog(activity, R.style.PopTheme) {
        // The back button does not close this dialog
        override fun onBackPressed() {
        }}

    /**
     * Used for the rules screen; together with setCancelable(false), the start button is its only
     * exit.
     */
    class RulesDialog(activity: Activity) : Dialog(activity, R.style.PopTheme) {
        // The back button does not close this dialog
        override fun onBackPressed() {
        }}
}
