/*
 * Runs a two-interval comparison: once the base service has generated the first interval as the
 * expected answer, a second interval is generated from the remaining generators, and the larger of
 * the two is stored as one of two option ids. The user answers with an option id, and a single
 * submission ends the question. Verification sets the correctness flag on the expected data itself
 * and publishes that object as the user answer.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import android.os.Bundle
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import app.exercise.MusicTheoryData
import answers.Answer

/**
 * Implements the logic for the interval exercise, it creates the intervals and arrays
 * required to run the activity.
 */

class IntervalExercise : BaseActivityService()
{
    // Which of the 2 intervals have the larges distance?
    private fun getLargestInterval(interval1: String, interval2: String): Int
    {
        // Compares semitone counts, and an unknown name throws. For 7 against 4 the first option
        // wins, and on equal counts the second option is returned.
        val dist1  = MusicTheoryData.intervals[interval1]!!.semitones
        val dist2  = MusicTheoryData.intervals[interval2]!!.semitones
        return if (dist1 > dist2) AppConstants.INTERVALS_COMPARISON_FIRST_USER_OPTION_ID else AppConstants.INTERVALS_COMPARISON_SECOND_USER_OPTION_ID
    }

    private fun isAnswerCorrect(answer: Int) = answer == expectedAnswerData!!.largestArray

    private fun setStaffNotesColors()
    {
        // Green marks the larger interval's staff and red the other one, based on largestArray.
        expectedAnswerData!!.firstArrayColor  = if (expectedAnswerData!!.largestArray == AppConstants.INTERVALS_COMPARISON_FIRST_USER_OPTION_ID) AppConstants.VEXFLOW_COLOR_GREEN else AppConstants.VEXFLOW_COLOR_RED
        expectedAnswerData!!.secondArrayColor = if (expectedAnswerData!!.largestArray == AppConstants.INTERVALS_COMPARISON_SECOND_USER_OPTION_ID) AppConstants.VEXFLOW_COLOR_GREEN else AppConstants.VEXFLOW_COLOR_RED
    }

    /**
     * Generates the second interval from the remaining generators, stores it as the second array
     * of the expected answer, marks which of the two intervals is larger and colors the staff
     * notes accordingly.
     */

    override fun afterExpectedAnswerDataGenerated()
    {
        // The answer buttons are shown as soon as the second interval is being prepared.
        buttonsVisibilityPublisher.publish(true)

        // Works on a copy, so removing the expected answer's generator leaves exerciseGenerators
        // unchanged.
        val genCopy = ArrayList(exerciseGenerators.toList())
        Utilities.removeGenerator(genCopy, expectedAnswerData!!.name!!)
        AppLog.debug("Remaining generators <$genCopy>")
        val tempData = Utilities.generateData(genCopy,
                exerciseConfiguration.vexFlowRoots, exerciseConfiguration.lowestOctave, exerciseConfiguration.highestOctave,
                exerciseConfiguration.direction, exerciseConfiguration.type, false, null)

        // An analytics event records the activity id, generators and configuration when no second
        // interval was generated.
        if (tempData == null)
        {
            val bundle = Bundle()
            bundle.putString("activityId", activityId.toString())
            val generatorsString = exerciseGenerators.fold("") { acc, generator -> "$acc$generator " }
            bundle.putString("generators", generatorsString)
            bundle.putString("configuration", exerciseConfiguration.toString())
            Global.firebaseAnalytics?.logEvent("tempDataNull", bundle)
        }
        expectedAnswerData!!.secondVexFlowArrayNotes = tempData!!.firstVexFlowArrayNotes
        expectedAnswerData!!.secondArrayNotesIds = tempData.firstArrayNotesIds
        // The larger interval is decided from the two interval names, and the colors are then
        // derived from that result.
        expectedAnswerData!!.largestArray = getLargestInterval(expectedAnswerData!!.name!!, tempData.name!!)
        setStaffNotesColors()
        expectedAnswerData!!.secondDirection = tempData.firstDirection
        expectedAnswerData!!.secondType      = tempData.firstType
    }

    /**
     * Compares the user submitted answer with the Expected answer data stored locally.
     */

    override fun verifyUserAnswerInternal(answer: Answer<Any>)
    {
        // Once the tries are set to 0 below, any later submission for the same question is
        // ignored.
        if (expectedAnswerData!!.triesRemaining == 0)
        {
            AppLog.debug("Answer already verified!")
            return
        }

        if (expectedAnswerData == null)
        {
            AppLog.debug("Expected Data is null!")
            return
        }

        val userAnswerId = answer.value as Int
        AppLog.debug("User answer id <$userAnswerId>")
        expectedAnswerData!!.isUserAnswerCorrect = isAnswerCorrect(userAnswerId)
        // One attempt only: the question is closed regardless of correctness.
        expectedAnswerData!!.triesRemaining = 0
        // The expected data, now carrying the correctness flag, is what user-answer subscribers
        // receive.
        userAnswerDataPublisher.publish(expectedAnswerData!!)
    }
}
