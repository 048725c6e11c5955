/*
 * Runs a harmony exercise screen on the shared base setup, without the menus or competition
 * handling of the default view. Audio player states go to handleAudioPlayerState. The backup-play
 * button appears whenever a state asks to save note ids to the BACKUP location, and user answers
 * go straight to the view model.
 */
package com.fenreria.francisco.eargym.views

import android.os.Bundle
import android.view.View
import app.callbacks.ActivityAnswerCallback
import app.callbacks.UserAnswerSelectionListener
import com.fenreria.francisco.eargym.AppConstants.Companion.NotesIdsSaveLocation
import com.fenreria.francisco.eargym.AppConstants.Companion.SoundPlayerState
import com.fenreria.francisco.eargym.R
import app.exercise.ActivityCatalog

class DefaultHarmonyActivityView : BaseDefaultActivityView(),
        ActivityAnswerCallback, UserAnswerSelectionListener {

    override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)
        setContentView(R.layout.activity_default_view)
        initializeViews()
        createFragment(savedInstanceBundle)

        activityViewModel.audioPlayerState.observe(this) { soundPlayerState ->
            handleAudioPlayerState(soundPlayerState!!)
            if (soundPlayerState.soundPlayerStateRequest == SoundPlayerState.STATE_SAVE_IDS
                && soundPlayerState.notesIdsSaveLocation == NotesIdsSaveLocation.BACKUP) {
                playBackup?.visibility = View.VISIBLE
            }
        }
        // Only reading activities lose the repeat button here; sound availability is not checked.
        if (ActivityCatalog.isReadingActivity(activityId)) {
            repeat?.visibility = View.INVISIBLE
        }
    }

    override fun onUserSelectedAnswer(answer: String) {
        activityViewModel.onUserSelectedAnswer(answer)
    }
}
