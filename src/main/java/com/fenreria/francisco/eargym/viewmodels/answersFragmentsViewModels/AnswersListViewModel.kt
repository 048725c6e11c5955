/*
 * Holds the coloured answer choices for an exercise screen. initializeList seeds them in black
 * from the user's selection, then subscribes to the service's streams for expected answers,
 * results, resets, configuration and custom data. Configuration and custom data replace the list
 * through setCustomData and are remembered in customData, which the expected-answer handler may
 * trim. setActivityId decides which answer names results are compared by, and onDestroy disposes
 * every subscription.
 */
package com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import chords.Configuration2
import com.fenreria.francisco.eargym.AppConstants.Companion.ATTR_COLOR_BLACK
import com.fenreria.francisco.eargym.AppConstants.Companion.ATTR_COLOR_GREEN
import com.fenreria.francisco.eargym.AppConstants.Companion.ATTR_COLOR_RED
import com.fenreria.francisco.eargym.AppConstants.Companion.ButtonChoice
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import io.reactivex.disposables.Disposable
import app.callbacks.AnswerService
import app.exercise.GeneratedData
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class AnswersListViewModel(var service: AnswerService) : ViewModel() {

    private val disposables = ArrayList<Disposable>()
    /**
     * Stays null until configuration or custom data supplies a list; while it is null,
     * expected-answer data changes nothing.
     */
    private var customData: ArrayList<String>? = null

    private val _data = MutableLiveData<ArrayList<ButtonChoice<String, Int>>>()
    private val _configuration = MutableLiveData<Configuration2>()
    /**
     * Posted true each time setCustomData replaces the list, and never set back to false here.
     */
    private val _invalidateAdapter = MutableLiveData<Boolean>();

    // ID of the exercise that we are viewing
    private var activityId = -1

    fun setActivityId(activityId: Int) {
        this.activityId = activityId
    }

    @SuppressLint("CheckResult")
    fun initializeList(userSelection: ArrayList<String>) {

        _data.value = arrayListOf()
        AppLog.debug("User selection: <$userSelection>")
        userSelection.map { _data.value?.add(ButtonChoice(it, ATTR_COLOR_BLACK)) }
        // Reassigning the same list makes LiveData notify observers, because adding to it in place
        // does not.
        _data.value = _data.value

        disposables.add(service.getExpectedAnswerData().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { answerData ->
                AppLog.debug("Received expected data -> Current inversion: <${answerData.firstInversion}> VexflowArray: <${answerData.firstVexFlowArrayNotes}> CustomData: <$customData>")
                // Acts only when both an inversion and a custom list are known.
                if (answerData.firstInversion != null
                    && customData != null) {
                    // Three-note chords have no 3rd inversion: drop it from the custom data
                    if (answerData.firstVexFlowArrayNotes!![0].size == 3) {

                        // The last custom entry is read as an inversion. For a three-note chord
                        // whose list ends in an entry that converts to 3, the list is shown
                        // without that entry, while customData keeps it.
                        val inversionInt = Utilities.convertInversionStringToInt(customData!![customData!!.size - 1])
                        if (inversionInt?.equals(3) == true) {
                            val thirdInversionRemoved = customData!!.subList(0, customData!!.size - 1)

                            setCustomData(ArrayList(thirdInversionRemoved))
                            return@subscribe
                        }
                    }
                    setCustomData(customData!!)
                }
            })

        disposables.add(service.getUserAnswerData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe { answer ->
                displayResult(answer)
            })

        disposables.add(service.resetViews().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { resetView() })

        disposables.add(service.onConfigurationChanged().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { configuration ->
            _configuration.postValue(configuration)
            // The configuration is posted first. When it carries a custom list, that list also
            // becomes customData and replaces the buttons.
            if (configuration!!.customAnswerListData != null) {
                customData = configuration.customAnswerListData
                setCustomData(configuration.customAnswerListData!!)
            }
        })

        // Null emissions are skipped, so the previous list stays.
        disposables.add(service.onCustomAnswerDataChanged().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { data ->
            if (data != null) {
                customData = data
                setCustomData(data)
            }
        })
    }

    fun onDestroy() {
        AppLog.info("Disposing listeners")
        disposables.map { it.dispose() }
    }


    /**
     * Only colours change, while the entries and their order stay.
     */
    private fun resetView() {
        AppLog.debug("Resetting list colors")
        _data.value?.map { it.color = ATTR_COLOR_BLACK }
        _data.value = _data.value
    }

    private fun setCustomData(customAnswerListData: ArrayList<String>) {
        _invalidateAdapter.postValue(true)
        AppLog.debug("Received custom list data <$customAnswerListData>")
        val colouredAnswers: ArrayList<ButtonChoice<String, Int>> = ArrayList()

        customAnswerListData.map{ colouredAnswers.add(ButtonChoice(it, ATTR_COLOR_BLACK)) }
        // The post and the direct set carry the same list. The direct set makes the new list
        // visible at once to later handlers on the main thread.
        _data.postValue(colouredAnswers)
        _data.value = colouredAnswers
    }

    /**
     * Returns the user buttons data.
     * This is not the user selection
     *
     * @return the coloured choices for the buttons
     */
    fun getListData(): LiveData<ArrayList<ButtonChoice<String, Int>>> {
        return _data
    }

    fun getConfiguration(): LiveData<Configuration2> {
        return _configuration
    }

    private fun displayResult(answerData: GeneratedData) {
        AppLog.debug("Received User answer verification results Correct: <${answerData.isUserAnswerCorrect}> User answer: <${answerData.name}> Expected answer: <${answerData.expectedAnswer}>")
        // The user's pick turns green if correct and red if not, and the expected answer turns
        // green only once triesRemaining is 0 or below. All other entries go back to black, so a
        // wrong pick with 2 tries left colours only that entry red.
        _data.value?.let {
            it.map { answer ->

                if (answer.name == getUserAnswer(answerData)) {
                    answer.color =
                        if (!answerData.isUserAnswerCorrect) ATTR_COLOR_RED else ATTR_COLOR_GREEN
                } else if (answer.name == getExpectedAnswer(answerData) && answerData.triesRemaining <= 0) {
                    answer.color = ATTR_COLOR_GREEN
                } else {
                    answer.color = ATTR_COLOR_BLACK
                }
            }
        }
        _data.value = _data.value
    }

    /**
     * Returns the user selected name
     */
    private fun getUserAnswer(answerData: GeneratedData): String {
        // Exercise 24 is answered with chord inversion names
        return (if (activityId == 24) answerData.chordInversionUserAnswerName else answerData.name)!!
    }

    /**
     * Returns the expected answer name
     */
    private fun getExpectedAnswer(answerData: GeneratedData): String {
        // Uses the same activity 24 switch as getUserAnswer, so both names come from the same kind
        // of field.
        return (if (activityId == 24) answerData.chordInversionExpectedAnswerName else answerData.expectedAnswer)!!
    }

    fun isInvalidateAdapter() : LiveData<Boolean> {
        return _invalidateAdapter
    }
}
