package com.fenreria.francisco.eargym.model.services.customServices

import chords.HarmonyChord
import chords.Configuration2
import app.callbacks.ConfigurationListener
import chords.CadenceGenerator
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import com.fenreria.francisco.eargym.utils.Utilities
import app.exercise.GeneratedData
import app.exercise.MusicTheoryData

/**
 * Both major and minor tonalities are allowed, but at least one must be selected.
 */
class CadenceService: BaseActivityService() {

    /**
     * The tonality is set before the expected answer is built, so HarmonyChord.currentTonality
     * matches the chords generated next.
     */
    override fun beforeExpectedAnswerDataGenerated() {
        generateTonality()
    }

    override fun afterExpectedAnswerDataGenerated() {
        setCadencesData(expectedAnswerData)
    }

    override fun afterUserAnswerVerification() {
        setCadencesData(userAnswerData)
    }

    /**
     * This throws if generatedData or its name is null, or if the generator for that name is not a
     * CadenceGenerator. Tonality and annotations come from shared state, so they reflect the latest
     * generation.
     */
    private fun setCadencesData(generatedData: GeneratedData?) {
        with(generatedData!!){
            chordProgressionNotesIds = Utilities.convertVexFlowArrayToArrayOfIntArray(firstVexFlowArrayNotes)
            tonality = HarmonyChord.currentTonality
            firstArrayAnnotations = (MusicTheoryData.getArrayGenerator(activityId, name!!) as CadenceGenerator).currentAnnotations
        }
    }

    override fun hasMinorTonalities(): Boolean = true

    override fun hasMajorTonalities(): Boolean = true

    /**
     * The configuration is invalid only when the tonality list is empty.
     */
    override fun isConfigurationValid(configuration: Configuration2, callback: ConfigurationListener) {
        if (configuration.tonalities.isEmpty()) {
            callback.configurationInvalid()
        } else {
            callback.configurationValid()
        }
    }
}
