/*
 * Firebase value listener that merges a player's current score with the copy stored under their
 * email key, keeping the higher points. It saves that value to default shared preferences under
 * the activity's key, writes the score back through FirebaseManager.saveCompetitionData, and, when
 * showRanking is set, asks for the competition ranking. The activity must implement
 * CompetitionAuthListener for that last step.
 */
package com.fenreria.francisco.eargym.model.database.firebase

import android.app.Activity
import androidx.preference.PreferenceManager
import com.fenreria.francisco.eargym.Global
import app.callbacks.CompetitionAuthListener
import com.fenreria.francisco.eargym.model.apis.CompetitionManager
import com.fenreria.francisco.eargym.utils.AppLog
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class ScoreSyncListener (private val score:CompetitionScore, private val activityId:Int,
                         private val usersReference:DatabaseReference,
                         private val showRanking: Boolean, private val activity: Activity): ValueEventListener {
    /**
     * A cancelled read is ignored, so neither the local nor the remote score is saved.
     */
    override fun onCancelled(databaseError: DatabaseError) {

    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(Global.appContext)
        val editor = preferences.edit()
        if (dataSnapshot.child(score.email).exists()) {
            AppLog.debug("Found entry on database")
            // The !! throws if the stored entry cannot be mapped to CompetitionScore.
            val value = dataSnapshot.child(score.email).getValue(CompetitionScore::class.java)!!
            //Keep the higher of the stored and the current score
            if (score.points < value.points) {
                score.points = value.points
            }
        }
        // The local copy is written before the remote save and holds the merged maximum.
        editor.putInt(CompetitionManager.getSharedPrefsId(activityId), score.points)
        editor.apply()

        FirebaseManager.saveCompetitionData(usersReference, score)
        if (showRanking) {

            // This cast throws ClassCastException if the activity does not implement
            // CompetitionAuthListener.
            FirebaseManager.getRanking(CompetitionManager.getCompetitionId(activityId), activity as CompetitionAuthListener)

        }
    }
}
