/*
 * Firebase value listener that rebuilds the caller's score list from every child of a snapshot. It
 * skips entries missing a string email, a Long points value or a string name, sorts by descending
 * points, numbers ranks from 1, and passes the list with its competition id to the
 * CompetitionAuthListener.
 */
package com.fenreria.francisco.eargym.model.database.firebase

import app.callbacks.CompetitionAuthListener
import com.fenreria.francisco.eargym.utils.AppLog
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class RankingLoadListener(private val scores:ArrayList<CompetitionScore>, private val listener:CompetitionAuthListener, private val competitionId:String): ValueEventListener {
    override fun onCancelled(databaseError: DatabaseError) {
        // An error is only logged; the listener is not told, so dataLoaded is never called.
        AppLog.debug("Database error! <" + databaseError + ">")
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // Clearing first keeps a repeated callback from appending duplicate entries to the shared
        // list.
        scores.clear()
        for (userSnapshot in dataSnapshot.children) {
            //Reading user entry, skipping malformed ones
            val user = userSnapshot.value as? HashMap<*, *>
            if (user != null) {
                val email = user["email"] as? String
                // Firebase hands back whole numbers as Long, so the cast targets Long and toInt
                // narrows afterwards.
                val rawScore = user["points"] as? Long
                val name = user["name"] as? String
                if(email != null && rawScore != null && name != null){
                    scores.add(
                        CompetitionScore(
                            name,
                            rawScore.toInt(),
                            email
                        )
                    )
                }
            }
        }

        scores.sort()
        // Ties still get distinct ranks in sort order: points 50, 50 and 30 become ranks 1, 2 and
        // 3.
        var ranking = 1
        for(score in scores){
            score.rank = ranking
            ranking++
        }
        AppLog.debug("Finished loading <" + scores.size + "> score entries")
        listener.dataLoaded(competitionId, scores)
    }
}
