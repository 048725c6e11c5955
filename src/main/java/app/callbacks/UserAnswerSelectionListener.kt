/*
 * Callback passing the answer string the user selected.
 */
package app.callbacks

interface UserAnswerSelectionListener {
    fun onUserSelectedAnswer(selectedAnswer: String)
}
