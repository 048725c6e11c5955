/*
 * Drives an ear-training exercise's playback from the answer service's reactive streams. onCreate
 * subscribes to the expected-answer, user-answer, replay, configuration and tonic streams; each
 * does its work on an IO thread, is handled on the main thread, and is kept in disposables.
 * Activity 33 plays its answers as chord progressions scheduled through the handler, and the audio
 * player stays locked until the last chord has had time to sound. Other activities store note ids
 * in PRIMARY (expected answer) and BACKUP (user's answer). onPlayBackup and onRepeatCalled ignore
 * requests while the player is locked.
 */
package com.fenreria.francisco.eargym.viewmodels

import android.os.Bundle
import answers.Answer
import com.fenreria.francisco.eargym.AppConstants.Companion.SoundPlayerState
import com.fenreria.francisco.eargym.AppConstants.Companion.NotesIdsSaveLocation
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.utils.AppLog
import app.callbacks.AnswerService
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class DelayedPlaybackViewModel(model: AnswerService) : SoundActivityViewModel(model) {

    /**
     * Milliseconds between chord starts in a progression. Each configuration change sets it to
     * tempo + 350, so a tempo of 250 gives this default of 600.
     */
    var delay = 600

    override fun onCreate(activityId: Int, bundle: Bundle?) {
        service.getExpectedAnswerData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { answerModel ->

            // activity 33 plays its answer as a chord progression, one chord per delay step
            if (activityId == 33) {
                if (answerModel.chordProgressionNotesIds!!.size > 0) {
                    // The player is locked only when at least one chord exists, because the
                    // matching unlock is posted only from inside the loop below.
                    lockAudioPlayer()
                }

                service.tonicRequested()
                for (i in 0 until answerModel.chordProgressionNotesIds!!.size) {
                    // Chord i starts at delay*(i+1), so even the first chord waits one step. With
                    // delay 600 and three chords, they start at 600, 1200 and 1800 ms.
                    val millis: Long = delay.toLong() * (i + 1)
                    handler.postDelayed({
                        AppLog.debug("playing <${answerModel.firstArrayAnnotations!![i]}")

                        saveAndPlayChordProgressionSoundIds(
                            answerModel.chordProgressionNotesIds!!.get(i),
                            NotesIdsSaveLocation.PRIMARY,
                            ChordType.HARMONIC
                        )
                    }, millis)

                    if (i == (answerModel.chordProgressionNotesIds!!.size - 1)) {
                        // The unlock waits half again the last chord's start time, so 1800 ms
                        // becomes 2700 ms, giving the final chord room to sound before the player
                        // accepts replays.
                        val millisAfterFinished: Double = millis * 1.5
                        handler.postDelayed(
                            {
                                unlockAudioPlayer()
                            },
                            millisAfterFinished.toLong()
                        )
                    }
                }
            } else if (hasSound) {
                saveAndPlaySoundIds(
                    answerModel.firstArrayNotesIds!!,
                    NotesIdsSaveLocation.PRIMARY,
                    answerModel.firstType!!
                )
            }
        }.also { disposables.add(it) }

        // For non-progression activities, the user's notes go to BACKUP so that onPlayBackup can
        // replay them beside the PRIMARY expected notes.
        service.getUserAnswerData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { userAnswerModel ->
            if (hasSound && activityId != 33) {
                saveSoundIds(
                    userAnswerModel.firstArrayNotesIds!!,
                    NotesIdsSaveLocation.BACKUP,
                    userAnswerModel.firstType!!
                )
            }

            var didPlayCorrectSound = false
            //play correct answer sound if answer was correct
            if (userAnswerModel.isUserAnswerCorrect && configuration.value?.shouldPlaySoundOnCorrect!!) {
                playCorrectAnswerSound()
                didPlayCorrectSound = true
            }

            // A correct answer that got no success sound still posts false to playWrongActivator.
            if(userAnswerModel.isUserAnswerCorrect && didPlayCorrectSound.not()) {
                playWrongActivator.postValue(false)
            }

            // Moves on after 2000 ms once the question is over (answered correctly or with no
            // tries left), and only when auto-play is on.
            if (configuration.value!!.shouldAutoPlayNext &&
                (userAnswerModel.triesRemaining == 0 || userAnswerModel.isUserAnswerCorrect)
            ) {
                handler.postDelayed(
                    {
                        onNextCalled()
                        playWrongActivator.postValue(false)
                    }, 2000
                )
            }
        }.also { disposables.add(it) }

        service.getPlayUserAnswer().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { answerModel ->
            if (activityId == 33 && awaitingOnUserAnswerPlaying) {

                if (answerModel.chordProgressionNotesIds!!.size > 0) {
                    lockAudioPlayer()
                }

                // The flag is cleared before scheduling, so each onPlayBackup request plays at
                // most one emitted progression. Emissions that arrive without a pending request
                // are ignored.
                awaitingOnUserAnswerPlaying = false
                for (i in 0 until answerModel.chordProgressionNotesIds!!.size) {
                    val millis: Long = delay.toLong() * (i + 1)
                    handler.postDelayed({
                        AppLog.debug("playing <${answerModel.firstArrayAnnotations!![i]}")
                        saveAndPlayChordProgressionSoundIds(
                            answerModel.chordProgressionNotesIds!!.get(i),
                            NotesIdsSaveLocation.PRIMARY,
                            ChordType.HARMONIC
                        )
                    }, millis)

                    if (i == (answerModel.chordProgressionNotesIds!!.size - 1)) {
                        val millisAfterFinished: Double = millis * 1.5
                        handler.postDelayed(
                            {
                                unlockAudioPlayer()
                            },
                            millisAfterFinished.toLong()
                        )
                    }
                }
            }
        }.also { disposables.add(it) }

        service.onConfigurationChanged().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { configuration ->
            AppLog.info("Tempo received <${configuration!!.tempo}>")
            // For example, a tempo of 400 gives 400 - 250 + 600 = 750 ms per chord.
            delay = configuration.tempo - 250 + 600
        }.also { disposables.add(it) }

        service.triggerTonicPlay().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { noteId ->
            audioPlayerState.value?.customNote = noteId
            // Tonic requests change the current player state in place and then repost that same
            // object, so observers see the new request.
            audioPlayerState.value?.soundPlayerStateRequest =
                SoundPlayerState.STATE_PLAY_CUSTOM_NOTE
            audioPlayerState.postValue(audioPlayerState.value)
        }.also { d ->
            disposables.add(d)
        }

        service.triggerTonicChordPlay().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { chordId ->
            audioPlayerState.value?.customChord = chordId
            audioPlayerState.value?.soundPlayerStateRequest =
                SoundPlayerState.STATE_PLAY_CUSTOM_CHORD
            audioPlayerState.postValue(audioPlayerState.value)
        }.also { d ->
            disposables.add(d)
        }
    }

    override fun onUserSelectedAnswer(answer: String) {
        service.verifyUserAnswer(Answer(answer), null)
    }

    override fun onPlayBackup() {
        if (isAudioPlayerLocked) {
            AppLog.debug("Audio player is locked!")
            return
        }

        if (activityId == 33) {
            // For activity 33 the replay goes through the service, and this flag lets the
            // getPlayUserAnswer subscriber accept the progression that comes back.
            awaitingOnUserAnswerPlaying = true
            service.playUserAnswerCalled()
        } else {
            AppLog.debug("OnPlayBackup called -> has sound?: <$hasSound>")
            if (hasSound) {
                playSavedIds(NotesIdsSaveLocation.BACKUP, true)
            }
            // onPlayWrong runs even when there is no sound to replay.
            onPlayWrong()
        }
    }

    override fun onRepeatCalled() {

        if (isAudioPlayerLocked) {
            AppLog.debug("Audio player is locked!")
            return
        }

        if (activityId == 33) {
            // Progression activities pass repeat requests to the service instead of replaying the
            // PRIMARY ids.
            service.repeatCalled()
        } else {
            AppLog.debug("OnRepeat called -> has sound?: <$hasSound>")
            if (hasSound) {
                playSavedIds(NotesIdsSaveLocation.PRIMARY, true)
            }
        }
    }

    override fun onNext() {
        service.setNext()
    }

    override fun onRemove() {

    }
}
