/*
 * Before each expected answer is generated, advances the shared clef selector to its next clef and
 * limits the octave range to that clef's minimum and maximum octaves.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import com.fenreria.francisco.eargym.dialogs.ClefSelectorDialog

class ClefRotationExercise : ArrayExerciseService() {
    override fun beforeExpectedAnswerDataGenerated() {
        ClefSelectorDialog.setNextClef()
        exerciseConfiguration.lowestOctave = ClefSelectorDialog.getMinClefOctave(ClefSelectorDialog.currentClef)
        exerciseConfiguration.highestOctave = ClefSelectorDialog.getMaxClefOctave(ClefSelectorDialog.currentClef)
    }
}
