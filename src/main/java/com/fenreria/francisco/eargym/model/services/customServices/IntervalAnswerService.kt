/*
 * Grades a typed interval answer against the inversion stored for the expected interval name,
 * spending a try each time. It then records the given string, the expected string and the verdict
 * in a new GeneratedData and publishes it.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import answers.Answer
import app.exercise.GeneratedData
import app.exercise.MusicTheoryData
import com.fenreria.francisco.eargym.model.services.BaseActivityService

class IntervalAnswerService : BaseActivityService() {

    // The expected answer is the inversion of the expected interval
    private fun isAnswerCorrect(answerString: String): Boolean {
        val expected = MusicTheoryData.intervals[expectedAnswerData!!.name]!!.inversion
        return answerString == expected
    }

    /**
     * The cast fails if the answer value is not a String. The lookups throw if no expected data is
     * set or its name is missing from the interval table.
     */
    override fun verifyUserAnswerInternal(answer: Answer<Any>) {
        val answerString = answer.value as String
        this.userAnswerData = GeneratedData()
        this.decreaseTriesCount()
        this.userAnswerData!!.isUserAnswerCorrect = this.isAnswerCorrect(answerString)
        this.userAnswerData!!.name = answerString
        this.userAnswerData!!.expectedAnswer = MusicTheoryData.intervals[this.expectedAnswerData!!.name]!!.inversion
        userAnswerDataPublisher.publish(this.userAnswerData!!)
    }



}
