/*
 * Relays the service's button-visibility stream into the buttonsVisibility LiveData and sends
 * tapped answers to the service for checking. onCreate must be called first to start the
 * subscription, and onDestroy disposes it.
 */
package com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenreria.francisco.eargym.utils.AppLog
import io.reactivex.disposables.Disposable
import answers.Answer
import app.callbacks.AnswerService
import app.callbacks.AnswerPresenter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class AnswerButtonsViewModel(var service: AnswerService) : ViewModel(), AnswerPresenter {

    private val disposables = ArrayList<Disposable>()
    override var buttonsVisibility: MutableLiveData<Boolean> = MutableLiveData()

    override fun onCreate() {
        // The stream is read on the io scheduler and handled on the main thread, and each value is
        // posted to observers.
        disposables.add(service.getButtonsVisibility().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { visibility ->
            AppLog.debug("Views reset requested -> visible <$visibility>")
            buttonsVisibility.postValue(visibility)
        })
    }

    override fun onDestroy() {
        AppLog.info("Disposing listeners")
        // The list is not cleared, so calling onCreate again after onDestroy adds new
        // subscriptions beside the disposed ones.
        disposables.map { it.dispose() }
    }

    override fun userAnswerReceived(answer: Int) {
        service.verifyUserAnswer(Answer(answer), null)
    }
}
