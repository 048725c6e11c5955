/*
 * Checks that RankingViewModel's overall ranking, which adds each player's points across the
 * loaded rounds, is not changed when one round is shown in a ScoresAdapter before the other rounds
 * arrive.
 */
package com.fenreria.francisco.eargym.viewmodels

import com.fenreria.francisco.eargym.adapters.ScoresAdapter
import com.fenreria.francisco.eargym.model.database.firebase.CompetitionScore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RankingViewModelTest {

    @Test
    fun aRankingShownBeforeTheLastOneArrivesLeavesTheOverallSumsAlone() {
        val model = RankingViewModel()
        model.dataLoaded("Challenge1Score", arrayListOf(CompetitionScore("Ana", 50, "ana", 1)))
        // The scores dialog's list (with its header row) for the round that is already there
        model.requestCompetitionData("Challenge1Score")
        // Building the adapter on the round's own list, as the dialog does, is the step that must
        // leave the later overall sums alone.
        ScoresAdapter(model.competitionData.value!!.second)
        model.dataLoaded("Challenge2Score", arrayListOf(CompetitionScore("Bob", 30, "bob", 1)))
        model.dataLoaded("Challenge3Score", arrayListOf(CompetitionScore("Ana", 5, "ana", 1)))

        model.requestCompetitionData("overall_ranking")
        // Ana's 50 plus 5 makes 55, ahead of Bob's 30, giving ranks 1 and 2 and no extra row.
        assertEquals(listOf(Triple(1, "Ana", 55), Triple(2, "Bob", 30)),
            model.competitionData.value!!.second.map { Triple(it.rank, it.name, it.points) })
    }
}
