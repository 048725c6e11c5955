/*
 * Drives the playback side of a harmonic ear-training screen by subscribing, in onCreate, to five
 * service streams on the io scheduler and handling each emission on the Android main thread.
 * Expected-answer data does one of three things, chosen by the activity id and hasSound: it plays
 * a chord progression one chord at a time, plays or stores note ids, or starts a rhythm sequence.
 * User-answer data stores the user's notes, gives feedback and may schedule an automatic advance.
 * The tempo stream rewrites delay, which every later progression schedule reads. All subscriptions
 * are collected in disposables.
 */
package com.fenreria.francisco.eargym.viewmodels

import android.os.Bundle
import app.exercise.ActivityCatalog
import app.exercise.GeneratedData
import chords.Configuration2
import com.fenreria.francisco.eargym.AppConstants.Companion.SoundPlayerState
import com.fenreria.francisco.eargym.AppConstants.Companion.NotesIdsSaveLocation
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.audio.RhythmPlayer
import com.fenreria.francisco.eargym.utils.AppLog
import answers.Answer
import app.callbacks.AnswerService
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class HarmonicExerciseViewModel(model: AnswerService) : SoundActivityViewModel(model) {

    /**
     * Gap in milliseconds between successive chords of a progression. The first chord waits one
     * gap, so chord i starts at delay * (i + 1). The tempo subscription below overwrites this
     * value.
     */
    var delay = 600

    override fun onCreate(id: Int, data: Bundle?) {
        disposables.add(
            service.getExpectedAnswerData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { expectedAnswerData: GeneratedData ->
                    // chord progression exercise
                    if (id == 34) {
                        // Lock only for a non-empty progression. An empty list schedules neither
                        // chords nor the unlock below, so locking for it would leave the player
                        // locked.
                        if (expectedAnswerData.chordProgressionNotesIds!!.size > 0) {
                            lockAudioPlayer()
                        }
                        // The tonic is requested before any chord is scheduled, and the first
                        // chord waits at least one delay.
                        service.tonicRequested()
                        for (i in expectedAnswerData.chordProgressionNotesIds!!.indices) {
                            // With delay 600 and three chords, the chords start at 600, 1200 and
                            // 1800 ms. The delay is read at this point, so a tempo change only
                            // affects progressions scheduled after it.
                            val messagePeriodBetweenSubsequentRequests = (delay * (i + 1)).toLong()
                            handler.postDelayed({
                                AppLog.debug("playing <" + expectedAnswerData.firstArrayAnnotations!![i])
                                saveAndPlayChordProgressionSoundIds(expectedAnswerData.chordProgressionNotesIds!![i],
                                    NotesIdsSaveLocation.PRIMARY,
                                    ChordType.HARMONIC)
                            }, messagePeriodBetweenSubsequentRequests)
                            if (i == expectedAnswerData.chordProgressionNotesIds!!.size - 1) {
                                // The unlock comes at the last chord's offset times 1.5, for
                                // example 1800 * 1.5 = 2700 ms. This gives the last chord time to
                                // sound before another play is allowed.
                                handler.postDelayed({ unlockAudioPlayer() }, (messagePeriodBetweenSubsequentRequests * 1.5).toLong())
                            }
                        }
                    } else if (hasSound) {
                        // Sound-question activities play the expected notes at once. Other
                        // activities only store them in PRIMARY.
                        if (ActivityCatalog.isSoundQuestionActivity(id)) {
                            saveAndPlaySoundIds(expectedAnswerData.firstArrayNotesIds!!,
                                NotesIdsSaveLocation.PRIMARY,
                                expectedAnswerData.firstType!!)
                        } else {
                            saveSoundIds(expectedAnswerData.firstArrayNotesIds!!, NotesIdsSaveLocation.PRIMARY, expectedAnswerData.firstType!!)
                        }
                    } else if (id == 60) {
                        // rhythm exercise
                        RhythmPlayer.playSequence(expectedAnswerData.generatedRhythms!!, true)
                    }
                }
        )

        // Replays a chord progression on request with the same timing and locking as above, but
        // does not request the tonic first.
        disposables.add(
            service.getPlayUserAnswer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { generatedData: GeneratedData ->
                    // chord progression exercise
                    if (id == 34) {
                        if (generatedData.chordProgressionNotesIds!!.size > 0) {
                            lockAudioPlayer()
                        }
                        for (i in generatedData.chordProgressionNotesIds!!.indices) {
                            val messagePeriodBetweenSubsequentRequests = (delay * (i + 1)).toLong()
                            handler.postDelayed({
                                AppLog.debug("playing <" + generatedData.firstArrayAnnotations!![i])
                                saveAndPlayChordProgressionSoundIds(generatedData.chordProgressionNotesIds!![i],
                                    NotesIdsSaveLocation.PRIMARY,
                                    ChordType.HARMONIC)
                            }, messagePeriodBetweenSubsequentRequests)
                            if (i == generatedData.chordProgressionNotesIds!!.size - 1) {
                                handler.postDelayed({ unlockAudioPlayer() }, (messagePeriodBetweenSubsequentRequests * 1.5).toLong())
                            }
                        }
                    }
                }
        )

        disposables.add(
            service.getUserAnswerData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { dataModel: GeneratedData ->
                    if (hasSound) {
                        if (ActivityCatalog.hasPlayWrongButton(id)) {
                            // The user's own notes go to BACKUP, kept apart from the expected
                            // notes in PRIMARY. This happens only for activities that have a
                            // play-wrong button.
                            saveSoundIds(dataModel.firstArrayNotesIds!!, NotesIdsSaveLocation.BACKUP, dataModel.firstType!!)
                        }
                    }

                    // A correct answer with the success sound turned off still posts false to
                    // playWrongActivator. A wrong answer leaves it unchanged here.
                    if (shouldPlayCorrectSoundEffect(dataModel, configuration.value!!)) {
                        playCorrectAnswerSound()
                    } else if (dataModel.isUserAnswerCorrect) playWrongActivator.postValue(false)

                    // After 2 s this advances to the next item and then resets playWrongActivator.
                    if (isAutoPlay(dataModel)) {
                        handler.postDelayed({
                            onNextCalled()
                            playWrongActivator.value = false
                        }, 2000)
                    }
                }
        )

        disposables.add(
            service.triggerTonicPlay()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { note: Int ->
                    audioPlayerState.value?.customNote = note
                    // The state object is changed in place, so it is posted again to make
                    // observers see the new note and request.
                    audioPlayerState.value?.soundPlayerStateRequest = SoundPlayerState.STATE_PLAY_CUSTOM_NOTE
                    audioPlayerState.postValue(audioPlayerState.value)
                }
        )

        disposables.add(
            service.onConfigurationChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { configuration: Configuration2? ->
                    AppLog.info("Tempo received <" + configuration!!.tempo + ">")
                    // This equals tempo + 350, so a tempo of 250 gives the default 600 ms and a
                    // tempo of 400 gives 750 ms.
                    delay = configuration.tempo - 250 + 600
                }
        )
    }

    override fun onUserSelectedAnswer(answer: String) {
        // Wraps the selected text in an Answer and hands it to the service. Nothing is played or
        // checked here.
        service.verifyUserAnswer(Answer(answer), null)
    }

    override fun onNext() {
        service.setNext()
    }

    override fun onRemove() {
        service.remove()
    }

    /**
     * Because && binds tighter than ||, this reads as (competition and (tries left or correct)) or
     * (auto-play on and (no tries left or correct)). A wrong competition answer with 2 tries left
     * advances. A wrong non-competition answer with 1 try left does not advance, even with
     * auto-play on.
     */
    private fun isAutoPlay(userAnswerData: GeneratedData): Boolean {
        return (ActivityCatalog.isCompetitionActivity(activityId) &&
                (userAnswerData.triesRemaining > 0 || userAnswerData.isUserAnswerCorrect)
                || configuration.value!!.shouldAutoPlayNext
                && (userAnswerData.triesRemaining == 0 || userAnswerData.isUserAnswerCorrect))
    }

    private fun shouldPlayCorrectSoundEffect(exerciseData: GeneratedData, configuration: Configuration2): Boolean {
        return exerciseData.isUserAnswerCorrect && configuration.shouldPlaySoundOnCorrect
    }
}
