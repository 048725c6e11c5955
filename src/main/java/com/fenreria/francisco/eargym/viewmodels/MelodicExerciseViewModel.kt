/*
 * Handles a melodic exercise screen by recording its activity id and subscribing, in onCreate, to
 * the service's expected-answer and user-answer streams, which are observed on the Android main
 * thread. Expected notes are only stored as MELODIC ids in PRIMARY and are not played here. A user
 * answer may trigger the success sound and, when auto-play is on, a move to the next item 2 s
 * later.
 */
package com.fenreria.francisco.eargym.viewmodels

import android.os.Bundle
import com.fenreria.francisco.eargym.AppConstants.Companion.NotesIdsSaveLocation
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.utils.AppLog
import app.exercise.GeneratedData
import app.callbacks.AnswerService
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class MelodicExerciseViewModel(model: AnswerService) : SoundActivityViewModel(model) {
    override fun onCreate(id: Int, data: Bundle?) {
        activityId = id

        disposables.add(
            service.getExpectedAnswerData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { expectedAnswerData: GeneratedData ->
                    AppLog.debug("Saving ids for playing")
                    // The ids are only saved here. Playback happens later from the stored PRIMARY
                    // ids.
                    saveSoundIds(expectedAnswerData.firstArrayNotesIds!!, NotesIdsSaveLocation.PRIMARY, ChordType.MELODIC)
                }
        )

        disposables.add(
            service.getUserAnswerData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { dataModel: GeneratedData ->
                    if (dataModel.isUserAnswerCorrect) {
                        // Plays the success sound only when the configuration enables it. The
                        // configuration must already hold a value at this point.
                        if (configuration.value?.shouldPlaySoundOnCorrect!!) playCorrectAnswerSound()
                    }

                    // Advances once no tries remain or the answer is correct. Unlike the harmonic
                    // screen, there is no competition rule here.
                    if (configuration.value!!.shouldAutoPlayNext
                        && (dataModel.triesRemaining == 0 || dataModel.isUserAnswerCorrect)
                    ) {
                        handler.postDelayed({ onNextCalled() }, 2000)
                    }
                }
        )
    }

    /**
     * Selections are not sent to the service from this view model.
     */
    override fun onUserSelectedAnswer(answer: String) {}

    override fun onNext() {
        service.setNext()
    }

    override fun onRemove() {}

}
