/*
 * Grades a note sequence one note per call. Each Answer holds the IDs of every note entered so
 * far, but only the last ID is checked, against the expected note at the same position. Earlier
 * notes are copied from the expected data and coloured green. The new note is then added in green
 * or, if wrong, as the user's own note in red. A new GeneratedData carrying tries left and full or
 * partial correctness is published.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import answers.Answer
import app.exercise.GeneratedData
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import com.fenreria.francisco.eargym.utils.Utilities

/**
 * Checks answers given note by note against the expected note sequence.
 */
open class NoteSequenceAnswerService : BaseActivityService() {

    /**
     * Gives one "green" per note already in userAnswerData, so it must run after the expected
     * prefix is copied there.
     */
    private fun getPreviousNotesColors(): ArrayList<String> {
        val resultColors = ArrayList<String>()
        for (currentUserVexFlowNoteChord in userAnswerData!!.firstVexFlowArrayNotes!!) {
            resultColors.add("green")
        }
        return resultColors
    }

    /**
     * Compares the last ID with the first note of the expected chord at that index. For example,
     * three IDs check index 2, and an empty list throws.
     */
    private fun isAnswerCorrect(answerIds: ArrayList<Int>): Boolean {
        return answerIds[answerIds.size-1] ==
                Utilities.getID(expectedAnswerData!!.firstVexFlowArrayNotes!![answerIds.size-1][0], true)
    }

    override fun verifyUserAnswerInternal(answer: Answer<Any>) {
        val answerIds = answer.value as ArrayList<Int>
        this.userAnswerData = GeneratedData()
        // With 3 IDs, subList(0, 2) keeps expected indices 0 and 1, which are treated as already
        // correct.
        this.userAnswerData!!.firstVexFlowArrayNotes = ArrayList(expectedAnswerData!!.firstVexFlowArrayNotes!!.subList(0, answerIds.size-1))
        val resultColors = this.getPreviousNotesColors()
        userAnswerData!!.expectedAnswer = expectedAnswerData!!.name
        userAnswerData!!.firstType = expectedAnswerData!!.firstType
        if (!this.isAnswerCorrect(answerIds)) {
            resultColors.add("red")
            decreaseTriesCount()
            userAnswerData!!.triesRemaining = triesCounter
            userAnswerData!!.firstVexFlowArrayNotes!!.add(arrayListOf(Utilities.convertIntVexFlow(answerIds[answerIds.size-1])))
            userAnswerData!!.firstArrayNotesIds = Utilities.convertVexFlowArrayToIntArray(userAnswerData!!.firstVexFlowArrayNotes!!)
            userAnswerData!!.isUserAnswerCorrect = false
            userAnswerData!!.isUserAnswerPartialCorrect = false
            userAnswerData!!.firstArrayColors = resultColors
            // The full expected sequence is shown as the second array only after the last try is
            // used.
            if (userAnswerData!!.triesRemaining == 0) {
                userAnswerData!!.secondVexFlowArrayNotes = expectedAnswerData!!.firstVexFlowArrayNotes
            }
        } else { //answer was correct
            resultColors.add("green")
            userAnswerData!!.secondVexFlowArrayNotes = expectedAnswerData!!.firstVexFlowArrayNotes
            userAnswerData!!.firstVexFlowArrayNotes!!.add(expectedAnswerData!!.firstVexFlowArrayNotes!![answerIds.size-1])
            userAnswerData!!.firstArrayNotesIds = Utilities.convertVexFlowArrayToIntArray(userAnswerData!!.firstVexFlowArrayNotes!!)
            userAnswerData!!.firstArrayColors = resultColors
            // The answer counts as complete when the note count and the first chord's size match
            // the expected ones. Otherwise it is partial, and no try is spent.
            if (userAnswerData!!.firstVexFlowArrayNotes!!.size == expectedAnswerData!!.firstVexFlowArrayNotes!!.size &&
                    userAnswerData!!.firstVexFlowArrayNotes!![0].size == expectedAnswerData!!.firstVexFlowArrayNotes!![0].size) {
                userAnswerData!!.isUserAnswerCorrect = true
                userAnswerData!!.isUserAnswerPartialCorrect = false
                decreaseTriesCount()
            } else {
                userAnswerData!!.isUserAnswerPartialCorrect = true
            }
            userAnswerData!!.triesRemaining = triesCounter
        }
        userAnswerDataPublisher.publish(this.userAnswerData!!)
    }

}
