package com.fenreria.francisco.eargym.viewmodels

import android.os.Bundle
import com.fenreria.francisco.eargym.AppConstants.AnswerModel
import com.fenreria.francisco.eargym.utils.AppLog
import app.exercise.GeneratedData
import services.AnswerService

class MelodicExerciseViewModel(model: AnswerService) : SoundActivityViewModel(model) {
    override fun onCreate(id: Int, data: Bundle?) {
        activityId = id

        disposables.add(
            service.expectedAnswerData
                .l(u8.a_2.a())
                .g(h8.a_2.a())
                .i { expectedAnswerData: GeneratedData ->
                    AppLog.debug("Saving ids for playing")
                    // Only stores the expected notes; playback is started elsewhere.
                    saveSoundIds(expectedAnswerData.firstArrayNotesIds!!, AnswerModel.NotesIdsSaveLocation.PRIMARY, AnswerModel.ChordType.MELODIC)
                }
        )

        disposables.add(
            service.userAnswerData
                .l(u8.a_2.a())
                .g(h8.a_2.a())
                .i { dataModel: GeneratedData ->
                    if (dataModel.isUserAnswerCorrect) {
                        // Throws if the configuration or its flag is null.
                        if (configuration.f()?.shouldPlaySoundOnCorrect!!) playCorrectAnswerSound()
                    }

                    // Advances after 2000 ms only with auto-play on, on a correct answer or when
                    // no tries remain.
                    if (configuration.f()!!.shouldAutoPlayNext
                        && (dataModel.triesRemaining == 0 || dataModel.isUserAnswerCorrect)
                    ) {
                        handler.postDelayed({ onNextCalled() }, 2000)
                    }
                }
        )
    }

    override fun onUserSelectedAnswer(answer: String) {}

    override fun onNext() {
        service.setNext()
    }

    override fun onRemove() {}

}
