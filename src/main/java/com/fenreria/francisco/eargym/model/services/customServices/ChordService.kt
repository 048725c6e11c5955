/*
 * Grades the notes a user builds for a chord exercise against the expected chord, converting the
 * user's notes to harmonic form both for the live preview and for grading.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import answers.Answer
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import com.fenreria.francisco.eargym.utils.Utilities
import app.exercise.GeneratedData

class ChordService : BaseActivityService() {

    /**
     * Publishes the notes as they are built, in harmonic form, without grading them or changing
     * the tries count.
     */
    override fun setUserConstructedData(notes: ArrayList<ArrayList<String>>) {
        val generatedData = GeneratedData()
        generatedData.firstVexFlowArrayNotes = Utilities.getTypeArray(notes, AppConstants.Companion.ChordType.HARMONIC)
        userConstructedData.publish(generatedData)
    }

    /**
     * Builds a fresh userAnswerData on each call, and expectedAnswerData must already be set or
     * the non-null assertions throw.
     */
    override fun verifyUserAnswerInternal(answer: Answer<Any>) {
        val userAnswer = answer.value as ArrayList<ArrayList<String>>
        userAnswerData = GeneratedData()
        //Select a type in the VexFlow notes
        val answerToShow =
            Utilities.getTypeArray(userAnswer, AppConstants.Companion.ChordType.HARMONIC)

        with(userAnswerData!!) {
            firstVexFlowArrayNotes = answerToShow
            // The second array holds the expected chord next to the user's; direction and type are
            // copied from the expected answer and are not derived from the user's notes.
            secondVexFlowArrayNotes = expectedAnswerData!!.firstVexFlowArrayNotes
            isUserAnswerCorrect = isAnswerCorrect(answerToShow)
            decreaseTriesCount()
            name = Utilities.getNameFromArray(answerToShow)

            firstDirection = expectedAnswerData!!.firstDirection
            firstType = expectedAnswerData!!.firstType

            expectedAnswer = expectedAnswerData!!.name
        }
        userAnswerDataPublisher.publish(userAnswerData!!)
    }


    private fun isAnswerCorrect(answerToShow: ArrayList<ArrayList<String>>): Boolean {
        return Utilities.equals(answerToShow, expectedAnswerData!!.firstVexFlowArrayNotes!!)
    }
}
