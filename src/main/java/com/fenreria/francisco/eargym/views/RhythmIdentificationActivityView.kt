/*
 * Runs a rhythm identification exercise that always opens the rhythm menu on creation and forwards
 * user answers to the view model. Button presses are refused while RhythmPlayer is still playing.
 */
package com.fenreria.francisco.eargym.views

import android.os.Bundle
import app.callbacks.ActivityAnswerCallback
import app.callbacks.UserAnswerSelectionListener
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.audio.RhythmPlayer
import com.fenreria.francisco.eargym.dialogs.RhythmMenuDialog
import com.fenreria.francisco.eargym.utils.AppLog

class RhythmIdentificationActivityView : BaseDefaultActivityView(),
        ActivityAnswerCallback, UserAnswerSelectionListener {

    /**
     * Returns the inverse of RhythmPlayer.isPlayerActive, so presses are allowed only when nothing
     * is playing.
     */
    override fun isButtonPressAllowed() : Boolean {
        AppLog.debug("Button press allowed? -> <${!RhythmPlayer.isPlayerActive}>")
        return !RhythmPlayer.isPlayerActive
    }

    override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)
        setContentView(R.layout.activity_default_view)
        initializeViews()
        createFragment(savedInstanceBundle)

        RhythmMenuDialog.showRhythmMenu(activityId, this, supportFragmentManager)

        // Player states only go to the base handler; no extra buttons are revealed.
        activityViewModel.audioPlayerState.observe(this) { soundPlayerState ->
            handleAudioPlayerState(soundPlayerState!!)
        }
    }

    override fun onUserSelectedAnswer(answer: String) {
        activityViewModel.onUserSelectedAnswer(answer)
    }
}
