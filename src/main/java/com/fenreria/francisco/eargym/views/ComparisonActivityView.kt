/*
 * Runs an exercise on activity_default_view using the base class's views, fragment and audio
 * handling, and passes user answers to the view model's onUserSelectedAnswer. Each audio state
 * goes to handleAudioPlayerState first, then may reveal the backup play control.
 */
package com.fenreria.francisco.eargym.views

import android.os.Bundle
import android.view.View
import app.callbacks.ActivityAnswerCallback
import app.callbacks.UserAnswerSelectionListener
import com.fenreria.francisco.eargym.AppConstants.Companion.NotesIdsSaveLocation
import com.fenreria.francisco.eargym.AppConstants.Companion.SoundPlayerState
import com.fenreria.francisco.eargym.R

class ComparisonActivityView : BaseDefaultActivityView(), ActivityAnswerCallback, UserAnswerSelectionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default_view)

        initializeViews()
        createFragment(savedInstanceState)

        activityViewModel.audioPlayerStateLiveData.observe(this, { audioDataState ->
            handleAudioPlayerState(audioDataState)

            // playBackup becomes visible once notes are saved to the BACKUP location, and nothing
            // here hides it again.
            if ((audioDataState.soundPlayerStateRequest == SoundPlayerState.STATE_SAVE_IDS) && (audioDataState.notesIdsSaveLocation == NotesIdsSaveLocation.BACKUP)) {
                playBackup?.visibility = View.VISIBLE
            }

        })
    }

    override fun onUserSelectedAnswer(answer: String) {
        activityViewModel.onUserSelectedAnswer(answer)
    }
}
