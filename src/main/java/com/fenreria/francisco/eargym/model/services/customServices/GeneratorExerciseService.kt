/*
 * Adapts the array exercise to competition levels by delegating to CompetitionManager with
 * activityId. It swaps in the level's generators before generation and applies configuration
 * changes and the custom answer list afterwards. After verification it blocks answers and copies
 * the tries counter into maxTries.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import com.fenreria.francisco.eargym.model.apis.CompetitionManager

open class GeneratorExerciseService : ArrayExerciseService() {

    override fun beforeExpectedAnswerDataGenerated() {
        exerciseGenerators = CompetitionManager.getLevelGenerators(activityId, exerciseGenerators)
    }

    override fun afterExpectedAnswerDataGenerated() {
        exerciseConfiguration = CompetitionManager.getConfigurationChanges(activityId, exerciseConfiguration)
        exerciseConfiguration.customAnswerListData = CompetitionManager.getCustomListData(activityId)
        configurationPublisher.publish(exerciseConfiguration)
    }

    override fun afterUserAnswerDataGenerated() {
        userAnswerData!!.firstVexFlowArrayNotes = expectedAnswerData!!.firstVexFlowArrayNotes
        userAnswerData!!.firstArrayColors = arrayListOf("blue")
    }

    override fun afterUserAnswerVerification() {
        answerAllowed = false
        // A correct answer calls increaseTriesCount before the counter is copied into maxTries.
        if (userAnswerData != null && userAnswerData!!.isUserAnswerCorrect) {
            increaseTriesCount()
        }
        exerciseConfiguration.maxTries = triesCounter
    }
}
