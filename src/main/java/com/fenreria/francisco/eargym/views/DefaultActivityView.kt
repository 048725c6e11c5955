/*
 * Hosts a standard exercise screen and adapts it to the current activity id: it opens the clef,
 * rhythm or transposing-instrument menus the catalog calls for, switches on competition mode, and
 * hides or reveals the repeat and backup-play buttons. Answers the user picks and competition
 * start requests are forwarded to the shared view model. For competitions it also runs the Google
 * sign-in path. onActivityResult hands the sign-in intent to handleSignInResult, which passes the
 * account to FirebaseManager. The outcome comes back through authenticationSuccessful or
 * authenticationFailed, and dataLoaded then shows the scores.
 */
package com.fenreria.francisco.eargym.views

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.gms.common.api.ApiException
import app.callbacks.ActivityAnswerCallback
import app.callbacks.CompetitionAuthListener
import app.callbacks.StartRequestListener
import app.callbacks.UserAnswerSelectionListener
import com.fenreria.francisco.eargym.AppConstants.Companion.NotesIdsSaveLocation
import com.fenreria.francisco.eargym.AppConstants.Companion.SoundPlayerState
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.dialogs.ClefSelectorDialog
import com.fenreria.francisco.eargym.dialogs.RhythmMenuDialog
import com.fenreria.francisco.eargym.dialogs.TransposingInstrumentDialog
import com.fenreria.francisco.eargym.model.apis.CompetitionManager
import com.fenreria.francisco.eargym.model.database.firebase.CompetitionScore
import com.fenreria.francisco.eargym.model.database.firebase.FirebaseManager
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.views.dialogsViews.ScoresDialog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import app.exercise.ActivityCatalog
import java.util.ArrayList
import com.google.android.gms.tasks.Task

class DefaultActivityView : BaseDefaultActivityView(),
        ActivityAnswerCallback, UserAnswerSelectionListener,
        StartRequestListener,
        CompetitionAuthListener {

    override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)
        setContentView(R.layout.activity_default_view)
        initializeViews()
        createFragment(savedInstanceBundle)

        // ------------------------------------ Rendering the Options depending on activity ------------------------------------
        if (ActivityCatalog.isClefActivity(activityId) && !ActivityCatalog.isCompetitionActivity(activityId)) {
            ClefSelectorDialog.showClefsMenu(activityId, this)
        }
        if (ActivityCatalog.isRhythmActivity(activityId)) {
            RhythmMenuDialog.showRhythmMenu(activityId, this, supportFragmentManager)
        }
        // Repeat is enabled before the competition starts, and the activity passes itself for both
        // callback arguments, since it implements the listener interfaces.
        if (ActivityCatalog.isCompetitionActivity(activityId)) {
            repeat?.isEnabled = true
            CompetitionManager.activityStarted(activityId, this, this)
        }
        if (ActivityCatalog.hasInstrumentsMenu(activityId)) {
            TransposingInstrumentDialog.showDialog(activityId, this)
        }

        // ------------------------------------ Events handling ------------------------------------
        activityViewModel.audioPlayerState.observe(this) { soundPlayerState ->
            handleAudioPlayerState(soundPlayerState!!)
            // The backup-play button is only revealed here, and only when the player asks to save
            // note ids to the BACKUP location outside a competition.
            if (soundPlayerState.soundPlayerStateRequest == SoundPlayerState.STATE_SAVE_IDS &&
                    soundPlayerState.notesIdsSaveLocation == NotesIdsSaveLocation.BACKUP &&
                !ActivityCatalog.isCompetitionActivity(activityId)
            ) {
                playBackup?.visibility = View.VISIBLE
            }
        }

        // && binds tighter than ||, so repeat is hidden for reading activities and for any
        // activity with neither sound nor rhythm sound; a non-reading activity with only rhythm
        // sound keeps it visible.
        if (ActivityCatalog.isReadingActivity(activityId)
            || !ActivityCatalog.hasSound(activityId) && !ActivityCatalog.hasRhythmSound(activityId)
        ) {
            repeat?.visibility = View.INVISIBLE
        }
    }

    override fun onUserSelectedAnswer(answer: String) {
        activityViewModel.onUserSelectedAnswer(answer)
    }

    /**
     * The rules argument is not used here; the start request is simply forwarded to the view
     * model.
     */
    override fun startRequested(competitionRules: CompetitionManager.CompetitionRules) {
        AppLog.debug("Competition start requested")
        activityViewModel.competitionStartRequested()
    }

    /**
     * getResult rethrows a failed sign-in as ApiException, which is only logged, so a failure
     * stops here without reaching authenticationFailed.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        AppLog.debug("Handling sign in result <$completedTask>")
        try {
            val account = completedTask.getResult(ApiException::class.java)
            if (account != null) {
                FirebaseManager.firebaseAuthWithGoogle(this, account,
                    FirebaseAuth.getInstance(), this)
            }
        } catch (e: ApiException) {
            AppLog.debug("signInResult:failed code=" + e.statusCode)
        }
    }

    override fun authenticationFailed() {
        AppLog.debug("FireBase auth. failed")
    }

    /**
     * After Firebase sign-in, the competition dialog is closed and the activity is added to the
     * ranking under its competition id.
     */
    override fun authenticationSuccessful() {
        AppLog.debug("FireBase auth. successful")
        CompetitionManager.closeDialog()
        FirebaseManager.addToRanking(this, activityId, CompetitionManager.getCompetitionId(activityId), true)
    }

    /**
     * Shows the received scores; pressing the dialog's positive button leaves the exercise through
     * onBackPressed.
     */
    override fun dataLoaded(competitionId: String, data: ArrayList<CompetitionScore>) {
        AppLog.debug("Got <${data.size}> entries for competition <$competitionId>")
        ScoresDialog.newInstance(data)
            .showDialog(supportFragmentManager)
            .addPositiveButtonClickBehavior {
                onBackPressed()
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLog.debug("Received activity result <$requestCode>")
        // RC_SIGN_IN is handled as the Google sign-in result. Any other code only reaches
        // super.
        when (requestCode) {
            // Google sign-in request
            AppConstants.RC_SIGN_IN -> {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }
        }
    }
}
