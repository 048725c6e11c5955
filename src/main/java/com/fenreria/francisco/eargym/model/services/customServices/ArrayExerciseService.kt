/*
 * Rebuilds the inherited exerciseGenerators list from the user-selected components over an octave
 * range, and turns a user's answer into answer data. The three lifecycle hooks all rebuild the
 * list and differ only in where the octave bounds come from. Checking an answer reuses the octave
 * of the first expected note and the expected root, direction and type.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import answers.Answer
import chords.Configuration2
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import com.fenreria.francisco.eargym.utils.Utilities
import app.exercise.MusicTheoryData
import app.callbacks.ChordGenerator
open class ArrayExerciseService() : BaseActivityService() {

    // Builds one generator per selected component and octave in the given range.
    private fun convertToObjectsArray(lowestOctave: Int, highestOctave: Int) {
        // Clearing first makes repeated calls replace the list instead of adding to it. Two
        // components over octaves 3..4 give up to four generators. If lowestOctave exceeds
        // highestOctave, the range is empty and the list stays empty.
        exerciseGenerators.clear()
        for (componentId in userSelectedComponents) {
            for (octave in lowestOctave..highestOctave) {
                val componentArrayNote: ChordGenerator? = MusicTheoryData.getArrayGenerator(
                    activityId = -1,
                    key = componentId,
                    octave = octave
                )
                if (componentArrayNote != null) {
                    exerciseGenerators.add(componentArrayNote)
                }
            }
        }
    }

    override fun afterCompetitionStartRequest() {
        convertToObjectsArray(
            lowestOctave = exerciseConfiguration.lowestOctave,
            highestOctave = exerciseConfiguration.highestOctave
        )
    }

    override fun afterSettingConfiguration() {
        convertToObjectsArray(
            lowestOctave = exerciseConfiguration.lowestOctave,
            highestOctave = exerciseConfiguration.highestOctave
        )
    }

    /**
     * Takes the bounds from the incoming configuration, not the stored one.
     */
    override fun beforeConfigurationValidation(configuration: Configuration2) {
        convertToObjectsArray(
            lowestOctave = configuration.lowestOctave,
            highestOctave = configuration.highestOctave
        )
    }

    override fun verifyUserAnswerInternal(answer: Answer<Any>) {
        // answer.value must be a String key, and each `!!` throws if no generator is found or an
        // expected field is null.
        val arrayGenerator = MusicTheoryData.getArrayGenerator(
            activityId = activityId,
            key = answer.value as String,
            octave = Utilities.extractOctave(expectedAnswerData!!.firstVexFlowArrayNotes!![0][0])
        )!!
        setUserAnswerData(
            answer.value,
            Utilities.getData(
                arrayGenerator = arrayGenerator,
                root = expectedAnswerData!!.root!!, direction = expectedAnswerData!!.firstDirection!!,
                type = expectedAnswerData!!.firstType!!, null
            )
        )
    }
}
