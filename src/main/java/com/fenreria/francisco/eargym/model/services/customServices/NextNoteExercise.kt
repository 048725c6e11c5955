/*
 * Checks a melody that is answered one note at a time: each submission holds every note entered so
 * far, and only the last one is judged against the expected note at the same position. Earlier
 * notes are rebuilt from the expected melody and coloured green, the new note is coloured green or
 * red, and the result is published. A wrong note or the completed melody uses up a try, while a
 * correct but unfinished melody is flagged as partial.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import answers.Answer
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import app.exercise.GeneratedData

class NextNoteExercise : BaseActivityService() {
    override fun verifyUserAnswerInternal(answer: Answer<Any>) {
        val answerVexFlowStrings = answer.value as ArrayList<String>
        userAnswerData = GeneratedData()
        val melodicVexFlowNotes = Utilities.convertToMelodicArray(expectedAnswerData!!.firstVexFlowArrayNotes!!)
        // We only display the previous notes
        userAnswerData!!.firstVexFlowArrayNotes = ArrayList(melodicVexFlowNotes.subList(0, answerVexFlowStrings.size - 1))
        // Must follow the line above, because it counts the notes just copied into the user data.
        val colors = getPreviousNotesColors()
        userAnswerData!!.expectedAnswer = expectedAnswerData!!.name
        userAnswerData!!.firstType = expectedAnswerData!!.firstType
        val noteId = Utilities.getID(answerVexFlowStrings[answerVexFlowStrings.size - 1], true)
        AppLog.debug("Note id: <$noteId>")
        if (!isAnswerCorrect(noteId, answerVexFlowStrings)) {
            // Wrong answer
            colors.add("red")
            decreaseTriesCount()
            userAnswerData!!.triesRemaining = triesCounter
            // The wrong note is added as its own single-note group so that it can be shown in red.
            userAnswerData!!.firstVexFlowArrayNotes!!.add(arrayListOf(Utilities.convertIntVexFlow(noteId)))
            userAnswerData!!.firstArrayNotesIds = Utilities.convertVexFlowArrayToIntArray(userAnswerData!!.firstVexFlowArrayNotes!!)
            userAnswerData!!.isUserAnswerCorrect = false
            userAnswerData!!.isUserAnswerPartialCorrect = false
            userAnswerData!!.firstArrayColors = colors
        } else {
            colors.add("green")
            userAnswerData!!.firstVexFlowArrayNotes!!.add(melodicVexFlowNotes[answerVexFlowStrings.size - 1])
            userAnswerData!!.firstArrayNotesIds = Utilities.convertVexFlowArrayToIntArray(userAnswerData!!.firstVexFlowArrayNotes!!)
            userAnswerData!!.firstArrayColors = colors
            AppLog.debug("User answer <${userAnswerData!!.firstVexFlowArrayNotes}> " +
                         "expected answer <$answerVexFlowStrings>")
            /* Compare last user note */
            /* Can be final or partial answer */
            if (expectedAnswerData!!.firstVexFlowArrayNotes!![0].size == answerVexFlowStrings.size) {
                userAnswerData!!.isUserAnswerCorrect = true
                userAnswerData!!.isUserAnswerPartialCorrect = false
                decreaseTriesCount()
            } else {
                userAnswerData!!.isUserAnswerPartialCorrect = true
            }
            userAnswerData!!.triesRemaining = triesCounter
        }
        userAnswerDataPublisher.publish(userAnswerData!!)
    }

    private fun getPreviousNotesColors(): ArrayList<String> {
        val colors: ArrayList<String> = ArrayList()
        for (e in userAnswerData!!.firstVexFlowArrayNotes!!) {
            colors.add("green")
        }
        return colors
    }

    private fun isAnswerCorrect(noteId : Int, answerVexFlowStrings : ArrayList<String>) : Boolean {
        return noteId == Utilities.getID(expectedAnswerData!!.firstVexFlowArrayNotes!![0][answerVexFlowStrings.size - 1], true)
    }
}
