/*
 * Holds the chord lists a harmony answer screen shows and passes the user's answer to an
 * AnswerService. onCreate must run first, because it sets activityId, and the four *ChordsData
 * getters switch on that id. For 30 the getters return the shared MusicTheoryData lists, for 31 to
 * 33 they return this instance's filtered lists, and for any other id they throw. For every id
 * except 30, onCreate rebuilds those lists from two arrays of selected names in the bundle. It
 * also subscribes to the service's expected-answer stream and turns each emission into a true
 * value on onTonalityChanged, until onDestroy disposes the subscription.
 */
package com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels

import android.os.Bundle
import android.text.SpannableStringBuilder
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import answers.Answer
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import app.exercise.MusicTheoryData
import io.reactivex.disposables.Disposable
import app.callbacks.AnswerService
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class ChordHarmonyViewModel(var service: AnswerService?): ViewModel(){

    /**
     * Stays -1 until onCreate runs, and -1 matches no branch, so reading any *ChordsData getter
     * before then throws IllegalArgumentException.
     */
    var activityId = -1

    private val disposables = mutableListOf<Disposable>()

    /**
     * These lists are filled by extractSpannableChords in onCreate and are only read through the
     * getters when activityId is 31 to 33.
     */
    var chordsHarmonyMajor = arrayListOf<SpannableStringBuilder>()
    var chordsHarmonyMajor7 = arrayListOf<SpannableStringBuilder>()

    var chordsHarmonyminor = arrayListOf<SpannableStringBuilder>()
    var chordsHarmonyminor7 = arrayListOf<SpannableStringBuilder>()

    //activity 30 uses the full master lists, 31 to 33 use the selected chords
    val majorChordsData : ArrayList<SpannableStringBuilder>
        get() = when (activityId){
            30-> MusicTheoryData.chordsHarmonyMajor
            31,
            32,
            33-> chordsHarmonyMajor
            else -> throw IllegalArgumentException()
        }

    val major7ChordsData : ArrayList<SpannableStringBuilder>
        get() = when (activityId) {
            30 -> MusicTheoryData.chordsHarmonyMajor7
            31,
            32,
            33 -> chordsHarmonyMajor7
            else -> throw IllegalArgumentException()
        }

    val minorChordsData : ArrayList<SpannableStringBuilder>
        get() = when (activityId){
            30-> MusicTheoryData.chordsHarmonyminor
            31,
            32,
            33-> chordsHarmonyminor
            else -> throw IllegalArgumentException()
        }

    val minor7ChordsData : ArrayList<SpannableStringBuilder>
        get() = when (activityId) {
            30 -> MusicTheoryData.chordsHarmonyminor7
            31,
            32,
            33 -> chordsHarmonyminor7
            else -> throw IllegalArgumentException()
        }

    /**
     * Only ever set to true, so observers treat each new value as an event that the expected data
     * changed rather than as a state.
     */
    private val tonalityChanged: MutableLiveData<Boolean> = MutableLiveData()

    fun onTonalityChanged(): LiveData<Boolean> = tonalityChanged

    fun onCreate(activityId: Int, bundle: Bundle) {

        this.activityId = activityId

        // Activity 30 skips both the list rebuild and the subscription, so the non-null assertion
        // on service only matters for the other ids.
        if(activityId != 30){

            //Refill the lists with the chords selected in the bundle

            chordsHarmonyMajor.clear()
            chordsHarmonyMajor7.clear()
            chordsHarmonyminor.clear()
            chordsHarmonyminor7.clear()

            // The lists were cleared just above, so a repeated onCreate does not append
            // duplicates. The !! assertions below throw NullPointerException if either bundle
            // array is missing.
            val selectedMajorChords = Utilities.extractArrayFromBundle(bundle,"first_selected_array")
            val selectedMinorChords = Utilities.extractArrayFromBundle(bundle,"second_selected_array")

            extractSpannableChords(chordsHarmonyMajor,chordsHarmonyMajor7,
                MusicTheoryData.chordsHarmonyMajor,MusicTheoryData.chordsHarmonyMajor7,selectedMajorChords!!)

            extractSpannableChords(chordsHarmonyminor,chordsHarmonyminor7,
                MusicTheoryData.chordsHarmonyminor,MusicTheoryData.chordsHarmonyminor7,selectedMinorChords!!)

            //notify a tonality change whenever new expected data arrives

            disposables.add(service!!.getExpectedAnswerData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // observeOn puts this on the main thread, and every emission raises the
                    // tonality signal whatever its content.
                    AppLog.debug("Received expected data -> " +
                            "Current inversion: <${it.firstInversion}" +
                            ">" +
                            "VexflowArray: <${it.firstVexFlowArrayNotes}>")

                    tonalityChanged.postValue(true)
                })
        }
    }

    /**
     * For each selected name, a name containing "7" is matched against masterArray7 and any other
     * name against masterArray, comparing the builder's plain text. The matches are appended to
     * firstArray7 or firstArray. For example, ["C", "G7"] with one "C" and one "G7" in the masters
     * gives firstArray [C] and firstArray7 [G7], which totals 2 and passes the size check.
     */
    private fun extractSpannableChords(
        firstArray : ArrayList<SpannableStringBuilder>,
        firstArray7 : ArrayList<SpannableStringBuilder>,
        masterArray : ArrayList<SpannableStringBuilder>,
        masterArray7 : ArrayList<SpannableStringBuilder>,
        selectedChords : ArrayList<String>){

        selectedChords.forEach { value ->
            if(value.contains("7")){

                val spanStrings = masterArray7.filter{ it.toString() == value}

                firstArray7.addAll(spanStrings)
            }
            else{

                val spanStrings = masterArray.filter{ it.toString() == value}

                firstArray.addAll(spanStrings)
            }
        }

        AppLog.debug("List after extracting <$firstArray>")

        AppLog.debug("7ths List after extracting <$firstArray7>")

        // The sum also counts anything already in the target lists, so it only matches when both
        // lists started empty. It also fails when a name matches no entry or several entries.
        if(selectedChords.size != firstArray7.size + firstArray.size){
            throw Exception("Sizes must match after extraction")
        }
    }

    fun verifyAnswer(answer: String) {
        // This does nothing when service is null.
        service?.verifyUserAnswer(Answer(answer), null)
    }

    /**
     * The class does not override onCleared, so this subscription is disposed only when the owner
     * calls this method.
     */
    fun onDestroy() {

        AppLog.info("Disposing listeners")
        disposables.forEach {
            it.dispose()
        }
    }
}
