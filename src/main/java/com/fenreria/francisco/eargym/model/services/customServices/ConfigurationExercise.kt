package com.fenreria.francisco.eargym.model.services.customServices

import com.fenreria.francisco.eargym.model.apis.CompetitionManager
import com.fenreria.francisco.eargym.model.services.BaseActivityService

class ConfigurationExercise : BaseActivityService() {
    override fun beforeExpectedAnswerDataGenerated() {
        // Change generator for current level
        exerciseGenerators = CompetitionManager.getLevelGenerators(activityId, exerciseGenerators)
    }

    override fun afterExpectedAnswerDataGenerated() {
        // Published new levelData to configure exercise
        exerciseConfiguration = CompetitionManager.getConfigurationChanges(activityId, exerciseConfiguration)
        exerciseConfiguration.customAnswerListData = CompetitionManager.getCustomListData(activityId)
        // Published only after the custom list data is attached, so listeners get the full
        // configuration.
        configurationPublisher.publish(exerciseConfiguration)
    }

    override fun afterUserAnswerDataGenerated() {
        // Mirror the expected answer data in the user data with blue colour
        userAnswerData!!.firstVexFlowArrayNotes = expectedAnswerData!!.firstVexFlowArrayNotes
        userAnswerData!!.firstArrayColors = arrayListOf("blue")
    }

    override fun afterUserAnswerVerification() {
        // Prevent the user let to play
       answerAllowed = false
        // Skipped when there is no user answer yet.
        userAnswerData?.run {
            // A correct answer adds a try back, and maxTries then follows the counter.
            if (isUserAnswerCorrect) {
                increaseTriesCount()
            }
        }
        exerciseConfiguration.maxTries = triesCounter
    }
}
