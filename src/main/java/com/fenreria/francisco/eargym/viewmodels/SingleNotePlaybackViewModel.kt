package com.fenreria.francisco.eargym.viewmodels

import android.os.Bundle
import com.fenreria.francisco.eargym.AppConstants.AnswerModel
import com.fenreria.francisco.eargym.utils.AppLog
import app.exercise.ActivityCatalog
import services.AnswerService

class SingleNotePlaybackViewModel(model: AnswerService) :
    SoundActivityViewModel(model) {

    override fun onCreate(activityId: Int, bundle: Bundle?) {
        // This requires audioPlayerState to already hold a value.
        val audioDataState = audioPlayerState.f()!!
        audioDataState.playWrongAnswerPossible = false


        service.expectedAnswerData.l(u8.a_2.a()).g(h8.a_2.a()).i { answerModel ->
            AppLog.debug("Received data to play <$answerModel>")

            saveAndPlaySoundIds(
                answerModel.firstArrayNotesIds!!,
                AnswerModel.NotesIdsSaveLocation.PRIMARY,
                answerModel.firstType!!
            )


            // The second set plays 2500 ms after the first and is saved as BACKUP; onRepeatCalled
            // replays both with the same spacing.
            handler.postDelayed({
                saveAndPlaySoundIds(
                    answerModel.secondArrayNotesIds!!,
                    AnswerModel.NotesIdsSaveLocation.BACKUP,
                    answerModel.secondType!!
                )
            }, 2500)
        }.also { disposables.add(it) }


        service.userAnswerData.l(u8.a_2.a()).g(h8.a_2.a()).i { userAnswerModel ->
            //play correct answer sound if answer was correct
            if (userAnswerModel.isUserAnswerCorrect && configuration.f()
                    ?.shouldPlaySoundOnCorrect!!) {
                playCorrectAnswerSound()
            }

            // In competition activities, every answer advances except a wrong one with no tries
            // left. That case, and all non-competition answers, advance only when auto-play is on
            // and the answer is correct or tries are exactly 0.
            if (!ActivityCatalog.isCompetitionActivity(activityId) ||
                ((userAnswerModel.triesRemaining <= 0) && !userAnswerModel.isUserAnswerCorrect)
            ) {
                if (!configuration.f()!!.shouldAutoPlayNext ||
                    (userAnswerModel.triesRemaining != 0 && !userAnswerModel.isUserAnswerCorrect)
                ) {
                    return@i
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
        // This replays in the order and spacing used when the answer data arrived.
        playSavedIds(AnswerModel.NotesIdsSaveLocation.PRIMARY, true)
        handler.postDelayed({
            playSavedIds(
                AnswerModel.NotesIdsSaveLocation.BACKUP,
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
