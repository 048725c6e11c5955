/*
 * Builds harmony questions by picking a configured tonality whose mode has selected chord
 * generators, then generating a chord rooted at C4 and publishing it as the expected answer.
 * setUserSelection must run before any question is generated, because generateModeTonality only
 * stops once the chosen tonality's mode has a non-empty generator list. The shared static
 * HarmonyChord state, such as currentTonality and currentInversion, links generation to
 * verification. A user answer is rebuilt from the chosen generator with the expected direction and
 * type, then compared and published with its annotations.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import android.os.Bundle
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.model.apis.ChordRootResolver
import chords.Configuration2
import chords.HarmonyChord
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import app.callbacks.ChordGenerator
import app.callbacks.ConfigurationListener
import app.exercise.GeneratedData
import app.exercise.MusicTheoryData
import answers.Answer

/**
 * Implements the logic for the harmony exercise, it creates the chords, inversions, and
 * arrays required to run the activity.
 */

open class HarmonyExercise : BaseActivityService()
{
    /**
     * Filled by setUserSelection and appended to only; generateNext picks the list matching the
     * tonality's mode, and the has*Tonalities overrides report whether each list is non-empty.
     */
    protected var selectedGeneratorsMajor = ArrayList<ChordGenerator>()
    protected var selectedGeneratorsMinor = ArrayList<ChordGenerator>()

    /**
     * Since this activity has a reference note always at C4 it is only necessary to check that the
     * user submitted inversion and the generated (expected) inversion reference the same index.
     */

    private fun isUserAnswerCorrect(): Boolean
    {
        // Sixth chords keep their bare name, while other chords get the shared
        // HarmonyChord.currentInversion appended, so the result can equal the inversion-qualified
        // name stored by setGeneratedData.
        val currentUserAnswerVariation = userAnswerData!!.name + if (HarmonyChord.is6thChord(userAnswerData!!.name!!)) "" else HarmonyChord.currentInversion
        return currentUserAnswerVariation == expectedAnswerData!!.name
    }

    private fun setGeneratedData(generatedData: GeneratedData?)
    {
        // When no data could be generated, the activity id, generators and configuration are sent
        // to analytics, and the method returns without replacing or publishing the expected
        // answer.
        if (generatedData == null)
        {
            val bundle = Bundle()
            bundle.putString( "activityId", activityId.toString())
            // Joins the generators with a trailing space each, so two generators A and B become "A
            // B ".
            val generatorsString = exerciseGenerators.fold("") { acc, generator -> "$acc$generator " }
            bundle.putString("generators", generatorsString)
            bundle.putString("configuration", exerciseConfiguration.toString())
            Global.firebaseAnalytics?.logEvent("HarmonyGeneratedDataNull", bundle)
            return
        }

        expectedAnswerData = generatedData
        // The name is replaced by its inversion form before publishing, which is the form
        // isUserAnswerCorrect compares against.
        expectedAnswerData!!.name = HarmonyChord.getVexFlowInversion(expectedAnswerData!!.name!!,expectedAnswerData!!.firstInversion!!)
        expectedAnswerData!!.mode = ChordRootResolver.getMode(HarmonyChord.currentTonality)
        expectedAnswerData!!.tonality = HarmonyChord.currentTonality

        expectedAnswerDataPublisher.publish(expectedAnswerData!!)
    }

    protected fun generateModeTonality()
    {
        // Shuffles the configured tonalities in place and takes the first one, retrying while that
        // tonality's mode has no selected generators; the [0] access relies on
        // isConfigurationValid having rejected an empty tonality list.
        do
        {
            java.util.Collections.shuffle(exerciseConfiguration.tonalities)
            HarmonyChord.currentTonality = exerciseConfiguration.tonalities[0]
            AppLog.debug("Generated tonality <${HarmonyChord.currentTonality}>")
        } while ((ChordRootResolver.getMode(HarmonyChord.currentTonality) == AppConstants.Companion.Mode.MAJOR && selectedGeneratorsMajor.size == 0) || (ChordRootResolver.getMode(HarmonyChord.currentTonality) == AppConstants.Companion.Mode.MINOR && selectedGeneratorsMinor.size == 0))
    }


    /**
     * Picks a tonality that has selected generators and generates the chord data for the new
     * question, rooted at C4.
     */


    override fun generateNext()
    {
        generateModeTonality()

        // Minor tonalities draw from the minor list and all others from the major list.
        val currentGeneratorsList = if (ChordRootResolver.isMinor(HarmonyChord.currentTonality)) selectedGeneratorsMinor else selectedGeneratorsMajor
        // The root is fixed to "c/4", and the configuration's possible inversions are passed
        // through.
        val tempData = Utilities.generateData(currentGeneratorsList, arrayListOf("c/4"), 2, 5, exerciseConfiguration.direction, exerciseConfiguration.type, true, exerciseConfiguration.possibleInversions)

        setGeneratedData(tempData)
    }

    override fun hasMajorTonalities() = selectedGeneratorsMajor.size > 0

    override fun hasMinorTonalities() = selectedGeneratorsMinor.size > 0

    /**
     * Only the tonality list is checked: an empty list makes the configuration invalid.
     */
    override fun isConfigurationValid(configuration: Configuration2, callback: ConfigurationListener)
    {
        if (configuration.tonalities.isEmpty())
            callback.configurationInvalid()
        else
            callback.configurationValid()
    }

    /**
     * Tries and views are reset before the new question is generated and published.
     */
    override fun setNext()
    {
        resetTriesCounter()
        sendResetViews()
        generateNext()
    }

    /**
     * Stores the user answer, checks it against the expected answer and publishes it. When the
     * answer is correct or no tries remain, the chord annotations of both arrays are set.
     * @param answerName the name of the user answer.
     * @param generatedData the data generated for the user answer.
     */

    override fun setUserAnswerData(answerName: String, generatedData: GeneratedData?)
    {
        // Without both the user's data and an expected answer there is nothing to compare, so the
        // stored user answer is cleared.
        if (generatedData == null || expectedAnswerData == null)
        {
            AppLog.debug("User answer Data is null!")
            userAnswerData = null
            return
        }

        userAnswerData = generatedData
        // The user's data also carries the expected chord's notes as its second array, so both
        // chords can be shown side by side.
        userAnswerData!!.secondVexFlowArrayNotes = expectedAnswerData!!.firstVexFlowArrayNotes

        val expectedAnswerName = expectedAnswerData!!.name
        // Used only in the debug log below.
        val userAnswerNameAndVariation = "${generatedData.name}${HarmonyChord.currentInversion}"

        AppLog.debug("Expected answer <$expectedAnswerName User answer <$userAnswerNameAndVariation>")

        userAnswerData!!.isUserAnswerCorrect = isUserAnswerCorrect()
        userAnswerData!!.expectedAnswer = expectedAnswerData!!.name
        decreaseTriesCount()

        // generatedData is the same object as userAnswerData, so this reads the user answer's
        // remaining tries; annotations are set only when the question ends.
        if (userAnswerData!!.isUserAnswerCorrect || generatedData.triesRemaining == 0)
        {
            userAnswerData!!.secondArrayAnnotations = arrayListOf(HarmonyChord.getVexFlowChordAnnotation(HarmonyChord.getVexFlowInversion(expectedAnswerData!!.name!!,expectedAnswerData!!.firstInversion!!)))

            val userAnswerGenerator = MusicTheoryData.getArrayGenerator(activityId, generatedData.name!!) as HarmonyChord
            userAnswerData!!.firstArrayAnnotations = arrayListOf(userAnswerGenerator.vexFlowChordAnnotation)
        }

        // Melodic answers have both note arrays converted to the harmonic form.
        if (userAnswerData!!.firstType == AppConstants.Companion.ChordType.MELODIC)
        {
            userAnswerData!!.firstVexFlowArrayNotes = Utilities.getTypeArray(generatedData.firstVexFlowArrayNotes!!, AppConstants.Companion.ChordType.HARMONIC)
            userAnswerData!!.secondVexFlowArrayNotes = Utilities.getTypeArray(generatedData.secondVexFlowArrayNotes!!, AppConstants.Companion.ChordType.HARMONIC)
        }

        userAnswerDataPublisher.publish(userAnswerData!!)
    }

    override fun setUserSelection(selection: ArrayList<ArrayList<String>>)
    {
        if (selection.isEmpty())
        {
            val bundle = Bundle()
            Global.firebaseAnalytics?.logEvent("noHarmonySelectionData", bundle)
        }

        HarmonyChord.createChordVariations = true

        // selection[0] holds major chord names and selection[1] minor ones; a missing list adds
        // none. Names without a generator are skipped, and the lists are appended to, never
        // cleared.
        for (genName in selection.getOrElse(0) { arrayListOf() })
        {
            val generator = MusicTheoryData.getArrayGenerator(activityId, genName)
            if (generator != null)
                selectedGeneratorsMajor.add(generator)
        }

        for (genName in selection.getOrElse(1) { arrayListOf() })
        {
            val generator = MusicTheoryData.getArrayGenerator(activityId, genName)
            if (generator != null)
                selectedGeneratorsMinor.add(generator)
        }

        AppLog.debug("Major generator list count <${selectedGeneratorsMajor.size}>")
        AppLog.debug("minor generator list count <${selectedGeneratorsMinor.size}>")
    }

    override fun verifyUserAnswerInternal(answer: Answer<Any>)
    {
        val chordName = answer.value as String
        // Throws if the chord name has no generator. The answer is built at c/4 with the expected
        // direction and type and the generator's own inversion.
        val selectedGenerator = MusicTheoryData.getArrayGenerator(activityId, chordName)!!
        setUserAnswerData(chordName, Utilities.getData(selectedGenerator, "c/4", expectedAnswerData!!.firstDirection!!, expectedAnswerData!!.firstType!!, (selectedGenerator as HarmonyChord).inversion))
    }
}
