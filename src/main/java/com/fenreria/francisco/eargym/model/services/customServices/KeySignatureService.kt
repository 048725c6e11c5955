/*
 * Turns each expected answer into a key-signature question: the tonality is cut from its name and
 * made global, and the note lists of both answers are emptied.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import chords.HarmonyChord
import com.fenreria.francisco.eargym.model.services.BaseActivityService

class KeySignatureService: BaseActivityService() {

    /**
     * For a name such as 'G/Em' the tonality becomes 'G'.
     */
    override fun afterExpectedAnswerDataGenerated(){
        // A name with no "/" makes indexOf return -1 and the substring below throw.
        expectedAnswerData!!.firstVexFlowArrayNotes = ArrayList()
        // The tonality is the part of the name before the first "/"
        expectedAnswerData!!.tonality = expectedAnswerData!!.name!!.substring(0, expectedAnswerData!!.name!!.indexOf("/"))

        // This is set on HarmonyChord, not on this instance, so it holds until the next
        // generation.
        HarmonyChord.currentTonality = expectedAnswerData!!.tonality!!
    }

    override fun afterUserAnswerDataGenerated() {
        // secondVexFlowArrayNotes already refers to the expected answer's list emptied after
        // generation, so both note lists end up empty.
        userAnswerData!!.firstVexFlowArrayNotes = ArrayList()
    }
}
