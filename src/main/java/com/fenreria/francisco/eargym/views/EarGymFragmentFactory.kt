/*
 * Picks the fragment for a numeric activity id: one that collects the user's answers and one that
 * shows the result. Listed ids are matched first, and any other id gets PianoFragment when
 * ActivityCatalog.isPianoActivity accepts it, or AnswersListFragment otherwise. Results differ
 * only for id 60, which gets its rhythm-specific result screen.
 */
package com.fenreria.francisco.eargym.views

import androidx.fragment.app.Fragment

import com.fenreria.francisco.eargym.views.answersFragmentViews.AnswersListFragment
import com.fenreria.francisco.eargym.views.answersFragmentViews.HarmonyAnswersListsFragmentView
import com.fenreria.francisco.eargym.views.answersFragmentViews.IntervalsComparisonAnswersFragment
import com.fenreria.francisco.eargym.views.answersFragmentViews.PianoFragment
import com.fenreria.francisco.eargym.views.answersFragmentViews.RhythmAnswersFragment
import com.fenreria.francisco.eargym.views.answersFragmentViews.SingingFragment
import com.fenreria.francisco.eargym.views.answersFragmentViews.StaffConstructionFragment
import com.fenreria.francisco.eargym.views.resultsFragmentViews.AnswerResultFragmentView
import com.fenreria.francisco.eargym.views.resultsFragmentViews.RhythmAnswersResultFragment

import app.exercise.ActivityCatalog

object EarGymFragmentFactory {


    /**
     * Builds a new fragment on every call. Ids sharing a branch share a screen: for example, 25
     * returns IntervalsComparisonAnswersFragment just like 2, and 12 returns
     * StaffConstructionFragment like 4.
     */
    fun getAnswersFragment(activityId: Int): Fragment =
            when (activityId) {

                2, 25 -> IntervalsComparisonAnswersFragment()
                4, 22, 12 -> StaffConstructionFragment()
                5, 23, 13 -> SingingFragment()
                31, 32, 33 -> HarmonyAnswersListsFragmentView()
                60 -> RhythmAnswersFragment()
                else -> if (ActivityCatalog.isPianoActivity(activityId)) PianoFragment() else AnswersListFragment.newInstance()
            }

    /**
     * Must stay in step with getAnswersFragment: id 60 pairs RhythmAnswersFragment with
     * RhythmAnswersResultFragment.
     */
    fun getResultFragment(activityId: Int): Fragment =
            when (activityId) {
                60 -> RhythmAnswersResultFragment.newInstance()
                else -> AnswerResultFragmentView.newInstance()
            }

}
