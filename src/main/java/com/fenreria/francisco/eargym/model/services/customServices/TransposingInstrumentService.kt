/*
 * Adapts ArrayExerciseService to transposing instruments. Each question switches to the next
 * instrument and names the expected answer after its first note as transposed for that instrument.
 * After an answer, only the expected notes are shown, colored by the result.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import com.fenreria.francisco.eargym.dialogs.TransposingInstrumentDialog

class TransposingInstrumentService() : ArrayExerciseService() {

    /**
     * Runs before every question. It advances the transposing instrument and pins the octaves to
     * 4..5, overwriting any configured range.
     */
    override fun beforeExpectedAnswerDataGenerated() {
        TransposingInstrumentDialog.setNextInstrument()
        // These writes change the shared configuration object itself, so subscribers holding it
        // see the fixed octaves too.
        exerciseConfiguration.lowestOctave = 4
        exerciseConfiguration.highestOctave = 5
    }

    /**
     * An empty firstArrayNotesIds throws on the index below.
     */
    override fun afterExpectedAnswerDataGenerated() {
        // The shown name is the first note id, transposed for the current instrument.
        expectedAnswerData!!.name = TransposingInstrumentDialog.getTransposedNote(
            expectedAnswerData!!.firstArrayNotesIds!![0]
        )
    }

    override fun afterUserAnswerDataGenerated() {
        // Shows only the expected notes, colored by whether the answer was correct.
        userAnswerData!!.firstVexFlowArrayNotes = expectedAnswerData!!.firstVexFlowArrayNotes
        // Clears the expected notes the base service copied here before this hook ran.
        userAnswerData!!.secondVexFlowArrayNotes = null
        if (userAnswerData!!.isUserAnswerCorrect) {
            userAnswerData!!.firstArrayColors = arrayListOf("green")
        } else {
            userAnswerData!!.firstArrayColors = arrayListOf("blue")
        }
    }
}
