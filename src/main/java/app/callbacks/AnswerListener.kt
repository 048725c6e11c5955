/*
 * Callback for answer verification results, waiting for a reset, and teardown.
 */
package app.callbacks

interface AnswerListener {
    fun answerVerified(isVerified: Boolean)
    fun listenForReset()
    fun onDestroy()
}
