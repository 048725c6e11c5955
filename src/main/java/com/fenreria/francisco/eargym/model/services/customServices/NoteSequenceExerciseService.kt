/*
 * Checks a note-sequence answer given as VexFlow strings by comparing only the newest note with
 * the expected note at the same position, then publishes a GeneratedData result. Earlier positions
 * are copied from the expected answer and coloured green. The newest position is appended as the
 * user's note in red when wrong, or as the expected group in green when right. Tries are decreased
 * on a wrong note and on completing the sequence, and triesRemaining holds the counter after that.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import app.exercise.GeneratedData
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import answers.Answer

public class NoteSequenceExerciseService : BaseActivityService(){

    override fun verifyUserAnswerInternal(answer: Answer<Any>) {
        // Holds every note entered so far, and it must not be empty because its last index is read
        // below.
        val userNotesSequence = answer.value as ArrayList<String>
        userAnswerData = GeneratedData()

        // Keep previous notes
        val previousNotes = expectedAnswerData!!.firstVexFlowArrayNotes!!.subList(0, userNotesSequence.size - 1)
        userAnswerData!!.firstVexFlowArrayNotes = ArrayList<ArrayList<String>>(previousNotes)
        // Must run after firstVexFlowArrayNotes is set, because it counts those entries.
        val firstArrayColors = getPreviousNotesColors()
        userAnswerData!!.expectedAnswer = expectedAnswerData!!.name
        userAnswerData!!.firstType = expectedAnswerData!!.firstType

        val lastNote = userNotesSequence[userNotesSequence.size-1]
        // Both ids come from getID with the same flag, so the comparison is like for like.
        val lastNoteId = Utilities.getID(lastNote, true)

        val correct = isAnswerCorrect(lastNoteId, userNotesSequence)
        if (!correct) {
            //answer is not correct
            firstArrayColors.add("red")
            decreaseTriesCount()

            // include the last user answer and show it in red
            userAnswerData!!.triesRemaining = triesCounter
            // The wrong note is rebuilt from its id and wrapped as a one-element group, matching
            // the group shape of the other entries.
            val wrongNote = Utilities.convertIntVexFlow(lastNoteId)
            val userSelectedNote = arrayListOf(wrongNote)
            userAnswerData!!.firstVexFlowArrayNotes!!.add(userSelectedNote)

            userAnswerData!!.firstArrayNotesIds = Utilities.convertVexFlowArrayToIntArray(userAnswerData!!.firstVexFlowArrayNotes!!)

            userAnswerData!!.isUserAnswerCorrect = false
            userAnswerData!!.isUserAnswerPartialCorrect = false
            userAnswerData!!.firstArrayColors = firstArrayColors
        } else {
            firstArrayColors.add("green")
            // Expected answer contains the notes
            val expected = expectedAnswerData!!.firstVexFlowArrayNotes!!.get(userNotesSequence.size - 1)
            userAnswerData!!.firstVexFlowArrayNotes!!.add(expected)

            userAnswerData!!.firstArrayNotesIds = Utilities.convertVexFlowArrayToIntArray(userAnswerData!!.firstVexFlowArrayNotes!!)
            userAnswerData!!.firstArrayColors = firstArrayColors

            AppLog.debug("User answer <${userAnswerData!!.firstVexFlowArrayNotes}> " +
                    "expected answer <${expectedAnswerData!!.firstVexFlowArrayNotes}>")
            val userAnswerDataFirstVexFlowArrayNotesSize = userAnswerData!!.firstVexFlowArrayNotes!!.size
            val expectedFirstVexFlowArrayNotesSize = expectedAnswerData!!.firstVexFlowArrayNotes!!.size

            // A correct final position marks the answer fully correct and calls
            // decreaseTriesCount, while a correct earlier position only marks it partial.
            if (userAnswerDataFirstVexFlowArrayNotesSize == expectedFirstVexFlowArrayNotesSize
                && userAnswerData!!.firstVexFlowArrayNotes!![0].size == expectedAnswerData!!.firstVexFlowArrayNotes!![0].size) {     //all notes were entered
                userAnswerData!!.isUserAnswerCorrect = true
                userAnswerData!!.isUserAnswerPartialCorrect = false
                decreaseTriesCount()
            } else {    //not every note entered
                userAnswerData!!.isUserAnswerPartialCorrect = true
            }
            userAnswerData!!.triesRemaining = triesCounter
        }

        userAnswerDataPublisher.publish(userAnswerData!!)
    }

    //checks if the input is what was expected
    private fun isAnswerCorrect(noteId: Int, answerVexFlowStrings: ArrayList<String>): Boolean {

        val expectedAnswers = expectedAnswerData!!
        // Only the first string of the expected group at the newest index is compared.
        val lastExpectedAnswer = expectedAnswers.firstVexFlowArrayNotes!![answerVexFlowStrings.size - 1][0]
        val lastExpectedAnswerId = Utilities.getID(lastExpectedAnswer, true)

        return noteId == lastExpectedAnswerId
    }

    private fun getPreviousNotesColors(): ArrayList<String> {
        val colors  = ArrayList<String>()
        // Adds one green per note already in userAnswerData, so it returns an empty list when the
        // first note is entered.
        for (i in userAnswerData!!.firstVexFlowArrayNotes!!)
            colors.add("green")
        return colors
    }
}
