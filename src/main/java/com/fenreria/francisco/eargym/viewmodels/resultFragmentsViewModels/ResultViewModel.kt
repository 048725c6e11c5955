/*
 * Drives an exercise result screen: it listens to the answer service's Rx streams, turns answer
 * data into JavaScript staff-drawing commands and info-text states exposed as LiveData, and
 * records results in the database. onActivityCreated must run first, because it sets activityId
 * and hasWebView, which every later step reads, and it wires all subscriptions to deliver on the
 * main thread. Each user answer goes through updateResult, which draws the notes, picks the info
 * state, posts the remaining tries and uses shouldUpdateDatabase and wasDatabaseUpdated to decide
 * whether to insert a result row. A reset stream re-arms both flags, and the database callbacks
 * hand back the sessionId used by later inserts.
 */
package com.fenreria.francisco.eargym.viewmodels.resultFragmentsViewModels

import android.annotation.SuppressLint
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.callbacks.SessionInsertListener
import app.exercise.ActivityCatalog
import app.exercise.GeneratedData
import chords.HarmonyChord
import chords.Configuration2
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.AppConstants.Companion.InfoTextState
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.dialogs.ClefSelectorDialog
import com.fenreria.francisco.eargym.model.apis.ChordRootResolver
import com.fenreria.francisco.eargym.model.database.AppDatabase
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import io.reactivex.disposables.Disposable
import app.callbacks.AnswerService
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

@Suppress("FunctionName")
class ResultViewModel(private val service: AnswerService) : ViewModel(),
        SessionInsertListener {
    /**
     * Stays -1 until onActivityCreated; every ActivityCatalog and ActivityResultHelper lookup is
     * keyed on it.
     */
    var activityId = -1
    /**
     * Cached once in onActivityCreated from the same-named function; when false, every generate
     * method returns without posting commands.
     */
    private var hasWebView = false
    /**
     * Set to true by a reset with non-empty text or by the activity 33 branch, and never set back
     * to false here; postCustomText does nothing while it is false.
     */
    private var hasCustomText = false
    private val mutableWebViewStaffData = MutableLiveData<Pair<ArrayList<String>, Boolean>>()
    val webViewScoreType: LiveData<Pair<ArrayList<String>, Boolean>>
        get() = mutableWebViewStaffData
    /**
     * Each value is a complete list of "javascript:" calls for the view to run in list order, such
     * as key before notes.
     */
    private val mutableMethodJSCallData = MutableLiveData<ArrayList<String>>()
    val methodJSCallData: LiveData<ArrayList<String>>
        get() = mutableMethodJSCallData
    private val mutableInfoTextState = MutableLiveData<AppConstants.Companion.InfoTextState>()
    val infoTextState: LiveData<AppConstants.Companion.InfoTextState>
        get() = mutableInfoTextState
    private val mutableExtraInfoText = MutableLiveData<String>()
    val extraInfoText: LiveData<String>
        get() = mutableExtraInfoText
    /**
     * Remaining tries: set from the configuration's maxTries on reset, then overwritten with
     * triesRemaining after each answer.
     */
    private val mutableTriesText = MutableLiveData<Int>()
    val triesText: LiveData<Int>
        get() = mutableTriesText
    private val mutableConfiguration = MutableLiveData<Configuration2>()
    val configuration: LiveData<Configuration2>
        get() = mutableConfiguration
    /**
     * Last user answer; showSolution reads it, so it needs at least one answer to have arrived
     * first.
     */
    private lateinit var userAnswerData: GeneratedData
    /**
     * Whether the next answer should be stored; it is cleared after a correct answer or when tries
     * run out, and re-armed by reset.
     */
    private var shouldUpdateDatabase = true
    /**
     * Set once an answer with zero tries left has been stored, so a later wrong answer at zero
     * tries is not stored again before reset.
     */
    private var wasDatabaseUpdated = false
    /**
     * Stays -1 until a database callback returns a row id, so a result inserted before that uses
     * -1.
     */
    private var sessionId: Long = -1
    private val disposables = ArrayList<Disposable>()
    /**
     * Built with no looper argument, so it posts to the looper of the thread that creates this
     * view model.
     */
    val handler = Handler()

    /**
     * Posts commands only when a web view exists and the helper says this answer changes the
     * staff. The key is set first for harmony activities, then the first note array, then the
     * second. The list can be empty if both arrays are null outside harmony activities.
     */
    private fun generateJavaScriptData(generatedData: GeneratedData) {
        if (hasWebView && ActivityResultHelper.shouldUpdateStaff(activityId, generatedData)) {
            val commands = ArrayList<String>()
            var jSData: String
            if (ActivityCatalog.isHarmonyActivity(activityId)) {
                commands.add("javascript:setKey('" + ChordRootResolver.getTonalityVexName(
                    HarmonyChord.currentTonality) + "');")
            }
            val firstArrayNotes = generatedData.firstVexFlowArrayNotes
            if (firstArrayNotes != null) {
                val jSCommand = StringBuilder()
                jSCommand.append("javascript:addNotesToStaff")
                val firstArrayColors = generatedData.firstArrayColors
                val firstArrayAnnotations =
                        generatedData.firstArrayAnnotations ?: ArrayList()
                // Per-note colors win over one array color; for example, with firstArrayColors
                // null and a wrong answer, every first-array note gets "red" from getArrayColor.
                jSData = if (firstArrayColors == null) {
                    val arrayColor = getArrayColor(generatedData, 1)
                    Utilities.getJSData(firstArrayNotes, arrayColor, firstArrayAnnotations,
                            "1", 1, true)
                } else {
                    Utilities.getJSData(firstArrayNotes, firstArrayColors, firstArrayAnnotations,
                            "1", 1, true)
                }
                jSCommand.append(jSData)
                commands.add(jSCommand.toString())
            }
            val secondArrayNotes = generatedData.secondVexFlowArrayNotes
            if (secondArrayNotes != null) {
                val jSCommand = StringBuilder()
                jSCommand.append("javascript:addNotesToStaff")
                // The second array never uses per-note colors, only secondArrayColor or the
                // "green" default.
                val arrayColor = getArrayColor(generatedData, 2)
                val secondArrayAnnotations =
                        generatedData.secondArrayAnnotations ?: ArrayList()
                jSData = Utilities.getJSData(secondArrayNotes, arrayColor, secondArrayAnnotations,
                        "1", 2, false)
                jSCommand.append(jSData)
                commands.add(jSCommand.toString())
            }
            mutableMethodJSCallData.value = commands
        }
    }

    /**
     * Builds one addNotesToStaff command; when colors is null, every note is drawn in defColor.
     */
    private fun generateJavaScriptDataFromArray(data: ArrayList<ArrayList<String>>,
                                                annotations: ArrayList<String>,
                                                colors: ArrayList<String>?, defColor: String) {
        if (hasWebView) {
            val commands = ArrayList<String>()
            val jSCommand = StringBuilder()
            jSCommand.append("javascript:addNotesToStaff")
            var jSData: String?
            if (colors == null) {
                jSData = Utilities.getJSData(data, defColor, annotations, "1", 1, true)
            } else {
                jSData = Utilities.getJSData(data, colors, annotations, "1", 1, true)
            }
            jSCommand.append(jSData)
            commands.add(jSCommand.toString())
            mutableMethodJSCallData.value = commands
        }
    }

    /**
     * Used for reading and construction data: clef, then key, then notes in fixed "blue", in the
     * measure chosen by the helper. firstVexFlowArrayNotes must be non-null.
     */
    private fun generateSingleMeasureJavaScriptData(generatedData: GeneratedData) {
        if (hasWebView) {
            AppLog.debug("Received data to draw <$generatedData>")
            val commands = ArrayList<String>()
            if (ActivityCatalog.isClefActivity(activityId)) {
                commands.add("javascript:setClef(\"${ClefSelectorDialog.currentClef}\");")
            }
            if (ActivityCatalog.isHarmonyActivity(activityId)) {
                commands.add("javascript:setKey('" + ChordRootResolver.getTonalityVexName(
                    HarmonyChord.currentTonality) + "');")
            }
            val jSCommand = StringBuilder()
            jSCommand.append("javascript:addNotesToStaff")
            val jSData: String = Utilities.getJSData(generatedData.firstVexFlowArrayNotes!!, "blue",
                    generatedData.firstArrayAnnotations ?: ArrayList(), "1",
                    ActivityResultHelper.getMeasureToShowSingleStaffData(activityId)
                    , true)
            jSCommand.append(jSData)
            commands.add(jSCommand.toString())
            mutableMethodJSCallData.value = commands
        }
    }

    /**
     * First array: its own color, else "green" if correct and "red" if not. Second array: its own
     * color, else "green" whether or not the answer is correct.
     */
    private fun getArrayColor(generatedData: GeneratedData, arrayId: Int): String {
        var color = "green"
        if (arrayId == 1) {
            val firstArrayColor = generatedData.firstArrayColor
            color = firstArrayColor ?: if (generatedData.isUserAnswerCorrect) color else "red"
        } else {
            val secondArrayColor = generatedData.secondArrayColor
            if (secondArrayColor != null) {
                color = secondArrayColor
            }
        }
        return color
    }

    private fun hasWebView(): Boolean {
        return ActivityCatalog.hasWebView(activityId)
    }

    /**
     * Passes itself as listener, so sessionDataInsertComplete later updates sessionId.
     */
    private fun insertResultInDatabase(generatedData: GeneratedData) {
        AppDatabase.insertSessionDataInDB(activityId, generatedData, sessionId, this)
    }

    private fun insertSessionInDatabase() {
        AppDatabase.insertSessionInDB(activityId, this)
    }

    /**
     * Re-checks triesText after 1000 ms because a reset or another answer may have changed it; by
     * then updateResult has posted the new tries value.
     */
    private fun postCustomText(generatedData: GeneratedData) {
        if (hasCustomText && generatedData.triesRemaining > 0) {
            // Bring the custom text back after a second while tries remain
            handler.postDelayed({
                val tries = mutableTriesText.value!!
                if (tries > 0) {
                    mutableInfoTextState.value = InfoTextState.CUSTOM_TEXT
                }
            }, 1000)
        }

    }

    /**
     * Reads the last configuration received; if none has arrived yet, null is posted.
     */
    private fun resetTriesCount() {
        mutableTriesText.value = mutableConfiguration.value?.maxTries
    }

    private fun setConfiguration(c: Configuration2) {
        mutableConfiguration.value = c
    }

    private fun setExtraInfo(info: String?) {
        if (info != null) {
            mutableExtraInfoText.value = info
        }
    }

    /**
     * An empty text falls back to IDENTIFY; otherwise the text is stored on CUSTOM_TEXT, so
     * postCustomText can show it again later.
     */
    private fun setResetInfoText(customText: String) {
        if (customText.isEmpty()) {
            mutableInfoTextState.value = InfoTextState.IDENTIFY
        } else {
            hasCustomText = true
            val infoText = InfoTextState.CUSTOM_TEXT
            infoText.customText = customText
            mutableInfoTextState.value = infoText
        }
    }

    private fun setWebViewStaffType() {
        mutableWebViewStaffData.value = ActivityCatalog.getWebViewStaffType(activityId)
    }

    /**
     * For example, a wrong answer with 2 tries left sets WRONG_ANSWER and is stored. A partial
     * answer in a singing activity sets PARTIAL_CORRECT_ANSWER and is not stored. A partial answer
     * in other activities, apart from 33, changes no state and is stored only if the flag is still
     * set.
     */
    private fun updateResult(generatedData: GeneratedData) {
        generateJavaScriptData(generatedData)
        when {
            generatedData.isUserAnswerCorrect || generatedData.isUserAnswerPartialCorrect -> {
                when {
                    !generatedData.isUserAnswerCorrect &&
                            (ActivityCatalog.isSingingActivity(activityId) ||
                                    ActivityCatalog.isConstructionActivity(activityId) ||
                                    ActivityCatalog.isPianoActivity(activityId)) -> {
                        mutableInfoTextState.value = InfoTextState.PARTIAL_CORRECT_ANSWER
                        postCustomText(generatedData)
                        shouldUpdateDatabase = false
                    }
                    // Activity 33 shows its identify text on a partially correct answer
                    !generatedData.isUserAnswerCorrect && activityId == 33 -> {
                        hasCustomText = true
                        // The text is stored on CUSTOM_TEXT, the state postCustomText brings back.
                        val infoText = InfoTextState.CUSTOM_TEXT
                        val text = Global.resources.getString(
                            ActivityCatalog.getIdentifyTextID(activityId))
                        infoText.customText = text
                        mutableInfoTextState.value = InfoTextState.PARTIAL_CORRECT_ANSWER
                        shouldUpdateDatabase = false
                        postCustomText(generatedData)
                    }
                }
                // A correct answer after a partial one or a custom text re-enables storing, since
                // the partial branch cleared the flag.
                if (generatedData.isUserAnswerCorrect) {
                    if (mutableInfoTextState.value == InfoTextState.PARTIAL_CORRECT_ANSWER ||
                            mutableInfoTextState.value == InfoTextState.CUSTOM_TEXT) {
                        shouldUpdateDatabase = true
                    }
                    mutableInfoTextState.value = InfoTextState.CORRECT_ANSWER
                }
            }
            else -> {
                // The flag is set while tries remain, or the first time tries reach zero without a
                // stored result.
                if (generatedData.triesRemaining > 0
                        || (!wasDatabaseUpdated && generatedData.triesRemaining == 0)) {
                    shouldUpdateDatabase = true
                }
                mutableInfoTextState.value = InfoTextState.WRONG_ANSWER
                postCustomText(generatedData)
            }
        }
        // Tries are posted after the state, and only then is the storing decision applied.
        mutableTriesText.value = generatedData.triesRemaining
        if (shouldUpdateDatabase) {
            if (generatedData.triesRemaining == 0) {
                wasDatabaseUpdated = true
            }
            insertResultInDatabase(generatedData)
        }
        // After a correct answer or running out of tries, no further answer is stored until reset.
        if (generatedData.isUserAnswerCorrect || generatedData.triesRemaining == 0) {
            shouldUpdateDatabase = false
        }
    }

    /**
     * Sets activityId before calling hasWebView(), which looks it up. Each call adds five more
     * subscriptions without removing older ones.
     */
    @SuppressLint("CheckResult")
    fun onActivityCreated(activityId: Int) {
        this.activityId = activityId
        this.hasWebView = hasWebView()
        if (hasWebView) {
            setWebViewStaffType()
        }
        mutableInfoTextState.value = InfoTextState.START
        insertSessionInDatabase()
        // updateResult runs before userAnswerData is replaced, and the extra info reflects the
        // same answer.
        var b: Disposable = service.getUserAnswerData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { generatedData ->
                    updateResult(generatedData)
                    userAnswerData = generatedData
                    setExtraInfo(ActivityResultHelper.getExtraActivityInfoAfterUserAnswer(activityId,
                            generatedData))
                }
        disposables.add(b)
        // A reset re-arms both database flags, optionally clears the staff, restores the start
        // text and refills tries from the configuration.
        b = service.resetViews().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { customText ->
            wasDatabaseUpdated = false
            shouldUpdateDatabase = true
            if (hasWebView) {
                if (ActivityResultHelper.shouldCleanStaffDataOnReset(activityId)) {
                    mutableMethodJSCallData.value = ActivityResultHelper
                            .getCleanStaffDataForReset(activityId)
                }
            }
            setResetInfoText(customText)
            resetTriesCount()
            setExtraInfo(ActivityResultHelper.getExtraActivityInfoOnReset(this.activityId))
        }
        disposables.add(b)
        b = service.onConfigurationChanged().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { c ->
            setConfiguration(c)
        }
        disposables.add(b)
        // Only reading activities draw the expected answer; every activity still gets its extra
        // info.
        b = service.getExpectedAnswerData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { d ->
            if (ActivityCatalog.isReadingActivity(activityId)) {
                generateSingleMeasureJavaScriptData(d)
            }
            setExtraInfo(ActivityResultHelper.getExtraActivityInfoOnExpectedAnswerGeneration(this
                    .activityId, d))
        }
        disposables.add(b)
        // Constructed data is always sent to the single-measure drawer, which still returns if
        // there is no web view.
        b = service.getUserConstructedData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { d ->
            generateSingleMeasureJavaScriptData(d)
        }
        disposables.add(b)
    }

    /**
     * Disposes every stored subscription; the list itself is kept, and delayed handler posts are
     * not cancelled.
     */
    fun onDestroy() {
        AppLog.info("Disposing listeners")
        for (b: Disposable in disposables) {
            b.dispose()
        }
    }

    /**
     * Both callbacks store the row id they receive, so a data-insert callback replaces the id from
     * the session insert.
     */
    override fun sessionDataInsertComplete(newSessionRow: Long) {
        sessionId = newSessionRow
    }

    override fun sessionInsertComplete(newSessionRow: Long) {
        sessionId = newSessionRow
    }

    /**
     * The second array is drawn in plain "green"; the first uses its per-note colors, or "red" for
     * every note if none are set.
     */
    fun showSolution(second: Boolean) {
        if (second) {
            generateJavaScriptDataFromArray(
                userAnswerData.secondVexFlowArrayNotes!!,
                userAnswerData.secondArrayAnnotations ?: ArrayList(), null, "green")
        } else {
            generateJavaScriptDataFromArray(userAnswerData.firstVexFlowArrayNotes!!,
                userAnswerData.firstArrayAnnotations ?: ArrayList(),
                userAnswerData.firstArrayColors, "red")
        }
    }

    fun tonicRequested() {
        service.tonicChordRequested()
    }
}
