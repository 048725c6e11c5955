package com.fenreria.francisco.eargym.model.services.customServices

import answers.Answer
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import app.exercise.MusicTheoryData

/**
 * Service to know if the inversion of a chord matches a given answer
 */

class InversionService: BaseActivityService() {

    /**
     * Builds a second chord from the same generator name and root as the expected answer. It uses
     * the configured octaves, direction, type and possible inversions.
     */
    override fun afterExpectedAnswerDataGenerated() {
        // The answer buttons become visible as soon as a question exists.
        buttonsVisibilityPublisher.publish(true)
        val chordGenerators = arrayListOf(MusicTheoryData.getArrayGenerator(activityId, expectedAnswerData!!.name!!)!!)
        val roots = arrayListOf(expectedAnswerData!!.root!!)

        // Store the newly generated chord as the second array of the expected answer
        with(Utilities.generateData(chordGenerators, roots,
            exerciseConfiguration.lowestOctave, exerciseConfiguration.highestOctave,
            exerciseConfiguration.direction, exerciseConfiguration.type, false, exerciseConfiguration.possibleInversions
        )!!){
            // The generated chord's "first" fields are stored in the expected answer's "second"
            // fields. The original first chord is kept unchanged.
            expectedAnswerData!!.secondVexFlowArrayNotes = firstVexFlowArrayNotes
            expectedAnswerData!!.secondArrayNotesIds = firstArrayNotesIds
            expectedAnswerData!!.secondDirection = firstDirection
            expectedAnswerData!!.secondInversion = firstInversion
            expectedAnswerData!!.secondType = firstType
        }

        //Fix arrays to harmonic notes
        // This runs after the second chord is stored, so both chords are shown in harmonic form
        // whatever exerciseConfiguration.type is.
        expectedAnswerData!!.firstVexFlowArrayNotes = Utilities.getTypeArray(expectedAnswerData!!.firstVexFlowArrayNotes!!, AppConstants.Companion.ChordType.HARMONIC)
        expectedAnswerData!!.secondVexFlowArrayNotes = Utilities.getTypeArray(expectedAnswerData!!.secondVexFlowArrayNotes!!, AppConstants.Companion.ChordType.HARMONIC)

        AppLog.debug(expectedAnswerData.toString())
    }

    override fun verifyUserAnswerInternal(answer: Answer<Any>) {
        val expectedAnswer = expectedAnswerData!!

        //Check answer case
        if (expectedAnswer.triesRemaining == 0){
            AppLog.debug("Answer already verified!")
            return
        }

        // Throws ClassCastException if the answer value is not an Int.
        val userAnswer = answer.value as Int
        AppLog.debug("User answer id <$userAnswer>")

        // Answer 1 means the inversions differ, answer 2 means they are the same
        expectedAnswer.isUserAnswerCorrect = when (userAnswer){
            AppConstants.CHORDS_COMPARISON_DIFFERENT_ID -> expectedAnswer.firstInversion != expectedAnswer.secondInversion
            AppConstants.CHORDS_COMPARISON_EQUAL_ID -> expectedAnswer.firstInversion == expectedAnswer.secondInversion
            else -> false
        }

        // Only one attempt is allowed: tries drop to zero after any answer, right or wrong.
        expectedAnswer.triesRemaining = 0

        // Both arrays get the same colour: green when correct, red otherwise.
        expectedAnswer.firstArrayColor = if (expectedAnswer.isUserAnswerCorrect) AppConstants.VEXFLOW_COLOR_GREEN else AppConstants.VEXFLOW_COLOR_RED
        expectedAnswer.secondArrayColor = if (expectedAnswer.isUserAnswerCorrect) AppConstants.VEXFLOW_COLOR_GREEN else AppConstants.VEXFLOW_COLOR_RED

        // The expected-answer object itself is published, now carrying the verdict and colours.
        userAnswerDataPublisher.publish(expectedAnswer)
    }
}
