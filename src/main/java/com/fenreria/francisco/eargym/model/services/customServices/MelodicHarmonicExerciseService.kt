/*
 * Makes harmonic and mixed melodic-and-harmonic chord exercises use melodic note order. After the
 * expected answer is generated, and again after the user's answer is generated, the first note
 * array is passed through Utilities.convertToMelodicArray. Both sides therefore end up in the same
 * form. Other chord types are left as they are.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import com.fenreria.francisco.eargym.utils.Utilities

class MelodicHarmonicExerciseService : BaseActivityService() {

    override fun afterExpectedAnswerDataGenerated(){

        // The !! calls require expectedAnswerData and its first note array to be set when this
        // hook runs; otherwise a NullPointerException is thrown.
        when {
            expectedAnswerData!!.firstType == ChordType.MELODIC_AND_HARMONIC ||
                    expectedAnswerData!!.firstType == ChordType.HARMONIC -> {
                //Set the expected answer to melodic
                expectedAnswerData!!.firstVexFlowArrayNotes = Utilities.convertToMelodicArray(expectedAnswerData!!.firstVexFlowArrayNotes!!)
            }
            else -> return
        }
    }

    override fun afterUserAnswerDataGenerated(){
        //Change the user answer if harmonic exercise
        when {
            // This applies the same type test and conversion as the expected-answer hook, so the
            // two note arrays match in shape.
            userAnswerData!!.firstType == ChordType.MELODIC_AND_HARMONIC ||
                userAnswerData!!.firstType == ChordType.HARMONIC -> {
                //Set the user answer to melodic
                userAnswerData!!.firstVexFlowArrayNotes = Utilities.convertToMelodicArray(userAnswerData!!.firstVexFlowArrayNotes!!)
            }
            else -> return
        }
    }



}
