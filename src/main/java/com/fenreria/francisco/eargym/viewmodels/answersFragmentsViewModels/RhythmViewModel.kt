/*
 * Builds a rhythm answer as a list of strings, one selection at a time, and submits it to the
 * AnswerService. onCreate subscribes to four service streams. Expected data is republished to
 * onExerciseDataGenerated and enables input. An empty user-constructed emission or an
 * invalid-input signal drops the last entry, and a configuration change clears the answer and
 * disables input. rhythmSelected and submit act only while enabled, each selection is also
 * forwarded to the service, and onDestroy disposes the subscriptions.
 */
package com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import answers.Answer
import com.fenreria.francisco.eargym.model.services.customServices.RhythmExerciseService
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import app.exercise.GeneratedData
import io.reactivex.disposables.Disposable
import app.callbacks.AnswerService
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class RhythmViewModel(private val service: AnswerService): ViewModel() {

    private val disposables = mutableListOf<Disposable>()

    private val exerciseDataPublisher = MutableLiveData<GeneratedData>()

    /**
     * This stays false until the first expected data arrives and is reset to false on a
     * configuration change.
     */
    private var isEnabled = false

    private var answer = ArrayList<String>()

    /**
     * Stores the caller's list itself, not a copy, so later edits here also change the caller's
     * list.
     */
    fun setAnswer(answer: ArrayList<String>) {
        this.answer = answer
    }

    fun onExerciseDataGenerated(): LiveData<GeneratedData> = exerciseDataPublisher

    fun onCreate() {

        disposables.add(service.getExpectedAnswerData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                AppLog.debug("Received expected data -> " +
                        "possible rhythms: <${it.generatedRhythms}>")

                exerciseDataPublisher.postValue(it)

                isEnabled = true
            })

        disposables.add(service.getRhythmUserConstructedData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                AppLog.debug("Received user constructed data <$it>")

                // Non-empty emissions are only logged, while an empty one removes the last entry.
                if(it.isEmpty()) {
                    if (answer.isNotEmpty()) {

                        // The isNotEmpty guard matters because removeLast throws
                        // NoSuchElementException on an empty list.
                        answer.removeLast()
                    }

                    AppLog.debug("Current selection <$answer>")
                }
        })

        disposables.add(service.getInvalidInputPublisher()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                if (answer.isNotEmpty()) {

                    AppLog.debug("Received invalid input. " +
                            "Removing <${answer.last()}>")

                    answer.removeLast()
                }

                AppLog.debug("Current selection <$answer>")
            })

        disposables.add(service.onConfigurationChanged()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                //this signals are reset, so reset the rhythm

                rhythmSelected("clear")

                // rhythmSelected("clear") runs above while input may still be enabled, so it
                // clears the list and forwards "clear". If input was already disabled, that call
                // returns early, and the clear below still empties the list.
                isEnabled = false

                answer.clear()
            })
    }

    /**
     * Throws ClassCastException unless the service is a RhythmExerciseService.
     */
    fun setPossibleRhythms(selectElements: ArrayList<String>) {
        (service as RhythmExerciseService).setConfiguredPossibleRhythms(
            Utilities.convertRhythmsStringsToObjects(selectElements))
    }

    /**
     * The cases are checked in order: "" removes the last entry, "clear" empties the list and any
     * other string is appended. For example, starting from [a, b], "" gives [a], then "c" gives
     * [a, c], then "clear" gives [].
     */
    fun rhythmSelected(rhythm: String) {

        //do nothing if not enabled

        if(!isEnabled){
            return
        }

        AppLog.debug("selected <$rhythm>")

        if(rhythm.isEmpty()) {

            //an empty selection removes the last rhythm

            if (answer.isNotEmpty()) {

                answer.removeLast()
            }
        }
        else if(rhythm == "clear"){

            answer.clear()
        }
        else {
            answer.add(rhythm)
        }

        AppLog.debug("Current selection <$answer>")

        // The raw string is forwarded, including "" and "clear", not the resulting list.
        service.setRhythmUserConstructedData(Answer(rhythm), null)
    }

    fun submit() {
        // Nothing is sent before expected data has arrived or while the list is empty, and the
        // whole list is wrapped in a single Answer.
        if (isEnabled && answer.isNotEmpty()) {

            AppLog.debug("Submitting array <$answer>")

            service.verifyUserAnswer(Answer(answer), null)
        }
    }

    /**
     * The class does not override onCleared, so the four subscriptions are disposed only when the
     * owner calls this method.
     */
    fun onDestroy() {

        AppLog.info("Disposing listeners")
        disposables.forEach {
            it.dispose()
        }
    }
}
