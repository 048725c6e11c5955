/*
 * Builds a short cadence as note lists for notation, plus one chord annotation per chord.
 * getVexFlowArray copies the stored chord symbols and adjusts them for the current key, the
 * cadence name and the chosen variation. It voices each symbol through generateData and then hands
 * the answers list through the revoicing helpers and fixRange, which change it in place in a fixed
 * order. variationId and autoGenerateVariations sit in the companion, so every instance shares
 * them. Each instance refills its own annotation list on every call.
 */
package chords

import app.callbacks.ChordGenerator
import chords.HarmonyChord.Companion.currentTonality
import chords.HarmonyChord.Companion.getVexFlowChordAnnotation
import chords.HarmonyChord.Companion.getVexFlowInversion
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.model.apis.ChordRootResolver
import com.fenreria.francisco.eargym.utils.AppLog.Companion.debug
import com.fenreria.francisco.eargym.utils.Utilities.Companion.deepCopy
import com.fenreria.francisco.eargym.utils.Utilities.Companion.dropOctave
import com.fenreria.francisco.eargym.utils.Utilities.Companion.generateData
import com.fenreria.francisco.eargym.utils.Utilities.Companion.getID
import com.fenreria.francisco.eargym.utils.Utilities.Companion.raiseOctave
import app.exercise.MusicTheoryData.Companion.harmonyChords

class CadenceGenerator(var name: String, var chordsSequence: ArrayList<String>) : ChordGenerator {
    override val generatorName: String
        get() = name

    /**
     * Returns the given list unchanged, including null.
     */
    override fun getVariation(array: ArrayList<ArrayList<String>>?): ArrayList<ArrayList<String>>? {
        return array
    }

    companion object {
        /**
         * Default variation that will be used to generate the sequence.
         */
        var variationId = -1
        /**
         * While true, each getVexFlowArray call overwrites variationId with a random value from 1
         * to 3. When false, the last value set is used, and -1 skips every variationId-specific
         * step.
         */
        var autoGenerateVariations = true
    }

    /**
     * Cleared and refilled on every getVexFlowArray call. currentAnnotations returns this same
     * list, not a copy.
     */
    var currentAnnotationSequence = ArrayList<String>()
    val currentAnnotations: ArrayList<String> get() {
        return currentAnnotationSequence
    }

    /**
     * Reads answers[0][3], so the first chord must hold at least four notes by the time this runs.
     */
    private fun fixRange(answers: ArrayList<ArrayList<String>>): ArrayList<ArrayList<String>> {
        // When getID can't place the fourth note of the first chord, every note is dropped by an octave.
        if (getID(answers[0][3], true) == -1) {
            for (i in answers.indices) {
                for (j in answers[i].indices) {
                    answers[i][j] = dropOctave(answers[i][j])
                }
            }
        }
        return answers
    }

    private fun generateImperfectAuthenticVariation(answers: ArrayList<ArrayList<String>>): ArrayList<ArrayList<String>> {
        if (name == Global.resources.getString(R.string.imperfectAuthenticCadence)) {
            // Variation 1 example with a first chord [a, b, c]: it becomes [dropOctave(a), a, c,
            // raiseOctave(b)], and the third chord becomes a copy of it. A second chord [d, e, f]
            // becomes [dropOctave(d), dropOctave(e), d, f].
            if (variationId == 1) {
                answers[0].add(0, dropOctave(answers[0][0]))
                val main = answers[0].removeAt(2)
                answers[0].add(3, raiseOctave(main))
                answers[2] = deepCopy(answers[0])!!
                answers[1].add(0, dropOctave(answers[1][0]))
                val voiceLead = answers[1].removeAt(2)
                answers[1].add(1, dropOctave(voiceLead))
            } else if (variationId > 1) {
                answers[0].add(0, dropOctave(answers[0][0]))
                answers[2] = deepCopy(answers[0])!!
                answers[1].add(0, dropOctave(answers[1][0]))
            }
        }
        return answers
    }

    /**
     * Applies to half, plagal and interrupted cadences. A first chord [a, b, c] becomes
     * [dropOctave(a), b, c, raiseOctave(a)], and the third chord gets dropOctave of its first note
     * prepended. A second chord [d, e, f] becomes [dropOctave(d), dropOctave(f), d, e].
     */
    private fun getNormalVariation(answers: ArrayList<ArrayList<String>>): ArrayList<ArrayList<String>> {
        val normal = (name == Global.resources.getString(R.string.halfCadence) ||
                name == Global.resources.getString(R.string.plagalCadence) ||
                name == Global.resources.getString(R.string.interruptedCadence))
        if (normal) {
            answers[0].add(0, dropOctave(answers[0][0]))
            val main = answers[0].removeAt(1)
            answers[0].add(3, raiseOctave(main))
            answers[2].add(0, dropOctave(answers[2][0]))
            answers[1].add(0, dropOctave(answers[1][0]))
            val voiceLead = answers[1].removeAt(3)
            answers[1].add(1, dropOctave(voiceLead))
        }
        return answers
    }

    /**
     * Revoices the first two chords as getNormalVariation does, but replaces the third chord with
     * a copy of the first.
     */
    private fun getPerfectVariation(answers: ArrayList<ArrayList<String>>): ArrayList<ArrayList<String>> {
        if (name == Global.resources.getString(R.string.perfectAuthenticCadence)) {
            answers[0].add(0, dropOctave(answers[0][0]))
            val main = answers[0].removeAt(1)
            answers[0].add(3, raiseOctave(main))
            answers[2] = deepCopy(answers[0])!!
            answers[1].add(0, dropOctave(answers[1][0]))
            val voiceLead = answers[1].removeAt(3)
            answers[1].add(1, dropOctave(voiceLead))
        }
        return answers
    }

    override fun areInversionsAllowed(): Boolean {
        return false
    }

    override fun getVexFlowArray(
        root: String,
        direction: AppConstants.Companion.Direction,
        type: AppConstants.Companion.ChordType,
    ): ArrayList<ArrayList<String>> {
        val isMinor = ChordRootResolver.isMinor(currentTonality)

        // Works on a copy, so the stored chordsSequence keeps its original symbols across calls.
        var sequenceToGenerate = ArrayList(chordsSequence)
        // The second chord of a half cadence is picked at random between I, ii and IV
        if (name == Global.resources.getString(R.string.halfCadence)) sequenceToGenerate[1] = listOf("I", "ii", "IV").random()
        if (isMinor) {
            // Switching I, ii, IV and vi to their minor-key forms
            for ((i, chord) in sequenceToGenerate.withIndex()) {
                if (chord == "I") {
                    sequenceToGenerate[i] = "i"
                }
                if (chord == "ii") {
                    sequenceToGenerate[i] = "iio"
                }
                if (chord == "IV") {
                    sequenceToGenerate[i] = "iv"
                }
                if (chord == "vi") {
                    sequenceToGenerate[i] = "VI"
                } // minor vi in minor key is major VI
            }
        }

        if (autoGenerateVariations) {
            variationId = (1..3).random()
        }

        // Except in variation 3, the imperfect authentic cadence uses V instead of viio
        if (variationId != 3 && name == Global.resources.getString(R.string.imperfectAuthenticCadence)) {
            for ((i, c) in sequenceToGenerate.withIndex()) {
                if (c == "viio") {
                    sequenceToGenerate[i] = "V"
                }
            }
        }

        // chords instances that will be used to make the answers (vexflow arrays)
        val chords = ArrayList<HarmonyChord>()

        for (chord in sequenceToGenerate) {
            // Throws if any symbol, including a mapped minor form, has no entry in harmonyChords.
            chords.add(harmonyChords[chord]!!)
        }

        val answers = ArrayList<ArrayList<String>>()

        currentAnnotationSequence.clear()

        for (chord in chords) {
            // Imperfect authentic variation 2 passes [1, 2] as the last generateData argument, and
            // every other case passes [0].
            val chordVariation = if (variationId == 2 && name == Global.resources.getString(R.string.imperfectAuthenticCadence)) {
                arrayListOf(1, 2)
            } else {
                arrayListOf(0)
            }
            val model = generateData(
                arrayListOf<ChordGenerator>(chord),
                listOf("c/4"),
                2,
                5,
                direction,
                AppConstants.Companion.ChordType.HARMONIC,
                false,
                chordVariation
            )!!
            // Keeps only the first note list of the first array that generateData returns for this
            // chord.
            answers.add(model.firstVexFlowArrayNotes!![0])

            // Getting the chord names and annotations from here e.g. C6 or G.
            val chordName = model.name!!
            val chordInversion = model.firstInversion!!
            currentAnnotationSequence.add(getVexFlowChordAnnotation(getVexFlowInversion(chordName, chordInversion)))
        }

        debug("Current annotations <$currentAnnotationSequence>")

        var modifiedAnswers = answers

        // Each step checks name before changing anything. fixRange runs last because it inspects
        // the fourth note of the first chord after these steps have reshaped it.
        modifiedAnswers = getPerfectVariation(modifiedAnswers)
        modifiedAnswers = generateImperfectAuthenticVariation(modifiedAnswers)
        modifiedAnswers = getNormalVariation(modifiedAnswers)

        modifiedAnswers = fixRange(modifiedAnswers)

        return modifiedAnswers
    }

    override fun toString(): String = name
}
