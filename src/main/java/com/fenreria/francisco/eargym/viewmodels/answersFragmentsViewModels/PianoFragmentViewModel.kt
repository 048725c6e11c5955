/*
 * Connects an answer service to a piano answer screen. It turns the expected answer into a list of
 * note names for display and decides when the correct answer should be revealed. onCreate must be
 * called first. It subscribes to the service's expected-answer and user-answer streams, subscribes
 * to them on the io scheduler, delivers results on the main thread, and keeps each subscription so
 * that onDestroy can dispose of them all. verifyAnswer sends the selected note ids back to the
 * service.
 */
package com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import answers.Answer
import com.fenreria.francisco.eargym.utils.AppLog
import io.reactivex.disposables.Disposable
import app.callbacks.AnswerListener
import app.callbacks.AnswerService
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class PianoFragmentViewModel(var service: AnswerService): ViewModel(), AnswerListener{

    /**
     * Holds every subscription made in onCreate. Calling onCreate twice would add a second set to
     * this list.
     */
    private val disposables = mutableListOf<Disposable>()

    private val correctAnswerNotesSource = MutableLiveData<ArrayList<String>>()

    private val showCorrectAnswerSource = MutableLiveData<Boolean>()

    /**
     * Read-only views of the two sources above, for the fragment to observe.
     */
    val correctAnswerNotes: LiveData<ArrayList<String>> = correctAnswerNotesSource

    val showCorrectAnswer: LiveData<Boolean> = showCorrectAnswerSource

    fun onCreate() {

        disposables.add(service.getExpectedAnswerData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                AppLog.debug("Received expected data -> " +
                        "VexflowArray: <${it.firstVexFlowArrayNotes}> ")

                val correctAnswer = arrayListOf<String>()

                // Keeps only the first note of each VexFlow entry; a null array fails here.
                it.firstVexFlowArrayNotes!!.forEach {
                    // Here it is the inner entry, which shadows the outer emission. Index 0 is the
                    // entry's first note, and an empty entry throws.
                    correctAnswer.add(it[0])
                }

                // Expected notes are published before the user's construction is seeded with the
                // first expected note; an empty array fails at index 0.
                correctAnswerNotesSource.postValue(correctAnswer)

                //inject the first note as the default selection

                service.setUserConstructedData(arrayListOf<ArrayList<String>>(
                    arrayListOf(it.firstVexFlowArrayNotes!![0][0]
                    )
                ))
            })

        disposables.add(service.getUserAnswerData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                //check if we must show the correct answer
                if(it.triesRemaining <= 0 || it.isUserAnswerCorrect){

                    // The answer is revealed once tries run out or the answer is right; false is
                    // never posted here.
                    showCorrectAnswerSource.postValue(true)
                }
            })
    }

    /**
     * Only logs the result. The reveal decision comes from the user answer stream instead.
     */
    override fun answerVerified(isCorrect: Boolean) {

        AppLog.debug("Answer verified -> isCorrect <$isCorrect>")
    }

    /**
     * Does nothing. Resets therefore never clear showCorrectAnswer, which stays true once it has
     * been posted.
     */
    override fun listenForReset() {

    }

    fun verifyAnswer(noteIds: ArrayList<Int>) {
        service.verifyUserAnswer(Answer(noteIds), null)
    }

    /**
     * Disposes each subscription but leaves the disposed entries in the list.
     */
    override fun onDestroy() {

        AppLog.info("Disposing listeners")
        disposables.forEach {
            it.dispose()
        }
    }
}
