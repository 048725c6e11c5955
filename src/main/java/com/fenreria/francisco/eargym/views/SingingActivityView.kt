/*
 * Runs a singing exercise screen that repurposes its two playback buttons. The backup button,
 * shown with the question drawable, calls the view model's repeat. The repeat button, shown with
 * the play drawable, plays the first note of the ids saved at the PRIMARY location. User answers
 * go to the view model.
 */
package com.fenreria.francisco.eargym.views

import android.os.Bundle
import app.callbacks.ActivityAnswerCallback
import app.callbacks.UserAnswerSelectionListener
import com.fenreria.francisco.eargym.AppConstants.Companion.NotesIdsSaveLocation
import com.fenreria.francisco.eargym.R

class SingingActivityView: BaseDefaultActivityView(),
        ActivityAnswerCallback, UserAnswerSelectionListener {

    override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)
        setContentView(R.layout.activity_default_view)
        initializeViews()
        createFragment(savedInstanceBundle)

        // Player states only reach the base handler; backup visibility is not changed here.
        activityViewModel.audioPlayerState.observe(this) { soundPlayerState ->
            handleAudioPlayerState(soundPlayerState!!)
        }
        playBackup?.background = getDrawable(R.drawable.question)
        repeat?.background = getDrawable(R.drawable.play)

        // -- Play Backup button click handling --
        playBackup?.setOnClickListener {
            activityViewModel.onRepeatCalled()
        }

        // -- Replay button click handling --
        repeat?.setOnClickListener {
            activityViewModel.playFirstNoteFromSavedIds(NotesIdsSaveLocation.PRIMARY)
        }
    }

    override fun onUserSelectedAnswer(answer: String) {
        activityViewModel.onUserSelectedAnswer(answer)
    }
}
