/*
 * Passes both the generated expected notes and the user's notes through Utilities.getTypeArray
 * with the harmonic chord type, so each answer is held in that form once it is produced.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType.HARMONIC
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import com.fenreria.francisco.eargym.utils.Utilities

class HarmonicTypeExercise : BaseActivityService() {
    override fun afterExpectedAnswerDataGenerated() {
        // Throws if the expected data or its notes are null.
        expectedAnswerData!!.firstVexFlowArrayNotes = Utilities.getTypeArray(expectedAnswerData!!.firstVexFlowArrayNotes!!, HARMONIC)
    }

    override fun afterUserAnswerDataGenerated() {
        userAnswerData!!.firstVexFlowArrayNotes = Utilities.getTypeArray(userAnswerData!!.firstVexFlowArrayNotes!!, HARMONIC)
    }
}
