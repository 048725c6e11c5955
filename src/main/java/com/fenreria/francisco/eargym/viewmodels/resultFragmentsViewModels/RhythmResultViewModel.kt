/*
 * Backs the rhythm result screen. It mirrors the service's rhythm, measure count, time signature,
 * configuration and answer streams into LiveData. It records a session and each graded answer in
 * the database, and it can replay either the expected rhythm or the user's rhythm.
 * onActivityCreated must run first: it stores the activity id, inserts the session, and subscribes
 * to every stream on the io scheduler with delivery on the main thread. Two flags gate the
 * database writes, so one round of tries stores each attempt but never stores the same final
 * failure twice. resetViews reopens the flags, and onDestroy disposes all subscriptions.
 */
package com.fenreria.francisco.eargym.viewmodels.resultFragmentsViewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.callbacks.SessionInsertListener

import chords.Configuration2

import com.fenreria.francisco.eargym.AppConstants.Companion.InfoTextState
import com.fenreria.francisco.eargym.audio.RhythmPlayer
import com.fenreria.francisco.eargym.model.database.AppDatabase
import com.fenreria.francisco.eargym.utils.AppLog

import app.exercise.GeneratedData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import answers.Answer

import app.callbacks.AnswerService
/**
 * Implements SessionInsertListener so the database can hand back the session id that later result
 * rows use.
 */
class RhythmResultViewModel(private val service: AnswerService) : ViewModel(), SessionInsertListener {
    private val rhythmData = MutableLiveData<String>()
    private val _measureData = MutableLiveData<Int>()
    private val _timeSignatureData = MutableLiveData<String>()
    private val _triesText = MutableLiveData<Int>()
    /**
     * Holds the last configuration received. resetTriesCount reads maxTries from it.
     */
    private val configuration = MutableLiveData<Configuration2>()
    /**
     * Set to START in onActivityCreated and on configuration changes, to CORRECT_ANSWER or
     * WRONG_ANSWER on each result, and to IDENTIFY on a reset with empty text.
     */
    private val _infoTextState = MutableLiveData<InfoTextState>()

    val infoTextState: LiveData<InfoTextState>
        get() = _infoTextState
    val measureData: LiveData<Int>
        get() = _measureData
    val rhythmEntered: LiveData<String>
        get() = rhythmData
    val timeSignatureData: LiveData<String>
        get() = _timeSignatureData
    val triesText: LiveData<Int>
        get() = _triesText

    /**
     * Filled by the expected-answer and user-answer streams, and read only by showSolution.
     */
    private lateinit var expectedAnswerData: GeneratedData
    private lateinit var userAnswerData: GeneratedData

    /**
     * Passes the invalid entry on to the service and changes no state here.
     */
    fun invalidRhythm() {
        service.invalidInput()
    }

    private val disposables = mutableListOf<Disposable>()
    /**
     * Stays -1 until onActivityCreated stores the real id. Both database inserts pass it.
     */
    private var activityId: Int = -1
    /**
     * True while the current round may still write results.
     */
    private var shouldUpdateDatabase: Boolean = true
    /**
     * Prevents the final zero-tries failure from being stored twice within one round.
     */
    private var wasDatabaseUpdated = false
    /**
     * Stays -1 until sessionInsertComplete reports the id, so results inserted before that carry
     * -1.
     */
    private var sessionId = -1L

    /**
     * Passes this as the listener, so sessionDataInsertComplete updates sessionId once the row is
     * stored.
     */
    private fun insertResultInDatabase(result: GeneratedData){
        AppDatabase.insertSessionDataInDB(activityId, result, sessionId, this)
    }

    /**
     * The database reports the new session id through sessionInsertComplete.
     */
    private fun insertSessionInDatabase(){
        AppDatabase.insertSessionInDB(activityId, this)
    }

    private fun resetTriesCount() {
        // Null while no configuration has been received.
        _triesText.value = configuration.value?.maxTries
    }

    private fun setConfiguration(configuration: Configuration2) {
        this.configuration.value = configuration
    }

    private fun setResetInfoText(shouldResetInfoText: String) {
        // Only an empty text switches to IDENTIFY. Any other text leaves the current state as it
        // is.
        if (shouldResetInfoText.isEmpty()){
            _infoTextState.value = InfoTextState.IDENTIFY
        }
    }

    /**
     * Example with maxTries 3, starting open: wrong answers at 2 and 1 tries left are each stored.
     * A wrong answer at 0 is stored and sets wasDatabaseUpdated. A repeated emission at 0 is not
     * stored, because both conditions are now false. A correct answer is stored once, and later
     * correct emissions are skipped until resetViews.
     */
    private fun updateResult(result: GeneratedData) {

        _infoTextState.value = if (result.isUserAnswerCorrect) {
            InfoTextState.CORRECT_ANSWER
        } else {
            // A wrong answer re-enables recording while tries remain. At zero tries it re-enables
            // only if the final failure was not stored yet, so a repeated zero-tries emission is
            // not inserted twice.
            if (result.triesRemaining > 0 || (!wasDatabaseUpdated && result.triesRemaining == 0)) shouldUpdateDatabase = true
            InfoTextState.WRONG_ANSWER
        }
        // The tries text follows every result, whether or not it is stored.
        _triesText.value = result.triesRemaining
        if (shouldUpdateDatabase) {
            if (result.triesRemaining == 0)
                // Marks that the final failed attempt is stored. Only resetViews clears this.
                wasDatabaseUpdated = true
            insertResultInDatabase(result)
        }
        // A correct answer or exhausted tries closes recording until resetViews sets
        // shouldUpdateDatabase back to true.
        if (result.isUserAnswerCorrect || result.triesRemaining == 0) shouldUpdateDatabase = false

    }

    fun onActivityCreated(activityId: Int) {
        // Must be set before insertSessionInDatabase, which reads it.
        this.activityId = activityId
        _infoTextState.value = InfoTextState.START
        insertSessionInDatabase()
        // Work is subscribed on io, but results are observed on the main thread because
        // LiveData.value may only be set there.
        disposables.add(service.getRhythmUserConstructedData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            rhythmData.value = it
        })
        disposables.add(service.getMeasureCountPublisher().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            _measureData.value = it
        })
        disposables.add(service.getTimeSignaturePublisher().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            _timeSignatureData.value = it
        })

        disposables.add(service.onConfigurationChanged().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe{ conf ->
            AppLog.debug("Received configuration change")
            setConfiguration(conf)
            // The tempo and both instruments are written onto RhythmPlayer itself, not kept in
            // this view model.
            RhythmPlayer.tempo = conf.rhythmTempo
            RhythmPlayer.currentInstrument = conf.rhythmInstrument.instrumentString
            RhythmPlayer.currentMetronomeInstrument = conf.metronomeRhythmInstrument.instrumentString
            // A configuration change returns the info text to START, the same as a new activity.
            _infoTextState.value = InfoTextState.START
        })
        // reset the result state when the views are reset
        disposables.add(service.resetViews().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // A view reset reopens recording for the next round of tries.
            wasDatabaseUpdated = false
            shouldUpdateDatabase = true
            // Runs after the flags are reopened. resetTriesCount then restores the tries text to
            // the configured maximum.
            setResetInfoText(it)
            resetTriesCount()
        })
        // the values are not used here
        disposables.add(service.getUserConstructedData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
        })
        // give the answer results to the user
        disposables.add(service.getUserAnswerData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
            updateResult(it)
            // updateResult runs before the assignment. showSolution(false) reads this lateinit
            // field and throws UninitializedPropertyAccessException if no answer has arrived yet.
            userAnswerData = it
        })

        disposables.add(service.getExpectedAnswerData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
            // showSolution(true) needs this set first. It also throws if generatedRhythms is null.
            expectedAnswerData = it
        })

    }

    /**
     * Stores the id of the session inserted in onActivityCreated, so later result rows carry it.
     */
    override fun sessionInsertComplete(sessionId: Long) {
        this.sessionId = sessionId
    }

    /**
     * Each data insert reports the session id back, so later inserts keep using the latest one.
     */
    override fun sessionDataInsertComplete(sessionId: Long) {
        this.sessionId = sessionId
    }

    /**
     * Disposes each subscription without clearing the list.
     */
    fun onDestroy() {
        AppLog.info("Disposing listeners")
        disposables.forEach { it.dispose() }
    }

    fun showSolution(isExpectedAnswer: Boolean) {
        // Sends "clear" first so the replayed symbols rebuild the rhythm from empty instead of
        // adding to the current one.
        service.setRhythmUserConstructedData(Answer("clear"), null)
        // Either branch replays the chosen rhythm's textSymbol values in order, as if they were
        // entered one by one.
        if (isExpectedAnswer){
            AppLog.debug("Show solution -> Generated rhythms: ${expectedAnswerData.generatedRhythms!!}")
            expectedAnswerData.generatedRhythms!!.forEach{
                service.setRhythmUserConstructedData(Answer(it.textSymbol), null)
            }
        }else {
            AppLog.debug("Show solution -> user answer: ${userAnswerData.generatedRhythms!!}")
            userAnswerData.generatedRhythms!!.forEach{
                service.setRhythmUserConstructedData(Answer(it.textSymbol), null)
            }
        }
    }
}
