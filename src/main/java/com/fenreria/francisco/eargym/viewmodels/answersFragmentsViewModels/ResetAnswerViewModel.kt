/*
 * Relays answer and reset events from the AnswerService to the screen as LiveData, and sends the
 * user's answer for checking. listenForReset starts three subscriptions that run on the main
 * thread, as LiveData values must be set there. A reset event enables answering, and a correct
 * answer or no remaining tries disables it. verifyAnswer passes this object as the listener, so
 * the result comes back through answerVerified.
 */
package com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.callbacks.AnswerVerifiedListener
import com.fenreria.francisco.eargym.utils.AppLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import answers.Answer
import app.callbacks.AnswerService
class ResetAnswerViewModel(var service: AnswerService) : ViewModel(), AnswerVerifiedListener {

    private val answerCorrectData = MutableLiveData<Boolean>()
    private val resetData = MutableLiveData<Boolean>()
    private val showNotesSungData = MutableLiveData<Boolean>()
    /**
     * Answering stays disabled until the first reset event arrives.
     */
    private var isEnabled = false

    val disposables = ArrayList<Disposable>()

    val isUserAnswerCorrect: LiveData<Boolean> get() = answerCorrectData
    val isReset: LiveData<Boolean> get() = resetData
    val isShowNotesSung: LiveData<Boolean> get() = showNotesSungData

    /**
     * Called by the service with the result of a verifyAnswer request.
     */
    override fun answerVerified(isCorrect: Boolean) {
        answerCorrectData.value = isCorrect
    }

    /**
     * Must be called for any LiveData here to change; calling it twice adds duplicate
     * subscriptions.
     */
    fun listenForReset() {
        disposables.add(service.resetViews()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                AppLog.debug("received reset data")
                resetData.value = true
                // Enables answering for the new round.
                isEnabled = true
            })

        disposables.add(service.getUserAnswerData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { d ->
                if (d.isUserAnswerCorrect || d.triesRemaining == 0) {
                    isEnabled = false
                }
            })

        // Forwards only the shouldShowNoteSung flag from each configuration change.
        disposables.add(service.onConfigurationChanged()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { c ->
                showNotesSungData.value = c.shouldShowNoteSung
            })
    }

    /**
     * Disposes every subscription made by listenForReset.
     */
    fun onDestroy() {
        disposables.forEach { it.dispose() }
    }

    fun verifyAnswer(answer: ArrayList<String>) {
        // Answers given before a reset, after a correct answer or with no tries left are dropped.
        if (!isEnabled) return
        service.verifyUserAnswer(Answer(answer), this)
    }
}
