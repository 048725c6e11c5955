/*
 * Shows the list of competition rankings and, on request, the scores of one competition, asking
 * for Google sign-in first when no login is stored in default preferences. The RecyclerView
 * adapter reports a tapped competition to competitionSelected, which asks RankingViewModel for its
 * data. The view model answers through competitionData, which opens a ScoresDialog, or through
 * dataLoadingFailedPublisher. Sign-in runs from the dialog through onActivityResult and
 * handleSignInResult to FirebaseManager, and a successful authentication dismisses the dialog and
 * loads the ranking data.
 */
package com.fenreria.francisco.eargym.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.ApiException
import app.callbacks.CompetitionAuthListener
import app.callbacks.CompetitionSelectionListener
import com.fenreria.francisco.eargym.BaseActivity
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.adapters.RankingAdapter
import com.fenreria.francisco.eargym.dialogs.GoogleSignInDialog
import com.fenreria.francisco.eargym.model.database.firebase.CompetitionScore
import com.fenreria.francisco.eargym.model.database.firebase.FirebaseManager
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.viewmodels.RankingViewModel
import com.fenreria.francisco.eargym.views.dialogsViews.ScoresDialog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import androidx.preference.PreferenceManager
import java.util.ArrayList
import com.google.android.gms.tasks.Task

class RankingActivityView: BaseActivity(), CompetitionAuthListener, CompetitionSelectionListener {

    private lateinit var activityViewModel: RankingViewModel
    /**
     * Assigned only when the sign-in dialog is shown, so the lifecycle handlers check
     * isInitialized before touching it.
     */
    lateinit var dialog: Dialog
    /**
     * Read before the delayed finish is scheduled; while it is true, a load failure schedules no
     * finish.
     */
    var finishing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking)
        activityViewModel = ViewModelProvider(this).get(RankingViewModel::class.java)

        // -- Without a stored login, ask the user to sign in first --
        val login = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hasLogin",
            false)
        // Without the stored "hasLogin" flag (false when absent), data loading waits for sign-in;
        // otherwise it starts at once.
        if (!login) {
            val message = resources.getString(R.string.sign_in_to_view)
            dialog = GoogleSignInDialog(this).showDialog(message, this)
        } else {
            activityViewModel.getRankingDataFirebase()
        }

        // -- Set up RecyclerView with custom adapter  --
        val rv = findViewById<RecyclerView>(R.id.my_recycler_view)
        rv.setHasFixedSize(true)
        // use a linear layout manager
        rv.layoutManager = LinearLayoutManager(this)
        // specify an adapter
        val values = arrayOf(getString(R.string.overall),
                getString(R.string.challenges_title_1),
                getString(R.string.competition2_title),
                getString(R.string.competition3_title))
        val list = arrayListOf(*values)
        // The adapter is given this activity, which implements CompetitionSelectionListener.
        val mAdapter = RankingAdapter(list, this)
        rv.adapter = mAdapter

        // -- Listeners of data changes --
        activityViewModel.competitionData.observe(this) { competitionData ->
            AppLog.debug("Got <${competitionData.second.size}> entries for competition <${competitionData.first}")
            // The pair carries the competition id first and its score list second; only the list
            // is shown.
            ScoresDialog.newInstance(competitionData.second)
                .showDialog(supportFragmentManager)
        }

        // -- DB data loading failed --
        activityViewModel.dataLoadingFailedPublisher.observe(this) { dataLoadingFailed ->
            AppLog.debug("Loading data failed? <${dataLoadingFailed}")

            // Dismiss the dialog used to show the Google Sign-In UI
            if (this::dialog.isInitialized) {
                // Any reported load result, failed or not, closes a sign-in dialog that is still
                // showing.
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
            if (dataLoadingFailed) {
                if (! finishing) {
                    runOnUiThread{
                        // Handler() with no argument uses the current thread's Looper, so it is
                        // created inside runOnUiThread; after 900 ms the activity leaves through
                        // onBackPressed.
                        Handler().postDelayed({
                            AppLog.debug("No DB data available. Will finish activity")
                            onBackPressed()
                        }, 900)
                    }
                }
            }
        }
    }

    /**
     * Reached from the adapter when a competition row is picked; the result arrives later through
     * competitionData.
     */
    override fun competitionSelected(competitionId: String) {
        activityViewModel.requestCompetitionData(competitionId)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismiss the dialog used to show the Google Sign-In UI
        if (this::dialog.isInitialized) {
            if (dialog.isShowing) {
                // Closes a sign-in dialog that is still showing so it does not outlive the
                // activity.
                dialog.cancel()
            }
        }
    }

    /**
     * Scores arrive here through the view model's competitionData instead, so this listener
     * callback does nothing.
     */
    override fun dataLoaded(competitionId: String, data: ArrayList<CompetitionScore>) {}

    /**
     * Dismisses the sign-in dialog and starts the same ranking load that onCreate runs when a
     * login is already stored.
     */
    override fun authenticationSuccessful() {
        AppLog.debug("FireBase auth. successful")
        dialog.dismiss()
        activityViewModel.getRankingDataFirebase()
    }

    override fun authenticationFailed() {
        AppLog.debug("FireBase auth. failed")
    }

    /**
     * A failed sign-in throws ApiException from getResult and is only logged; a non-null account
     * is exchanged for a Firebase login that reports back to this activity's authentication
     * callbacks.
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLog.debug("Received activity result <$requestCode>")
        // RC_SIGN_IN is handled as the Google sign-in result. Other codes only reach super.
        when (requestCode) {
            // Google sign-in request
            AppConstants.RC_SIGN_IN -> {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }
        }
    }
}
