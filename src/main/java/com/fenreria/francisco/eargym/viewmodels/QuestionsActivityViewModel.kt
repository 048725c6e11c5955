/*
 * Handles results the same way as the construction screen, and also sends the user's choice to the
 * service. A selected string is wrapped in an Answer and passed to the service for verification.
 * The verdict comes back through the answer-data stream subscribed in onCreate, which plays the
 * sound and may schedule the next item.
 */
package com.fenreria.francisco.eargym.viewmodels

import android.os.Bundle
import answers.Answer
import app.exercise.GeneratedData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.callbacks.AnswerService
class QuestionsActivityViewModel(model: AnswerService) :
    SoundActivityViewModel(model) {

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
                    // configuration.value!! throws if no configuration has been set by the time a
                    // result arrives.
                    if (configuration.value!!.shouldAutoPlayNext && (d.triesRemaining == 0 || d.isUserAnswerCorrect)) {
                        handler.postDelayed({ onNextCalled() }, 2000)
                    }
                })
    }

    override fun onUserSelectedAnswer(answer: String) {
        service.verifyUserAnswer(Answer(answer) , null)
    }

    override fun onNext() {
        service.setNext()
    }

    override fun onRemove() {
        // Nothing to do
    }

}
