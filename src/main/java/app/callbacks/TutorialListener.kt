/*
 * Single callback signalling that the tutorial has finished.
 */
package app.callbacks

interface TutorialListener {
    fun tutorialFinished()

}
