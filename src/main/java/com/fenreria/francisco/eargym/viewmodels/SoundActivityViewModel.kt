/*
 * Base view model that drives an exercise screen's sound player and answer feedback by mutating
 * one shared AudioDataState and posting it as a request. onCreatedCalled reads the user's
 * selection from the launch Bundle and hands it to the AnswerService. It then creates the state,
 * runs the subclass onCreate, and subscribes to configuration and answer streams. Repeat, backup
 * and next actions are ignored while the player is locked, and onDestroyCalled tears down the
 * service, subscriptions and queued handler callbacks.
 */
package com.fenreria.francisco.eargym.viewmodels

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.exercise.ActivityCatalog
import app.exercise.AudioDataState
import chords.Configuration2
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.NotesIdsSaveLocation
import com.fenreria.francisco.eargym.AppConstants.Companion.SoundPlayerState
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.model.apis.CompetitionManager
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import app.callbacks.AnswerService
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Every audio request reuses the single AudioDataState held in audioPlayerState: fields are
 * changed in place, then the same instance is posted, so with postValue only the latest request
 * pending before the main thread runs is seen.
 */
abstract class SoundActivityViewModel : ViewModel {
    var audioPlayerState: MutableLiveData<AudioDataState> = MutableLiveData()
    val audioPlayerStateLiveData: LiveData<AudioDataState>
        get() = audioPlayerState
    /**
     * Set from ActivityCatalog in onCreatedCalled; when false, repeat and backup never post a play
     * request.
     */
    var hasSound: Boolean = false
    var configuration: MutableLiveData<Configuration2> = MutableLiveData()
    val configurationLiveData: LiveData<Configuration2>
        get() = configuration
    val handler: Handler = Handler()
    val disposables = ArrayList<Disposable>()
    /**
     * Stays -1 until onCreatedCalled gets a non-null bundle.
     */
    var activityId: Int = -1
    var service: AnswerService

    var awaitingOnUserAnswerPlaying: Boolean = false
    var isAudioPlayerLocked: Boolean = false

    constructor(service: AnswerService) {
        this.service = service
    }

    /**
     * Play the saved notes (if any) for the current activity
     * @param savedLocation Where are the notes located (primary, secondary or backup)
     * @param shouldRespectChordType If true the chord type is alternated when the configuration asks for it on repeat. If false will play the notes as it was saved, ignoring the user configuration
     */
    fun playSavedIds(
        savedLocation: NotesIdsSaveLocation, shouldRespectChordType: Boolean
    ) {
        // Fields are changed even when nothing is posted below, so the location sticks for the
        // next posted request.
        audioPlayerState.value?.notesIdsSaveLocation = savedLocation

        // With shouldRespectChordType true, configuration must already be set, since a null
        // configuration throws at the !!.
        if (shouldRespectChordType && configuration.value?.shouldAlternateTypeOnRepeat!!) {
            // HARMONIC becomes MELODIC; MELODIC or any other type becomes HARMONIC, so repeated
            // calls alternate.
            audioPlayerState.value?.type = if (audioPlayerState.value?.type == ChordType.HARMONIC) ChordType.MELODIC else ChordType.HARMONIC
        }

        audioPlayerState.value?.soundPlayerStateRequest =
            AppConstants.Companion.SoundPlayerState.STATE_PLAY
        // The request is posted only once note ids have been saved; before any save call this is a
        // silent no-op.
        audioPlayerState.value?.notesIdsArray?.let { audioPlayerState.postValue(audioPlayerState.value) }
    }

    @SuppressLint("CheckResult")
    fun onCreatedCalled(activityId: Int, bundle: Bundle?) {
        // A null bundle skips all setup, leaving audioPlayerState without a value so later state
        // mutations do nothing.
        if (bundle == null) {
            return
        }

        this.hasSound = ActivityCatalog.hasSound(activityId)

        AppLog.debug("Activity <$activityId> hasSound <${this.hasSound}>")

        this.activityId = activityId
        service.setActivityId(activityId)

        var firstSelectedArray: ArrayList<String>? =
            Utilities.extractArrayFromBundle(bundle, "first_selected_array")

        AppLog.debug("User selection: $firstSelectedArray")

        // Falls back to the string-array resource only when no first selection was passed and
        // array_id isn't -1; if neither yields an array, the !! below throws.
        if (firstSelectedArray == null && bundle.getInt("array_id") != -1) {
            val array: Array<String> = Global.resources.getStringArray(bundle.getInt("array_id"))

            firstSelectedArray = ArrayList(array.asList())
        }

        val selectionList: ArrayList<ArrayList<String>> = arrayListOf(firstSelectedArray!!)

        // The second selection is optional and, when present, becomes the second entry of the list
        // handed to the service.
        Utilities.extractArrayFromBundle(bundle, "second_selected_array")?.run {
            selectionList.add(this)
        }
        service.setUserSelection(selectionList)

        // Created before the subclass onCreate so it can already save ids into this state.
        audioPlayerState.value = AudioDataState()

        AppLog.debug(
            "Received service <$service>"
        )

        onCreate(activityId, bundle)

        // Work runs on the io scheduler and results arrive on the main thread, where
        // configuration.value may be set directly.
        disposables.add(
            service.onConfigurationChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    AppLog.debug("Received configuration <${configuration.value}>")
                    configuration.value = it
                })

        disposables.add(
            service.getUserAnswerData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A fully wrong answer enables the play-wrong button only for sound activities
                    // that have that button and are neither comparison nor competition activities;
                    // a correct answer leaves the button as it is.
                    if (!it.isUserAnswerCorrect && !it.isUserAnswerPartialCorrect) {
                        if (hasSound) {
                            if (ActivityCatalog.hasPlayWrongButton(activityId) && !ActivityCatalog.isComparisonActivity(
                                    activityId = activityId
                                ) && !ActivityCatalog.isCompetitionActivity(activityId)
                            ) {
                                playWrongActivator.postValue(true)
                            }
                        }
                    }

                    // A partially correct answer always disables the button, whatever the activity
                    // type.
                    if(it.isUserAnswerPartialCorrect){
                        playWrongActivator.postValue(false)
                    }
                })

        // Non-competition singing activities have the button enabled from the start.
        if (ActivityCatalog.isSingingActivity(activityId) && !ActivityCatalog.isCompetitionActivity(
                activityId
            )
        ) {
            playWrongActivator.postValue(true)
        }

        // Competition activities take their configuration from CompetitionManager, set both
        // locally and on the service, overriding any configuration set earlier.
        if (ActivityCatalog.isCompetitionActivity(activityId)) {
            configuration.value =
                CompetitionManager.getConfiguration(activityId = activityId)
            service.setConfiguration(
                CompetitionManager.getConfiguration(
                    activityId = activityId
                )
            )
        }
    }

    fun competitionStartRequested() {
        service.competitionStartRequested(activityId)
    }

    abstract fun onCreate(activityId: Int, bundle: Bundle?)

    /**
     * Clears the service first, then drops the subscriptions so no stream emission reaches the
     * cleared state.
     */
    fun onDestroyCalled() {
        service.clearData()

        AppLog.info("Disposing listeners")
        for (disposable in disposables) {
            disposable.dispose()
        }
        // Delayed next, playback and unlock callbacks would otherwise reach the cleared service.
        handler.removeCallbacksAndMessages(null)

        onDestroy()
    }

    /**
     * While locked, next requests are dropped, not queued.
     */
    fun onNextCalled() {
        if (isAudioPlayerLocked) {
            AppLog.debug("Audio player is locked!")
            return
        }
        onNext()
    }

    /**
     * Unlike the play requests, lock and unlock post even when no note ids are saved; the flag
     * gates onNextCalled, onRepeatCalled and onPlayBackup.
     */
    fun lockAudioPlayer(){
        audioPlayerState.value?.soundPlayerStateRequest =
            AppConstants.Companion.SoundPlayerState.STATE_LOCK
        audioPlayerState.postValue(audioPlayerState.value)
        isAudioPlayerLocked = true
    }

    fun unlockAudioPlayer(){
        audioPlayerState.value?.soundPlayerStateRequest =
            AppConstants.Companion.SoundPlayerState.STATE_UNLOCK
        audioPlayerState.postValue(audioPlayerState.value)
        isAudioPlayerLocked = false
    }

    open fun onRepeatCalled() {
        if (isAudioPlayerLocked) {
            AppLog.debug("Audio player is locked!")
            return
        }
        AppLog.debug("OnRepeat called -> has sound?: <$hasSound>")
        // Activity 34 delegates repeating to the service instead of replaying saved ids; the
        // onRepeat hook still runs afterwards.
        if (activityId == 34) {
            service.repeatCalled()
        } else if (hasSound) {
            playSavedIds(savedLocation = NotesIdsSaveLocation.PRIMARY, shouldRespectChordType = true)
        }

        onRepeat()
    }

    open fun onPlayBackup() {
        if (isAudioPlayerLocked) {
            AppLog.debug("Audio player is locked!")
            return
        }

        AppLog.debug("OnPlayBackup called -> has sound?: <$hasSound>")

        // Activities 34 and 60 ask the service to play the user's answer; other sound activities
        // replay the ids saved in BACKUP, alternating the chord type when the configuration asks.
        if(activityId == 34 || activityId == 60){
            service.playUserAnswerCalled()
        } else if(hasSound) {
            playSavedIds(savedLocation = NotesIdsSaveLocation.BACKUP, shouldRespectChordType = true)
        }

        onPlayWrong()
    }


    /**
     * Empty and not open, so these hooks do nothing when called from onPlayBackup and
     * onDestroyCalled.
     */
    fun onPlayWrong() {}

    open fun onRepeat() {}

    abstract fun onNext()

    fun onDestroy() {}

    /**
     * Starts with no value until onCreatedCalled or an answer emission posts true or false.
     */
    val playWrongActivator = MutableLiveData<Boolean>()
    val playWrongButtonActivator: LiveData<Boolean>
        get() = playWrongActivator

    abstract fun onUserSelectedAnswer(answer: String)

    abstract fun onRemove()

    /**
     * Notify the UI to play the saved sound notes into the notesIds
     * using the selected type (HARMONIC || MELODIC)
     */
    fun saveAndPlaySoundIds(
        notesIds: IntArray, location: NotesIdsSaveLocation, type: ChordType
    ) {
        // notesIds is a non-null parameter, so this request is posted whenever the state exists.
        audioPlayerState.value?.notesIdsArray = notesIds
        audioPlayerState.value?.notesIdsSaveLocation = location
        audioPlayerState.value?.soundPlayerStateRequest =
            AppConstants.Companion.SoundPlayerState.STATE_SAVE_IDS_AND_PLAY
        audioPlayerState.value?.type = type
        audioPlayerState.value?.notesIdsArray?.let { audioPlayerState.postValue(audioPlayerState.value) }
    }

    /**
     * Save the sound to be played to the suggested array
     * but doesnt call the sound player
     */
    fun saveSoundIds(
        notesIds: IntArray, location: NotesIdsSaveLocation, type: ChordType
    ) {
        // STATE_SAVE_IDS stores the ids at the given location without asking the player to play
        // them.
        audioPlayerState.value?.notesIdsArray = notesIds
        audioPlayerState.value?.notesIdsSaveLocation = location
        audioPlayerState.value?.soundPlayerStateRequest =
            AppConstants.Companion.SoundPlayerState.STATE_SAVE_IDS
        audioPlayerState.value?.type = type
        audioPlayerState.value?.notesIdsArray?.let { audioPlayerState.postValue(audioPlayerState.value) }
    }

    /**
     * Saves the notesIds and requests playing them as a chord progression
     */
    fun saveAndPlayChordProgressionSoundIds(
        notesIds: IntArray, location: NotesIdsSaveLocation, type: ChordType
    ) {
        // Same save path as saveAndPlaySoundIds, but asks the player to treat the ids as a chord
        // progression.
        audioPlayerState.value?.notesIdsArray = notesIds
        audioPlayerState.value?.notesIdsSaveLocation = location
        audioPlayerState.value?.soundPlayerStateRequest =
            SoundPlayerState.STATE_SAVE_IDS_AND_PLAY_CHORD_PROGRESSION
        audioPlayerState.value?.type = type
        audioPlayerState.value?.notesIdsArray?.let { audioPlayerState.postValue(audioPlayerState.value) }
    }

    /**
     * Requests playing the first note of the ids saved at the given location
     */
    fun playFirstNoteFromSavedIds(
        savedLocation: NotesIdsSaveLocation
    ) {
        // Posted only if ids were saved before; otherwise just the location field changes.
        audioPlayerState.value?.notesIdsSaveLocation = savedLocation
        audioPlayerState.value?.soundPlayerStateRequest =
            SoundPlayerState.STATE_PLAY_FIRST_NOTE
        audioPlayerState.value?.notesIdsArray?.let { audioPlayerState.postValue(audioPlayerState.value) }
    }

    /** Requests playing the correct answer sound */
    fun playCorrectAnswerSound() {
        // Posted regardless of saved ids, since the correct-answer sound does not use them.
        audioPlayerState.value?.soundPlayerStateRequest =
            SoundPlayerState.STATE_PLAY_CORRECT
        audioPlayerState.postValue(audioPlayerState.value)
    }
}
