/*
 * Before each expected answer is generated, loads the activity's level generators and clefs,
 * advances the shared clef selector, and fits the octave range to the chosen clef.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import com.fenreria.francisco.eargym.dialogs.ClefSelectorDialog
import com.fenreria.francisco.eargym.model.apis.CompetitionManager

class ClefLevelExercise : GeneratorExerciseService() {
    override fun beforeExpectedAnswerDataGenerated() {
        exerciseGenerators = CompetitionManager.getLevelGenerators(activityId, exerciseGenerators)
        ClefSelectorDialog.clefs = CompetitionManager.getClefs(activityId)
        // Runs after the clef list is replaced so that the next clef comes from the new list.
        ClefSelectorDialog.setNextClef()
        exerciseConfiguration.lowestOctave = ClefSelectorDialog.getMinClefOctave(ClefSelectorDialog.currentClef)
        exerciseConfiguration.highestOctave = ClefSelectorDialog.getMaxClefOctave(ClefSelectorDialog.currentClef)
    }
}
