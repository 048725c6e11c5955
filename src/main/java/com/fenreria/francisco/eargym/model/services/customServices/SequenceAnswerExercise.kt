/*
 * Judges a whole sequence answer at once: the user's note groups are compared with the expected
 * ones, the expected notes are stored alongside them for display, and each submission uses one try
 * before the result is published.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import answers.Answer
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import com.fenreria.francisco.eargym.utils.Utilities
import app.exercise.GeneratedData

class SequenceAnswerExercise : BaseActivityService() {
    override fun verifyUserAnswerInternal(answer: Answer<Any>) {
        val ans = answer.value as ArrayList<ArrayList<String>>
        userAnswerData = GeneratedData()
        userAnswerData!!.firstVexFlowArrayNotes = ans
        userAnswerData!!.firstDirection = expectedAnswerData!!.firstDirection
        userAnswerData!!.firstType = expectedAnswerData!!.firstType
        userAnswerData!!.name = Utilities.getNameFromArray(ans)
        // The second array carries the expected notes so that both can be shown together.
        userAnswerData!!.secondVexFlowArrayNotes = expectedAnswerData!!.firstVexFlowArrayNotes
        userAnswerData!!.expectedAnswer = expectedAnswerData!!.name
        userAnswerData!!.isUserAnswerCorrect = isAnswerCorrect(ans)
        decreaseTriesCount()
        val colors = getPreviousNotesColors()
        setLastNoteColor(colors)
        userAnswerData!!.firstArrayColors = colors
        userAnswerDataPublisher.publish(userAnswerData!!)
    }

    private fun getPreviousNotesColors(): ArrayList<String> {
        val colors: ArrayList<String> = ArrayList()
        // All but the last note are green; an empty answer gives no entries here.
        for (i in 0 until userAnswerData!!.firstVexFlowArrayNotes!!.size - 1) {
            colors.add("green")
        }
        return colors
    }

    private fun isAnswerCorrect(notes: ArrayList<ArrayList<String>>): Boolean {
        return Utilities.equals(notes, expectedAnswerData!!.firstVexFlowArrayNotes!!)
    }

    private fun setLastNoteColor(colors: ArrayList<String>) {
        // Only the last colour reflects the overall result, so a wrong sequence still shows its
        // earlier notes in green.
        colors.add(if (userAnswerData!!.isUserAnswerCorrect) "green" else "red")
    }
}
