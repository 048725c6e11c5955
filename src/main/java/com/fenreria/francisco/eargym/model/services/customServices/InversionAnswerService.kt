/*
 * Supplies answer choices and answer checking for an exercise where the user names a chord's
 * inversion. After each expected chord is generated, the service publishes the allowed inversion
 * names through a BehaviorSubject. The expected note array is then converted to the harmonic type.
 * When an answer arrives, the chosen name is turned into an inversion number and a chord is
 * rebuilt from the expected chord's settings. Correctness compares the harmonic note arrays of
 * both chords.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import answers.Answer
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import com.fenreria.francisco.eargym.utils.Utilities
import app.exercise.GeneratedData
import app.exercise.MusicTheoryData
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class InversionAnswerService :  BaseActivityService() {

    /**
     * A BehaviorSubject replays its latest list, so a late subscriber still gets the current
     * choices.
     */
    private val customAnswerDataPublisher: BehaviorSubject<ArrayList<String>>

    private val inversionsNames: ArrayList<String>

    init {

        customAnswerDataPublisher = BehaviorSubject.create<ArrayList<String>>()
        val inversions = Global.resources.getStringArray(R.array.Inversions)
        // The order of the resource array matters because the first three names are taken as the
        // short choice list.
        inversionsNames = ArrayList(inversions.asList())
    }

    override fun afterExpectedAnswerDataGenerated() {

        val firstNotes = expectedAnswerData!!.firstArrayNotesIds

        // Chords with fewer than four notes only offer the first three inversion names
        if (firstNotes!!.size < 4) {

            // toList copies the subList view, so the published list does not alias
            // inversionsNames.
            val list = inversionsNames.subList(0, 3).toList()
            var subListedInversionNames = ArrayList(list)

            customAnswerDataPublisher.onNext(subListedInversionNames)
        } else {

            customAnswerDataPublisher.onNext(inversionsNames)
        }

        // This matches the harmonic conversion in afterUserAnswerDataGenerated, so both arrays
        // compare in the same form.
        expectedAnswerData!!.firstVexFlowArrayNotes = Utilities.getTypeArray(expectedAnswerData!!.firstVexFlowArrayNotes!!, AppConstants.Companion.ChordType.HARMONIC)
    }

    override fun afterUserAnswerDataGenerated() {
        userAnswerData!!.firstVexFlowArrayNotes = Utilities.getTypeArray(userAnswerData!!.firstVexFlowArrayNotes!!, AppConstants.Companion.ChordType.HARMONIC)
    }

    override fun  isAnswerCorrect(userAnswerData: GeneratedData): Boolean {

        // Both sides are converted here too, so the result holds even if the after-hooks did not
        // run.
        return Utilities.equals(Utilities.getTypeArray(userAnswerData.firstVexFlowArrayNotes!!, AppConstants.Companion.ChordType.HARMONIC), Utilities.getTypeArray(expectedAnswerData!!.firstVexFlowArrayNotes!!, AppConstants.Companion.ChordType.HARMONIC))
    }

    override fun onCustomAnswerDataChanged(): Observable<ArrayList<String>> {
        return customAnswerDataPublisher
    }

    override fun verifyUserAnswerInternal(answer: Answer<Any>) {

        val arrayGenerator = MusicTheoryData.getArrayGenerator(activityId, this.expectedAnswerData!!.name!!)

        val inversionNumber = Utilities.convertInversionStringToInt(answer.value as String)

        // Only the inversion comes from the answer; root, direction and type are taken from the
        // expected chord.
        val userAnswerData = Utilities.getData(arrayGenerator!!, this.expectedAnswerData!!.root!!, this.expectedAnswerData!!.firstDirection!!, this.expectedAnswerData!!.firstType!!, inversionNumber)

        userAnswerData!!.chordInversionExpectedAnswerName = Utilities.convertInversionIntToString(this.expectedAnswerData!!.firstInversion!!)
        userAnswerData.chordInversionUserAnswerName = answer.value

        this.setUserAnswerData(answer.value, userAnswerData)
    }
}
