/*
 * Listens for answer results from the AnswerService, delivered on the main thread. For each result
 * it plays the correct-answer sound when that setting is on. With auto-play on, it moves to the
 * next item two seconds later. Selecting or removing an answer does nothing, and next only calls
 * the service's setNext.
 */
package com.fenreria.francisco.eargym.viewmodels

import android.os.Bundle
import app.exercise.GeneratedData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.callbacks.AnswerService
class ConstructionActivityViewModel(model: AnswerService) : SoundActivityViewModel(model) {

    override fun onCreate(id: Int, bundle: Bundle?) {
        activityId = id
        disposables.add(
            service.getUserAnswerData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { d: GeneratedData ->
                    if (d.isUserAnswerCorrect && configuration.value!!.shouldPlaySoundOnCorrect) {
                        playCorrectAnswerSound()
                    }
                    // The item counts as settled when tries are used up (0 remaining) or the
                    // answer is correct, and only then is the next step scheduled.
                    if (configuration.value!!.shouldAutoPlayNext && (d.triesRemaining == 0 || d.isUserAnswerCorrect)) {
                        handler.postDelayed({ onNextCalled() }, 2000)
                    }
                })
    }

    override fun onUserSelectedAnswer(answer: String) {
        // Nothing to do
    }

    override fun onNext() {
        service.setNext()
    }

    override fun onRemove() {
        // Nothing to do
    }
}
