/*
 * Runs a question-based exercise screen on the shared base setup, with the repeat button always
 * hidden and every user answer forwarded to the view model.
 */
package com.fenreria.francisco.eargym.views

import android.os.Bundle
import android.view.View
import app.callbacks.ActivityAnswerCallback
import app.callbacks.UserAnswerSelectionListener
import com.fenreria.francisco.eargym.R

class QuestionsActivityView: BaseDefaultActivityView(),
        ActivityAnswerCallback, UserAnswerSelectionListener {

    override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)
        setContentView(R.layout.activity_default_view)
        initializeViews()
        createFragment(savedInstanceBundle)

        repeat?.visibility = View.INVISIBLE

        // Audio states are only passed to the base handler; no backup-play button is revealed
        // here.
        activityViewModel.audioPlayerState.observe(this) { soundPlayerState ->
            handleAudioPlayerState(soundPlayerState!!)
        }
    }

    override fun onUserSelectedAnswer(answer: String) {
        activityViewModel.onUserSelectedAnswer(answer)
    }
}
