/*
 * Presenter with LiveData button visibility, create/destroy hooks and answer intake by ID.
 */
package app.callbacks

interface AnswerPresenter {

    val buttonsVisibility: androidx.lifecycle.LiveData<Boolean>

    //ANDROID LIFECYCLE
    fun onCreate()
    fun onDestroy()

    //API
    fun userAnswerReceived(answerID: Int)
}
