/*
 * Checks a note-entry answer against expectedAnswerData. verifyUserAnswerInternal wraps the user's
 * note arrays in a fresh GeneratedData and copies direction, type, expected notes and expected
 * name across from the expected data. It then records correctness, uses up one try, attaches a
 * color per note and publishes the result. Overall correctness compares the whole arrays with
 * Utilities.equalsIndexes, while each color compares only the first entry of each note.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import answers.Answer
import app.exercise.GeneratedData
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import com.fenreria.francisco.eargym.utils.Utilities

class NotesExerciseService : BaseActivityService() {


    /**
     * Builds one color per user note, green when the note's first entry matches the expected
     * note's first entry under Utilities.equalsIndex and red otherwise.
     */
    private fun getNotesColors() : java.util.ArrayList<String> {
        val notesColors = ArrayList<String>()
        // The loop is driven by the user's note count, so an expected array with fewer notes
        // throws an index error, and extra expected notes get no color.
        for (index in 0 until userAnswerData!!.firstVexFlowArrayNotes!!.size) {
            val noteAccidentalUser = userAnswerData!!.firstVexFlowArrayNotes!![index][0]
            val noteAccidentalExpected = expectedAnswerData!!.firstVexFlowArrayNotes!![index][0]
            if (Utilities.equalsIndex(noteAccidentalUser, noteAccidentalExpected)) {
                notesColors.add("green")
            }
            else {
                notesColors.add("red")
            }
        }
        return notesColors
    }

    private fun isAnswerCorrect(notes : ArrayList<ArrayList<String>>) : Boolean{
        return Utilities.equalsIndexes(notes,expectedAnswerData!!.firstVexFlowArrayNotes!!)
    }

    override fun verifyUserAnswerInternal(answer: Answer<Any>) {
        //get the user answer
        val userAnswer = answer.value as ArrayList<ArrayList<String>>
        userAnswerData = GeneratedData()
        userAnswerData!!.firstVexFlowArrayNotes = userAnswer
        userAnswerData!!.firstDirection = expectedAnswerData!!.firstDirection
        userAnswerData!!.firstType = expectedAnswerData!!.firstType
        userAnswerData!!.name = Utilities.getNameFromArray(userAnswer)
        userAnswerData!!.secondVexFlowArrayNotes = expectedAnswerData!!.firstVexFlowArrayNotes
        userAnswerData!!.expectedAnswer = expectedAnswerData!!.name
        //calculate data
        userAnswerData!!.isUserAnswerCorrect = isAnswerCorrect(userAnswer)
        decreaseTriesCount()
        // This must come after the user notes are stored, because getNotesColors reads them from
        // userAnswerData.
        val notesColor = getNotesColors()
        userAnswerData!!.firstArrayColors = notesColor
        userAnswerDataPublisher.publish(userAnswerData!!)
    }

}
