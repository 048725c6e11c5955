package com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenreria.francisco.eargym.utils.AppLog
import i8.b_2
import v2.Answer
import w2.AnswerService
import app.callbacks.AnswerPresenter

/**
 * Forwards button taps to AnswerService and exposes whether the buttons are shown.
 */
class AnswerButtonsViewModel(var service: AnswerService) : ViewModel(), AnswerPresenter {

    private val disposables = ArrayList<b_2>()
    var buttonsVisibility: MutableLiveData<Boolean> = MutableLiveData()

    override fun onCreate() {
        disposables.add(service.getButtonsVisibility().l(u8.a_2.a()).g(h8.a_2.a()).i { visibility ->
            AppLog.debug("Views reset requested -> visible <$visibility>")
            // postValue accepts calls from any thread.
            buttonsVisibility.postValue(visibility)
        })
    }

    override fun onDestroy() {
        AppLog.info("Disposing listeners")
        disposables.map { it.e() }
    }

    override fun userAnswerReceived(answer: Int) {
        // The tapped value is wrapped in Answer; the second argument is left null.
        service.verifyUserAnswer(Answer(answer), null)
    }
}
