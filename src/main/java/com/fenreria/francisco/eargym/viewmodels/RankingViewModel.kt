/*
 * Collects score lists per competition from FirebaseManager callbacks and keeps the latest list
 * for each competition ID. Once all three IDs have data, it builds an overall ranking by summing
 * points per email. Ranks follow sorted position. getRankingDataFirebase starts the loading, and
 * views then call requestCompetitionData to have one list published through competitionData.
 */
package com.fenreria.francisco.eargym.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.callbacks.CompetitionAuthListener
import com.fenreria.francisco.eargym.model.database.firebase.FirebaseManager
import com.fenreria.francisco.eargym.model.database.firebase.CompetitionScore
import com.fenreria.francisco.eargym.utils.AppLog

/**
 * View model for the competition rankings
 */
class RankingViewModel : ViewModel(), CompetitionAuthListener {

    /**
     * Holds the summed totals per email. It is rebuilt from the round lists each time all
     * competitions are present.
     */
    private val overallCompetitionData: ArrayList<CompetitionScore> =
        ArrayList()
    /**
     * These are the IDs queried from the database. The number of IDs decides when the overall
     * ranking can be built.
     */
    private val competitionIds =
        arrayListOf("Challenge1Score",
                    "Challenge2Score", "Challenge3Score")

    /**
     * Holds one (ID, scores) pair per competition. A new load for an ID replaces that ID's earlier
     * pair.
     */
    private val competitionDataList: ArrayList<Pair<String, ArrayList<CompetitionScore>>>
    private val mutableCompetitionData: MutableLiveData<Pair<String, ArrayList<CompetitionScore>>>
    private val mutableDataLoadingFailed: MutableLiveData<Boolean>

    val competitionData: LiveData<Pair<String, ArrayList<CompetitionScore>>>
        get() = mutableCompetitionData

    val dataLoadingFailedPublisher: LiveData<Boolean>
        get() = mutableDataLoadingFailed

    init {
        this.competitionDataList = ArrayList()
        this.mutableCompetitionData = MutableLiveData()
        this.mutableDataLoadingFailed = MutableLiveData()
    }

    /**
     * Compute the overall scores. They are obtained by the arithmetic sum of the different
     * competition points
     *
     * @param competitionScore A [CompetitionScore]
     */
    private fun addEntryToOverallData(competitionScore: CompetitionScore) {
        // Matches entries by email. For example, 10 points in one round and 15 in another for the
        // same email end as a single entry with 25.
        for (compScore in this.overallCompetitionData) {
            if (compScore.email == competitionScore.email) {
                compScore.points = compScore.points + competitionScore.points
                return
            }
        }
        // The first entry for an email is stored as a new CompetitionScore built from the round
        // entry, not as the entry object itself.
        this.overallCompetitionData.add(CompetitionScore(competitionScore))
    }

    /**
     * Places data of a competition round in the right list and ranks the overall data
     *
     * @param competitionId          The competition ID as used in the database
     * @param competitionRoundScores The scores
     */
    private fun setCompetitionData(competitionId: String, competitionRoundScores: ArrayList<CompetitionScore>) {
        // Removing any earlier pair for this ID stops duplicates, so the size check below counts
        // distinct competitions.
        this.competitionDataList.removeAll { it.first == competitionId }
        this.competitionDataList.add(Pair(competitionId, competitionRoundScores))

        // Totals are rebuilt only when every listed competition has reported. Until then the
        // overall list keeps its previous contents, which are empty at first.
        if (this.competitionDataList.size == this.competitionIds.size) {
            setOverallData()

        }
        // Sorting uses CompetitionScore's own ordering, and ranks then follow list position from
        // 1. Three entries get ranks 1, 2 and 3 even when their points tie.
        overallCompetitionData.sort()
        var counter = 1
        for (competitionScore in overallCompetitionData) {
            competitionScore.rank = counter
            counter++
        }

        AppLog.debug("Overall competition entries: " + this.overallCompetitionData.size)
    }


    /**
     * Compute the overall ranking.
     */
    private fun setOverallData() {
        // Clearing first means that reloading a competition replaces its points instead of adding
        // them a second time.
        this.overallCompetitionData.clear()

        AppLog.debug("Will set overall competition data")
        for (compScores in this.competitionDataList) {
            val dataEntry =  compScores.second
            for (competitionScore in dataEntry) {
                addEntryToOverallData(competitionScore)
            }
        }
    }

    override fun authenticationFailed() {}

    override fun authenticationSuccessful() {}

    override fun dataLoaded(competitionId: String, data: ArrayList<CompetitionScore>) {
        AppLog.debug("Firebase: Received <${data.size}> entries for competition <$competitionId>")
        // Empty results are ignored. They neither replace an earlier list nor count toward the
        // three needed for the overall ranking.
        if (data.isNotEmpty()) {
            setCompetitionData(competitionId, data)
            this.mutableDataLoadingFailed.value = false
        }
    }

    /**
     * Connect to firebase and get ranking data
     */
    fun getRankingDataFirebase() {
        // Each competition is requested separately with this object as listener, and results
        // arrive through dataLoaded.
        for (competitionId in this.competitionIds) {
            FirebaseManager.getRanking(competitionId,
                                                                this)
        }
    }

    fun requestCompetitionData(competitionId: String) {

        // This ID publishes the overall list object itself. An ID that matches nothing publishes
        // nothing and leaves the previous value in place.
        if ("overall_ranking" == competitionId) {
            this.mutableCompetitionData.value = Pair("overall_ranking", this.overallCompetitionData)

        } else {
            for (compDataEntry in this.competitionDataList) {

                if (compDataEntry.first == competitionId) {
                    this.mutableCompetitionData.value = compDataEntry
                    return
                }
            }
        }
    }

}
