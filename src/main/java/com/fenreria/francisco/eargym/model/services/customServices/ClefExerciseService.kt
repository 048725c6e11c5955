/*
 * Checks a clef-reading answer one position at a time against the generated expected notes, then
 * publishes a GeneratedData result with one colour and the correct or partial flags. Before each
 * exercise it moves the clef selector to the next clef and limits the configured octave range to
 * that clef. Both overrides work on state inherited from ArrayExerciseService: expectedAnswerData,
 * userAnswerData, the tries counter and exerciseConfiguration.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import app.exercise.GeneratedData
import com.fenreria.francisco.eargym.dialogs.ClefSelectorDialog
import com.fenreria.francisco.eargym.utils.Utilities
import answers.Answer

class ClefExerciseService : ArrayExerciseService() {

    /**
     * Only the last entered position is checked. The shown notes are the expected ones up to that
     * position, not the user's input.
     */
    override fun verifyUserAnswerInternal(answer: Answer<Any>) {
        // Holds one note id per position entered so far, and its size picks both how many expected
        // notes are shown and which one is compared; for example, with 5 expected notes and 3
        // entries, notes 0 to 2 are shown and index 2 is checked.
        val userAnswerInput = answer.value as ArrayList<Int?>

        userAnswerData = GeneratedData()
        // The input must not be longer than the expected note list, because the copy ends at the
        // input size.
        userAnswerData!!.firstVexFlowArrayNotes = ArrayList(expectedAnswerData!!.firstVexFlowArrayNotes!!.subList(0, userAnswerInput.size))
        // Either branch adds exactly one colour to this list.
        val firstArrayColors = ArrayList<String>()

        userAnswerData!!.expectedAnswer = expectedAnswerData!!.name
        userAnswerData!!.firstType = expectedAnswerData!!.firstType

        val correct = isAnswerCorrect(userAnswerInput)

        if (!correct) {  //answer is not correct
            firstArrayColors.add("blue")
            decreaseTriesCount()

            // Convert VexFlow notes to note ids
            userAnswerData!!.firstArrayNotesIds = Utilities.convertVexFlowArrayToIntArray(userAnswerData!!.firstVexFlowArrayNotes!!)

            userAnswerData!!.isUserAnswerCorrect = false
            userAnswerData!!.isUserAnswerPartialCorrect = false
            userAnswerData!!.firstArrayColors = firstArrayColors
        } else {

            firstArrayColors.add("green")
            userAnswerData!!.firstArrayNotesIds = Utilities.convertVexFlowArrayToIntArray(userAnswerData!!.firstVexFlowArrayNotes!!)
            userAnswerData!!.firstArrayColors = firstArrayColors
            val userAnswerDataFirstVexFlowArrayNotesSize = userAnswerData!!.firstVexFlowArrayNotes!!.size
            val expectedFirstVexFlowArrayNotesSize = expectedAnswerData!!.firstVexFlowArrayNotes!!.size

            // Equal sizes mean the last position was just answered correctly.
            if (userAnswerDataFirstVexFlowArrayNotesSize == expectedFirstVexFlowArrayNotesSize) {     //all notes were entered
                userAnswerData!!.isUserAnswerCorrect = true
                userAnswerData!!.isUserAnswerPartialCorrect = false
                // Finishing the sequence calls decreaseTriesCount, as a wrong entry does, but a
                // correct earlier entry does not.
                decreaseTriesCount()
            } else {    //not every note entered
                userAnswerData!!.isUserAnswerPartialCorrect = true
            }
        }
        userAnswerDataPublisher.publish(userAnswerData!!)
    }

    private fun isAnswerCorrect(answerIds: ArrayList<Int?>): Boolean {
        // The list allows null entries, and a null last entry always counts as wrong.
        val lastPosition = answerIds[answerIds.size - 1]
        val expectedAnswers = expectedAnswerData!!
        val firstVexFlowArrayNotes = expectedAnswers.firstVexFlowArrayNotes!!

        // Only the first string of the expected group at that position is compared.
        val lastExpectedAnswer = firstVexFlowArrayNotes[answerIds.size - 1][0]
        val lastExpectedAnswerId = Utilities.getID(lastExpectedAnswer, true)

        return lastPosition != null && lastPosition == lastExpectedAnswerId
    }

    override fun beforeExpectedAnswerDataGenerated() {
        // The clef has to advance before currentClef is read, so the octave limits match the new
        // clef.
        ClefSelectorDialog.setNextClef()

        val clefName = ClefSelectorDialog.currentClef
        exerciseConfiguration.lowestOctave = ClefSelectorDialog.getMinClefOctave(clefName)
        exerciseConfiguration.highestOctave = ClefSelectorDialog.getMaxClefOctave(clefName)
    }
}
