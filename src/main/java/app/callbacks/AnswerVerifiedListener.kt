/*
 * Single callback reporting whether a checked answer was correct.
 */
package app.callbacks

interface AnswerVerifiedListener {
    fun answerVerified(correct: Boolean)
}
