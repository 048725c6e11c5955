/*
 * Keeps competition scores in the Firebase Realtime Database and signs players in with Google.
 * firebaseAuthWithGoogle stores the player's name, dot-free email and a login flag in the default
 * shared preferences. addToRanking reads them back and, unless the current points are below the
 * local best for the activity, opens a name dialog whose confirm listener takes over the save.
 * addScore and getRanking each read a competition table once and hand the snapshot to
 * ScoreSyncListener or RankingLoadListener, and saveCompetitionData writes one player's entry
 * under the email key. Offline persistence is turned on once, when the object is first used.
 */
package com.fenreria.francisco.eargym.model.database.firebase

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.preference.PreferenceManager

import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import app.callbacks.CompetitionAuthListener
import com.fenreria.francisco.eargym.model.apis.CompetitionManager
import com.fenreria.francisco.eargym.utils.AppLog
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.SignInButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

object FirebaseManager {

    init { // So is just called once at initiate, not every time we call a function
        // Persistence has to be enabled before any other use of the database instance, so it runs
        // in the initializer on first access of this object.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true)
    }

    /**
     * ScoreSyncListener keeps the higher of the stored and current points, saves them locally and
     * remotely, then optionally shows the ranking.
     */
    fun addScore(activity: Activity, activityId:Int, firebaseTable:String, score: CompetitionScore, showRanking:Boolean){
        AppLog.debug("Will add score <" + score + "> to competition <" + firebaseTable + ">")
        val database = FirebaseDatabase.getInstance()
        // The node read here is the whole competition table, whose entries are children keyed by
        // email, as saveCompetitionData writes them.
        val usersReference = database.reference.child(firebaseTable)

        // A single-value listener reads the table once and then detaches, so later remote changes
        // do not call ScoreSyncListener again.
        usersReference.addListenerForSingleValueEvent(ScoreSyncListener(score, activityId, usersReference, showRanking, activity))

    }

    /**
     * Skips the dialog when the new points are below the best stored locally for this activity
     * (default 0). Equal points still open it.
     */
    private fun showSetNameDialog(activity: Activity, activityId:Int, user:CompetitionScore, firebaseTable:String, showRanking: Boolean){
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
        // Example: a stored best of 120 and 100 new points skips the dialog, while 120 or 130
        // points open it.
        if(user.points < sharedPref.getInt(CompetitionManager.getSharedPrefsId(activityId),0)){
            if (showRanking) {

                // The ranking is the one of activityId. The activity must implement
                // CompetitionAuthListener, or the cast throws ClassCastException.
                getRanking(CompetitionManager.getCompetitionId(activityId), activity as CompetitionAuthListener)

            }
            return
        }
        // Not cancelable, so it closes only through the confirm listener, once a name of at most
        // 16 characters is accepted.
        val dialog = Dialog(activity)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.google_connect_dialog)
        val input = dialog.findViewById<EditText>(R.id.editText)
        input.visibility = View.VISIBLE
        // Prefilled with the name addToRanking read from UserName; the player can edit it before
        // confirming.
        input.setText(user.name)

        //hiding sign in button
        val signInButton = dialog.findViewById<SignInButton>(R.id.sign_in_button)
        // INVISIBLE rather than GONE keeps the button's space, because the confirm text aligns its
        // bottom to it.
        signInButton.visibility = View.INVISIBLE

        //removing the title text
        val informationText = dialog.findViewById<TextView>(R.id.title)
        val parent: ViewGroup = informationText.parent as ViewGroup
        parent.removeView(informationText)


        //setting points values
        val pointsDialog = dialog.findViewById<TextView>(R.id.pointsDialog)
        pointsDialog.setTextColor(Color.BLUE)
        pointsDialog.text = Global.resources.getString(R.string.points,user.points)

        //configuring cancel should work as confirm button
        val cancelText = dialog.findViewById<TextView>(R.id.cancel)
        // The layout's cancel view is reused as the confirm button, placed bottom-right.
        cancelText.setText(R.string.confirm)
        cancelText.isEnabled = true
        val relativeParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        relativeParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.sign_in_button)
        // setMargins takes pixels, so these are 10 px, not dp.
        relativeParams.setMargins(0, 0, 10, 10)
        cancelText.layoutParams = relativeParams

        cancelText.setOnClickListener(NameDialogClickListener(input, activity, sharedPref, user, activityId, firebaseTable, showRanking, dialog))

        dialog.show()

    }

    /**
     * Needs both UserName and UserEmail, which are stored after Google sign-in. If either is
     * missing or empty, nothing is submitted and only a debug line is logged.
     */
    fun addToRanking(activity: Activity, activityId:Int, competitionId : String, showRanking: Boolean){
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
        // getString can return null here, which the isNullOrEmpty checks below treat like an empty
        // string.
        val name = sharedPref.getString("UserName", "")
        val email = sharedPref.getString("UserEmail","")
        if(!name.isNullOrEmpty() && !email.isNullOrEmpty()){
            // The score carries CompetitionManager.currentPoints, and competitionId is passed on
            // as the Firebase table name.
            showSetNameDialog(activity,activityId,
                CompetitionScore(name,
                    CompetitionManager.currentPoints, email),competitionId,showRanking)
        } else {
            AppLog.debug("Invalid data: Name <" + name + "> Email: <" + email + ">")
        }
    }

    fun firebaseAuthWithGoogle(activity: Activity, acct: GoogleSignInAccount, mAuth: FirebaseAuth,
                               listener: CompetitionAuthListener) {
        AppLog.debug("firebaseAuthWithGoogle: <"+ acct.id+">")
        // On success, name, email and hasLogin are stored before the listener is told, so its
        // callback can read them.
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        // Without an executor the completion listener runs on the main thread, so the Toast and
        // the listener calls below happen on the UI thread.
        mAuth.signInWithCredential(credential).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // Sign in success
                AppLog.debug("signInWithCredential:success")
                val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
                //Getting auth to get name and email
                val firebaseUser = mAuth.currentUser
                // After a successful sign-in the current user is assumed present; the !! throws
                // otherwise.
                val name = firebaseUser!!.displayName
                val editor = preferences.edit()
                editor.putString("UserName", name)
                editor.putString("UserEmail", firebaseUser.email?.replace(".", " "))
                // Global.userEmail gets the same dot-free form, so both copies match any key built
                // from them.
                Global.userEmail = firebaseUser.email?.replace(".", " ")

                editor.putBoolean("hasLogin",true)
                // apply updates the in-memory preferences at once and writes to disk later, so the
                // listener call below already sees the new values.
                editor.apply()

                listener.authenticationSuccessful() //Notify listener finished
            } else {
                // If sign in fails, display a message to the user.
                AppLog.debug("signInWithCredential:failure <" + task.exception + ">")
                Toast.makeText(activity, R.string.authentication_failed, Toast.LENGTH_SHORT).show()
                listener.authenticationFailed()
            }
        }
    }

    fun getRanking(firebaseTable:String, listener:CompetitionAuthListener){
        AppLog.debug("Will load data for competition <$firebaseTable>")
        // The new thread only registers the listener and then ends; Firebase delivers the snapshot
        // to RankingLoadListener on the main thread, not on this thread.
        Thread{
            // Each call gets a fresh list, which RankingLoadListener fills.
            val scores = ArrayList<CompetitionScore>()

            //Querying database
            val database = FirebaseDatabase.getInstance()
            database.reference.child(firebaseTable).addListenerForSingleValueEvent(
                RankingLoadListener(
                    scores,
                    listener,
                    firebaseTable
                )
            )

        }.start()
    }

    /**
     * Every entry lives under the player's email as key, so a later save for the same email
     * overwrites the earlier fields.
     */
    fun saveCompetitionData(usersReference: DatabaseReference, user: CompetitionScore){
        // These are four separate writes, so a reader may briefly see an entry with some fields
        // new and others old. user.email must already be free of dots, or building the path
        // throws.
        usersReference.child(user.email).child("email").setValue(user.email)
        usersReference.child(user.email).child("name").setValue(user.name)
        usersReference.child(user.email).child("points").setValue(user.points)
        usersReference.child(user.email).child("rank").setValue(user.rank)
    }
}
