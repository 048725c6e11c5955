/*
 * Plays two note groups per question: the expected answer's first array at once into PRIMARY, and
 * its second array 2500 ms later into BACKUP. Repeat replays both groups with the same gap. After
 * each user answer it decides whether to move on to the next question.
 */
package com.fenreria.francisco.eargym.viewmodels

import android.os.Bundle
import com.fenreria.francisco.eargym.AppConstants.Companion.NotesIdsSaveLocation
import com.fenreria.francisco.eargym.utils.AppLog
import app.exercise.ActivityCatalog
import app.callbacks.AnswerService
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class SingleNotePlaybackViewModel(model: AnswerService) :
    SoundActivityViewModel(model) {

    override fun onCreate(activityId: Int, bundle: Bundle?) {
        // Wrong-answer playback is switched off for this activity. A null player state here
        // throws.
        audioPlayerState.value!!.playWrongAnswerPossible = false


        service.getExpectedAnswerData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { answerModel ->
            AppLog.debug("Received data to play <$answerModel>")

            saveAndPlaySoundIds(
                answerModel.firstArrayNotesIds!!,
                NotesIdsSaveLocation.PRIMARY,
                answerModel.firstType!!
            )


            handler.postDelayed({
                saveAndPlaySoundIds(
                    answerModel.secondArrayNotesIds!!,
                    NotesIdsSaveLocation.BACKUP,
                    answerModel.secondType!!
                )
            }, 2500)
        }.also { disposables.add(it) }


        service.getUserAnswerData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { userAnswerModel ->
            //play correct answer sound if answer was correct
            if (userAnswerModel.isUserAnswerCorrect && configuration.value
                    ?.shouldPlaySoundOnCorrect!!) {
                playCorrectAnswerSound()
            }

            // Competition activities always advance, except after a wrong answer with no tries
            // left. That case follows the non-competition rule: advance only with auto-play on and
            // either a correct answer or exactly zero tries. For example, a wrong competition
            // answer with 2 tries left still advances after 2500 ms.
            if (!ActivityCatalog.isCompetitionActivity(activityId) ||
                ((userAnswerModel.triesRemaining <= 0) && !userAnswerModel.isUserAnswerCorrect)
            ) {
                if (!configuration.value!!.shouldAutoPlayNext ||
                    (userAnswerModel.triesRemaining != 0 && !userAnswerModel.isUserAnswerCorrect)
                ) {
                    return@subscribe
                }
            }
            handler.postDelayed(
                { onNextCalled() }, 2500
            )
        }.also { disposables.add(it) }
    }

    override fun onUserSelectedAnswer(answer: String) {
        // no-op
    }

    override fun onRepeatCalled() {
        playSavedIds(NotesIdsSaveLocation.PRIMARY, true)
        // The 2500 ms gap matches the one in onCreate, so a repeat sounds like the first playback.
        handler.postDelayed({
            playSavedIds(
                NotesIdsSaveLocation.BACKUP,
                false
            )
        }, 2500)

    }

    override fun onNext() {
        service.setNext()
    }

    override fun onRemove() {

    }
}
