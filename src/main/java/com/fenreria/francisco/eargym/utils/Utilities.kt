/*
 * Gathers shared helpers in a companion object: random exercise and rhythm generation, parsing of
 * note strings such as "eb/4" into ids 0 to 47, and conversions between localized labels, enum
 * values, JSON for the score view and UI settings. generateData checks hasPossibleCombinations,
 * then calls generateArray until areNotesIdInRange accepts the result, and packs it into a
 * GeneratedData. generateArray draws random generator, root, direction and inversion tuples,
 * skipping those already in checkedCombinations and throwing GenerationException once their count
 * reaches the number of possible tuples. That list and lastCombination persist between calls until
 * clearCheckedCombinations; getData drives generateData for one chord, shifting the root by
 * octaves when nothing fits.
 */
package com.fenreria.francisco.eargym.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.DisplayMetrics
import android.widget.Spinner
import app.callbacks.ChordGenerator
import chords.Chord
import chords.HarmonyChord
import com.fenreria.francisco.eargym.AppConstants.Companion.ButtonType
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.ConfigurationSelection
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction
import com.fenreria.francisco.eargym.AppConstants.Companion.Instrument
import com.fenreria.francisco.eargym.AppConstants.Companion.RhythmInstrument
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import exceptions.GenerationException
import app.exercise.GeneratedData
import app.exercise.MusicTheoryData
import app.exercise.MusicTheoryData.RhythmNote
import org.json.JSONArray
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Reader
import java.io.Serializable
import java.io.StringWriter
import java.util.Locale

/**
 * Holds no instance state; every helper lives in the companion object, so callers reach them as
 * Utilities.getID and so on.
 */
class Utilities {

    /**
     * The companion's two private fields, lastCombination and checkedCombinations, are single
     * process-wide values shared by every caller of generateData, getData and
     * clearCheckedCombinations, so one generation run sees what the previous one left behind
     * unless it is cleared.
     */
    companion object {

        /**
         * Mutable name plus selection flag, for lists where the user toggles entries on and off;
         * toString exists only for readable log output.
         */
        class SelectableName(var name: String, var isSelected: Boolean) {
            override fun toString(): String {
                return "[Name: $name isSelected: $isSelected]"
            }
        }

        /**
         * Same holder as SelectableName but keeps a styled SpannableStringBuilder, so colours and
         * sizes set on the name survive while its selection flag changes.
         */
        class SelectableSpannableName(var name: SpannableStringBuilder, var isSelected: Boolean) {
            override fun toString(): String {
                return "[Name: $name isSelected: $isSelected]"
            }
        }

        /**
         * Key of one generation attempt (generator name, root, direction, inversion), compared
         * field by field in contains(). The inversion is typed Int? and is null whenever
         * generation runs without configured inversions.
         */
        class Tuple<Name, Root, Direction, Inversion>(var name: Name, var root: Root, var direction: Direction, var inversion: Int?) {
            override fun toString(): String {
                return "[Name: $name Root: $root Direction: $direction] Inversion: $inversion"
            }
        }

        /**
         * Returns null either when no generator and root fits between lowestOctave and
         * highestOctave at all, or when generateArray runs out of untried combinations; otherwise
         * it returns a GeneratedData with name, root, notes, ids, resolved direction, type and
         * inversion filled in. It resets checkedCombinations at the start, so each call starts a
         * fresh search.
         */
        fun generateData(
            arrayGeneratorList: ArrayList<ChordGenerator>,
            roots: List<String>,
            lowestOctave: Int, highestOctave: Int,
            direction: Direction,
            type: ChordType,
            shouldAvoidLastCombination: Boolean,
            possibleInversions: ArrayList<Int>?): GeneratedData? {
            // Passed unchanged to every generateArray call; only after a result exists is
            // ASCENDING_OR_DESCENDING turned into the concrete direction, worked out from the note
            // ids.
            var directionToTest = direction;
            // Without this precheck the retry loop below could keep drawing combinations that
            // never fit the range; a false answer here returns null before any shared state is
            // touched.
            val combinationFound = hasPossibleCombinations(arrayGeneratorList, roots, lowestOctave, highestOctave, direction, possibleInversions)
            return if (!combinationFound) {
                AppLog.debug("WARNING! No possible combinations found")
                null
            } else {
                val exerciseData = GeneratedData()
                var finalArray: ArrayList<ArrayList<String>>? = null
                // Clearing first and then seeding with the previous result means, when
                // shouldAvoidLastCombination is set, the exercise just played counts as already
                // tried and cannot be drawn again right away.
                checkedCombinations.clear()
                if (shouldAvoidLastCombination && lastCombination != null) {
                    checkedCombinations.add(lastCombination!!)
                }
                // Works on a copy so the shuffling here and inside generateArray never reorders
                // the caller's list; a null list stays null and means no inversion is applied.
                val tmpInversions = possibleInversions?.clone() as? ArrayList<Int>
                // Repeats until generateArray returns a non-null array whose first note and last
                // note both pass areNotesIdInRange; only those two notes are checked, not the ones
                // between them.
                do {
                    // Shuffling before each attempt makes index 0, the inversion that
                    // generateArray uses, a fresh random pick every round.
                    tmpInversions?.shuffle()
                    try {
                        finalArray = generateArray(
                            arrayGeneratorList,
                            roots,
                            directionToTest,
                            exerciseData,
                            shouldAvoidLastCombination,
                            tmpInversions
                        )
                    } catch(e: GenerationException) {
                        // GenerationException means every generator, root, inversion and direction
                        // tuple has been recorded in checkedCombinations, so no further attempt
                        // can succeed and the caller gets null.
                        return null
                    }
                    //Verify note/octave combination, we don't want notes that are too low or too high
                } while (finalArray == null || !areNotesIdInRange(lowestOctave, highestOctave,
                        finalArray[0][0], finalArray[finalArray.size - 1][0]
                )
                )

                // The loop only exits with a non-null array that passed the range check, so the
                // rest of the method works on this value.
                val verifiedFinalArray = finalArray

                // A MELODIC_AND_HARMONIC setting is decided here by a coin flip, so firstType
                // always stores either HARMONIC or MELODIC, never the combined value.
                val typeToTest = if (type == ChordType.MELODIC_AND_HARMONIC) {
                    if (Math.random() < 0.5)
                        ChordType.HARMONIC
                    else
                        ChordType.MELODIC
                } else {
                    type
                }

                exerciseData.firstType = typeToTest
                // getTypeArray folds one-note lists into a single sorted chord for HARMONIC and
                // returns the array untouched for MELODIC.
                exerciseData.firstVexFlowArrayNotes =
                    Utilities.getTypeArray(verifiedFinalArray, typeToTest)
                // Ids come from the array before the type conversion, one per melodic position, so
                // they follow the generated note order even when the stored notes are a sorted
                // chord.
                val firstArrayNotesIds = convertVexFlowArrayToIntArray(verifiedFinalArray)
                exerciseData.firstArrayNotesIds = firstArrayNotesIds
                // Example: ids [24, 28, 31] give ASCENDING and [31, 28, 24] give DESCENDING; equal
                // first and last ids count as ASCENDING. ASCENDING_AND_DESCENDING is left as it
                // is.
                if (directionToTest == Direction.ASCENDING_OR_DESCENDING) {
                    directionToTest =
                        if (firstArrayNotesIds[0] <= firstArrayNotesIds[firstArrayNotesIds.size - 1]) {
                            Direction.ASCENDING
                        } else {
                            Direction.DESCENDING
                        }
                }
                exerciseData.firstDirection = directionToTest
                // After generateArray the inversion it used sits at index 0 of this shared list,
                // since the tuple it records reads the same position.
                exerciseData.firstInversion = tmpInversions?.get(0)
                exerciseData
            }
        }

        /**
         * The last tuple produced while saveGenerated was set; generateData seeds
         * checkedCombinations with it so the next exercise differs. Reset only by
         * clearCheckedCombinations.
         */
        private var lastCombination: Tuple<String, String, Direction, Int>? = null

        // combinations already tried while generating
        private val checkedCombinations = ArrayList<Tuple<String, String, Direction, Int>>()

        /**
         * Returns true when the tuple already appears in list. A null generator or root also
         * counts as present, which is what makes generateArray's while loop run its body at least
         * once.
         */
        fun contains(
            list: ArrayList<Tuple<String, String, Direction, Int>>,
            generator: ChordGenerator?,
            root: String?,
            direction: Direction,
            inversion: Int?
        ): Boolean {
            // Both selections start as null in generateArray, so this branch forces the first
            // random draw.
            if (generator == null || root == null) {
                return true
            } else {
                for (item in list) {
                    AppLog.debug("comparing <" + item.name + "> <" + item.root + "> <" + item.direction + "> <" + item.inversion + "> with <" + generator.generatorName + "> <" + root + "> <" + direction + "> <" + inversion + ">")
                    // All four fields must match; a null inversion equals only another null
                    // inversion, so runs without inversions still compare correctly.
                    if (item.name == generator.generatorName && item.root == root && item.direction == direction && item.inversion == inversion) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Draws random tuples until one is not in checkedCombinations, builds its notes in melodic
         * layout, applies the inversion if the generator allows it, records the tuple and returns
         * getVariation's array, which may be null. Throws GenerationException when the tuple count
         * reaches the limit. Shuffles possibleInversions in place.
         */
        @Throws(GenerationException::class)
        private fun generateArray(
            arrayGenerator: ArrayList<ChordGenerator>,
            roots: List<String>,
            direction: Direction,
            generatedExerciseData: GeneratedData,
            saveGenerated: Boolean,
            possibleInversions: ArrayList<Int>?
        ): ArrayList<ArrayList<String>>? {
            var counter = 0
            var selectedGenerator: ChordGenerator? = null
            var selectedRoot: String? = null
            var tmpInversion: Int? = null
            var directionToTest = direction
            // Runs until the drawn tuple is new; each pass redraws generator, root, inversion and,
            // for ASCENDING_OR_DESCENDING, direction.
            while (contains(
                    checkedCombinations,
                    selectedGenerator,
                    selectedRoot,
                    directionToTest,
                    tmpInversion
                )
            ) {
                // Shuffling the index range and taking the last element is a uniform random pick;
                // an empty generator or root list would make this throw.
                selectedGenerator = arrayGenerator[(0 until arrayGenerator.size).shuffled().last()]
                selectedRoot = roots[roots.indices.shuffled().last()]
                counter = 0
                // Example for a triad with inversions [3, 0, 1]: the first pass always shuffles
                // once; if 3 lands at index 0 again it reshuffles until 0 or 1 leads. With [3]
                // alone it stops after one shuffle, and for seventh chords one shuffle is all that
                // happens.
                while (possibleInversions != null
                    && (counter == 0
                            || (!HarmonyChord.is7thChord(selectedGenerator.generatorName)
                            && !Chord.is7thChord(selectedGenerator.generatorName)
                            && possibleInversions[0] == 3 && possibleInversions.any { it != 3 }))
                ) {
                    //shuffle at least once, the third inversion is only kept for seventh chords
                    //or when it is the only one (a chord that cannot take it gives a null array)
                    possibleInversions.shuffle()
                    counter++
                }
                // The inversion at index 0 is the one tried; null when inversions are not
                // configured.
                tmpInversion = possibleInversions?.get(0)
                // Only ASCENDING_OR_DESCENDING is resolved randomly here; every other direction is
                // passed on as given.
                if (direction == Direction.ASCENDING_OR_DESCENDING) {
                    directionToTest =
                        if (Math.random() < 0.5) Direction.DESCENDING else Direction.ASCENDING
                }
                AppLog.debug("Checking combination <" + selectedGenerator.generatorName + "> <" + selectedRoot + "> <" + tmpInversion + "> <" + directionToTest + ">")
                // Limit is generators × roots × inversions (1 when none) × 2 for
                // ASCENDING_OR_DESCENDING. Example: 2 generators, 3 roots, inversions [0, 1],
                // ASCENDING_OR_DESCENDING give 24; once 24 tuples are recorded, including a seeded
                // lastCombination, the next draw throws.
                if (checkedCombinations.size >= (arrayGenerator.size * roots.size * (possibleInversions?.size
                        ?: 1)) * (if (direction == Direction.ASCENDING_OR_DESCENDING) 2 else 1)
                ) {
                    throw GenerationException()
                }
            }

            if (selectedGenerator == null) {
                AppLog.debug("Generator is null!")
            }
            generatedExerciseData.name = selectedGenerator!!.generatorName
            // Always requested as MELODIC, so every inner list holds one note; generateData
            // converts to the harmonic form afterwards.
            var exerciseArrayNotes = selectedGenerator.getVexFlowArray(
                selectedRoot!!,
                directionToTest,
                ChordType.MELODIC
            )
            // Taken before any inversion is applied, so root is the first note of the uninverted
            // array.
            generatedExerciseData.root = exerciseArrayNotes?.get(0)?.get(0)
            if (selectedGenerator.areInversionsAllowed() && possibleInversions != null && exerciseArrayNotes != null) {
                // An inversion number must index an existing note: a three-note array accepts 0 to
                // 2, so a 3 is shuffled away. Reshuffling repeats until index 0 holds a value that
                // fits, if one does; otherwise getInversionString gives null.
                while (possibleInversions[0] > (exerciseArrayNotes.size - 1)
                    && possibleInversions.any { it <= exerciseArrayNotes.size - 1 }) {
                    possibleInversions.shuffle()
                }
                // With inversion 0 or a value that fits, the note order changes; if no configured
                // value fits, the result is null and flows into getVariation.
                exerciseArrayNotes =
                    Chord.getInversionString(exerciseArrayNotes, possibleInversions[0])

            }
            // getVariation receives the possibly null array; a null result makes generateData try
            // another combination.
            val finalArray = selectedGenerator.getVariation(exerciseArrayNotes)
            // The attempt is recorded whether or not its notes later pass the range check in
            // generateData, so every retry there uses up one combination and the limit above is
            // eventually reached. The tuple stores the direction tested, as contains() compares it.
            checkedCombinations.add(
                Tuple(
                    selectedGenerator.generatorName,
                    selectedRoot,
                    directionToTest,
                    possibleInversions?.get(0)
                )
            )
            // Only attempts made with saveGenerated keep their tuple as lastCombination; an
            // attempt later rejected by the range check still overwrites it.
            if (saveGenerated) {
                lastCombination = checkedCombinations.last()
            }
            return finalArray
        }

        /**
         * A rhythm value counts as sounding only when its symbol is one of these nine; any other
         * symbol counts as silent.
         */
        private fun isRhythmWithSound(rhythm: String): Boolean {
            return rhythm == "h" || rhythm == "q" || rhythm == "e" || rhythm == "s" || rhythm == "t" || rhythm == "T" ||
                    rhythm == "d" || rhythm == "j" || rhythm == "i"
        }

        /**
         * True as soon as one element sounds; false for an empty list.
         */
        private fun hasRhythmsWithSound(possibleRhythms: ArrayList<RhythmNote>): Boolean {
            for (rhythm in possibleRhythms) {
                if (isRhythmWithSound(rhythm.textSymbol)) {
                    return true
                }
            }
            return false
        }

        /**
         * Fills measureCount measures with random rhythm values that add up exactly to the time
         * signature's quarter-note beat count, so no note crosses a barline. Throws
         * IllegalArgumentException when no value sounds or no remaining candidate fits the rest of
         * the current measure; isRhythmSelectionValid relies on that.
         */
        fun generateRhythmCombination(
            tSignature: String,
            measureCount: Int,
            possibleRhythms: ArrayList<RhythmNote>
        ): ArrayList<RhythmNote> {
            AppLog.debug("Generating next tSignature: <" + tSignature + "> measureCount <" + measureCount + "> possibleRhythms <" + possibleRhythms + ">")
            // The first note must sound, so a selection without a sounding value cannot be used.
            if (!hasRhythmsWithSound(possibleRhythms)) throw IllegalArgumentException()
            // Beats filled so far in the current measure, measured in quarter notes; reset to zero
            // each time a measure closes.
            var currentBeatCount: Double = 0.0
            // An unknown signature gives null here, and the later !! then throws
            // NullPointerException, which isRhythmSelectionValid does not catch.
            val timeSignature = MusicTheoryData.timeSignatureMap[tSignature]
            var currentSelection = ArrayList<RhythmNote>()
            // Counts measures from 1; only advances when a measure is filled exactly.
            var i = 1
            while (i <= measureCount) {
                // A fresh copy per note, because candidates that do not fit are removed from it,
                // and a later note may again use any value.
                val tmpPossibleRhythms = ArrayList(possibleRhythms)
                var nextRhythm = tmpPossibleRhythms.random()
                // Only the very first note of the whole sequence must sound; later measures may
                // start with any value.
                if (currentSelection.isEmpty()) {// first note should be with sound
                    while (!isRhythmWithSound(nextRhythm.textSymbol)) {
                        nextRhythm = tmpPossibleRhythms.random()
                    }
                }
                // Removed so that, if it does not fit, the fit loop draws from the remaining
                // values only.
                tmpPossibleRhythms.remove(nextRhythm)

                // Example: a count of 3.0 with 2.5 already used; a 1.0 value would make 3.5, so
                // another candidate is drawn, and a 0.5 value fits. Running out of candidates
                // throws IllegalArgumentException.
                while (currentBeatCount + nextRhythm.value > timeSignature!!.quarterNoteBeatsCount) {
                    AppLog.debug("nextRhythm: <" + nextRhythm + "> currentBeatCount <" + currentBeatCount + "> timeSignature!!.beats <" + timeSignature.quarterNoteBeatsCount + ">")
                    if (tmpPossibleRhythms.isEmpty()) {
                        throw IllegalArgumentException()
                    }
                    nextRhythm = tmpPossibleRhythms.random()
                    tmpPossibleRhythms.remove(nextRhythm)
                }

                currentBeatCount += nextRhythm.value
                currentSelection.add(nextRhythm)
                AppLog.debug("Current selection: <" + currentSelection + "> currentBeatCount <" + currentBeatCount + ">")
                // The measure closes only when the sum, converted to Float, equals the count
                // exactly; then the beat counter restarts and the next measure begins.
                if (timeSignature.quarterNoteBeatsCount == currentBeatCount.toFloat()) {
                    //we finished the measure
                    currentBeatCount = 0.0
                    i++
                }
            }

            // The first note may have been replaced by a silent value in the fit loop, so a
            // selection without any sounding note is thrown away and generated again.
            if (!hasRhythmsWithSound(currentSelection)) {
                return generateRhythmCombination(tSignature, measureCount, possibleRhythms)
            } else {
                return currentSelection
            }
        }

        private fun getMinInversion(possibleInversions: ArrayList<Int>): Int {
            var minInversion = 0
            for (inversion in possibleInversions) {
                inversion.let {
                    if (it < minInversion) {
                        minInversion = it
                    }
                }
            }
            return minInversion
        }

        /**
         * True when at least one generator and root pair produces notes whose first and last ids
         * fit the octave range. ASCENDING_OR_DESCENDING and ASCENDING_AND_DESCENDING succeed when
         * either concrete direction works.
         */
        fun hasPossibleCombinations(
            arrayGenerator: ArrayList<ChordGenerator>,
            roots: List<String>,
            lowestOctave: Int,
            highestOctave: Int,
            direction: Direction,
            possibleInversions: ArrayList<Int>?
        ): Boolean {
            // The recursive calls pass ASCENDING and DESCENDING, so they always take the else
            // branch and cannot recurse again.
            if (direction == Direction.ASCENDING_OR_DESCENDING || direction == Direction.ASCENDING_AND_DESCENDING) {
                //lets test it with ascending
                val combinationFound = hasPossibleCombinations(
                    arrayGenerator, roots,
                    lowestOctave, highestOctave,
                    Direction.ASCENDING, possibleInversions
                )
                return if (!combinationFound) {
                    //test it with descending
                    hasPossibleCombinations(
                        arrayGenerator, roots,
                        lowestOctave, highestOctave,
                        Direction.DESCENDING, possibleInversions
                    )
                } else {
                    true
                }
            } else {
                // Stops at the first fitting pair; empty generator or root lists give false.
                for (arrayGeneratorElement in arrayGenerator) {
                    for (rootString in roots) {
                        if (isCombinationPossible(
                                arrayGeneratorElement, rootString,
                                lowestOctave, highestOctave, direction, possibleInversions
                            )
                        ) {
                            return true
                        }
                    }
                }
                return false
            }
        }

        /**
         * Stricter than hasPossibleCombinations: every generator needs at least one root that
         * fits. An empty generator list gives true; a non-empty list with no roots gives false.
         */
        fun hasAllPossibleCombinations(
            arrayGenerator: ArrayList<ChordGenerator>,
            roots: List<String>,
            lowestOctave: Int,
            highestOctave: Int,
            direction: Direction,
            possibleInversions: ArrayList<Int>?
        ): Boolean {
                for (arrayGeneratorElement in arrayGenerator) {
                    //every generator needs at least one possible root
                    var combinationFound = false
                    for (rootString in roots) {
                        // For both combined directions, a root is accepted when either ascending
                        // or descending fits.
                        if (direction == Direction.ASCENDING_OR_DESCENDING || direction == Direction.ASCENDING_AND_DESCENDING) {
                            if (isCombinationPossible(
                                    arrayGeneratorElement, rootString,
                                    lowestOctave, highestOctave, Direction.ASCENDING, possibleInversions
                                ) || isCombinationPossible(
                                    arrayGeneratorElement, rootString,
                                    lowestOctave, highestOctave, Direction.DESCENDING, possibleInversions
                                )
                            ) {
                                combinationFound = true
                                break
                            }
                        } else {
                            if (isCombinationPossible(
                                    arrayGeneratorElement, rootString,
                                    lowestOctave, highestOctave, direction, possibleInversions
                                )
                            ) {
                                combinationFound = true
                                break
                            }
                        }
                    }
                    // One generator without any fitting root fails the whole check at once.
                    if (!combinationFound) {
                        return false
                    }
                }
                return true
        }

        /**
         * Builds the melodic array for one generator, root and direction, applies only the
         * inversion at index 0 of possibleInversions, and checks that the first and last notes are
         * in range. A null array from either step means the pair does not fit.
         */
        private fun isCombinationPossible(
            arrayGenerator: ChordGenerator,
            root: String,
            lowestOctave: Int,
            highestOctave: Int,
            direction: Direction,
            possibleInversions: ArrayList<Int>?
        ): Boolean {
            val arrayNotes = arrayGenerator.getVexFlowArray(root, direction, ChordType.MELODIC)
            // Only the first entry of possibleInversions is tried, so the answer depends on the
            // list's current order.
            val tmpArrayNotes =
                if (possibleInversions != null && arrayNotes != null)
                    Chord.getInversionString(arrayNotes, possibleInversions[0])
                else arrayNotes
            AppLog.debug("Verifying combination -> Root: <" + root + "> Generator: <" + arrayGenerator.generatorName + "> Result array: <" + tmpArrayNotes + ">")
            if (tmpArrayNotes != null) {
                if (areNotesIdInRange(
                        lowestOctave, highestOctave,
                        tmpArrayNotes[0][0], tmpArrayNotes[tmpArrayNotes.size - 1][0]
                    )
                ) {
                    AppLog.debug("Combination found! Root: <" + root + "> Generator name <" + arrayGenerator.generatorName + ">")
                    return true
                }
            }
            return false
        }

        /**
         * Returns the position of the first item equal to value, or 0 when none matches, which
         * cannot be told apart from a match at position 0.
         */
        fun getSpinnerIndexByInt(spinner: Spinner, value: Int): Int {
            var index = 0
            for (i in 0 until spinner.count) {
                if (spinner.getItemAtPosition(i) == value) {
                    index = i
                    break
                }
            }
            return index
        }

        fun getSpinnerIndexByString(spinner: Spinner, string: String?): Int {
            var index = 0
            for (i in 0 until spinner.count) {
                // Case-insensitive comparison of each item's toString; a null string matches
                // nothing, so 0 is returned.
                if (spinner.getItemAtPosition(i).toString().equals(string, true)) {
                    index = i
                    break
                }
            }
            return index
        }

        /**
         * Removes and returns the first generator whose generatorName equals the given name; when
         * none matches it returns null and the list keeps all its elements.
         */
        fun removeGenerator(generators: java.util.ArrayList<ChordGenerator>, generatorToRemove: String): ChordGenerator? {
            var toReturn: ChordGenerator? = null
            val it: MutableIterator<ChordGenerator> = generators.iterator()
            while (it.hasNext()) {
                val generator = it.next()
                if (generator.generatorName.equals(generatorToRemove) == true) {
                    toReturn = generator
                    break
                }
            }
            // Called even when nothing matched; removing null leaves a list of non-null generators
            // unchanged.
            generators.remove(toReturn)
            return toReturn
        }

        /**
         * Outer sizes must match; then each element of first's inner lists is compared with the
         * same position in second, and an inner-size difference seen during that walk also gives
         * false.
         */
        fun equals(first: ArrayList<ArrayList<String>>, second: ArrayList<ArrayList<String>>): Boolean {
            if (first.size != second.size) {
                return false
            } else {
                for (i in first.indices) {
                    for (j in first[i].indices) {
                        if (first[i].size != second[i].size || first[i][j] != second[i][j]) {
                            return false
                        }
                    }
                }
            }
            return true
        }

        /**
         * Every note must be non-null, have its last character as an octave within the bounds, and
         * give an id between 0 and 47 after accidentals; for GUITAR ids below 4 fail too.
         */
        fun areNotesIdInRange(
            lowestOctave: Int, highestOctave: Int,
            vararg noteList: String?
        ): Boolean {
            for (entry in noteList) {
                AppLog.debug("Verifying note range: <" + entry + "> currentInstrument <" + Global.currentInstrument + ">")
                if (entry == null) {
                    return false
                }
                // The octave is the last character and the id is read with accidentals, so both
                // must agree for the note to pass.
                val octave = extractOctave(entry)
                val id = getID(entry, true)
                // Id 4 is e/2 in getID's numbering, so on GUITAR anything below that note is
                // rejected.
                if (Global.currentInstrument == Instrument.GUITAR && id < 4) {
                    return false
                }
                // Example: "cb/2" has octave 2 but getID gives -1 after the flat, so it fails;
                // "b/5" gives 47 and passes when highestOctave is at least 5.
                if (octave < lowestOctave || octave > highestOctave || id < 0 || id > 47) {
                    AppLog.debug("<" + entry + ">: octave <" + octave + "> is not in the range -> <" + lowestOctave + "> <" + highestOctave + ">")
                    return false

                }
            }
            return true
        }

        /**
         * Empties the tried list and forgets the last result, so the next generateData call may
         * produce any combination, including the previous one.
         */
        fun clearCheckedCombinations() {
            checkedCombinations.clear()
            lastCombination = null;
        }

        /**
         * Unchecked cast: a missing key yields null, while a value of another type fails with
         * ClassCastException here.
         */
        fun extractArrayFromBundle(bundle: Bundle, id: String): ArrayList<String>? {
            AppLog.debug("Getting array from bundle -> key: <" + id + ">")
            return bundle.getSerializable(id) as ArrayList<String>?
        }

        /**
         * Number of grid columns: the screen width in dp divided by a fixed dp width per column
         * that depends on orientation and isTablet(); the division result is truncated.
         */
        fun calculateNoOfColumns(context: Context): Int {
            val displayMetrics = context.resources.displayMetrics
            // Converts pixels to dp; for example 1080 px at density 2.625 is about 411 dp.
            val dpWidth = displayMetrics.widthPixels / displayMetrics.density

            // Example: a portrait phone at 411 dp gives 411 / 70 = 5 columns; a landscape tablet
            // at 1280 dp gives 1280 / 180 = 7.
            return when {
                context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT && isTablet() -> {
                    (dpWidth / 120).toInt()
                }
                context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT -> {
                    (dpWidth / 70).toInt()
                }
                context.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT && isTablet() -> {
                    (dpWidth / 180).toInt()
                }
                context.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT -> {
                    (dpWidth / 140).toInt()
                }
                else -> {
                    -1
                }
            }
        }

        /**
         * Both spans cover the whole string with flags 0; size is a multiplier, so 1.5f shows the
         * text at 150 percent.
         */
        fun getColoredString(str: String, color: Int, size: Float): SpannableString {
            val spannable = SpannableString(str)
            spannable.setSpan(ForegroundColorSpan(color), 0, str.length, 0)
            spannable.setSpan(RelativeSizeSpan(size), 0, str.length, 0)
            return  spannable
        }

        /**
         * Accepts strings shaped as a letter a to g, one of the listed accidentals, a slash and
         * one octave digit from 2 to 5; for example "c##/4" passes, while "h/4" and "c/6" fail.
         */
        fun isValid(note: String?) : Boolean {
            if(note == null) {
                return false
            }
            if(note[0] != 'a'
                && note[0] != 'b'
                && note[0] != 'c'
                && note[0] != 'd'
                && note[0] != 'e'
                && note[0] != 'f'
                && note[0] != 'g'
            ) {
               return false
            }
            if(note[note.length - 1] != '2'
                && note[note.length - 1] != '3'
                && note[note.length - 1] != '4'
                && note[note.length - 1] != '5'
            ) {
                return false
            }
            // The accidental is everything between the letter and the slash; up to four flats or
            // four sharps, "n" or nothing are allowed.
            val accidental = note.substring(1, note.indexOf("/"))
            if(accidental != ""
                && accidental != "n"
                && accidental != "b"
                && accidental != "bb"
                && accidental != "bbb"
                && accidental != "bbbb"
                && accidental != "#"
                && accidental != "##"
                && accidental != "###"
                && accidental != "####"
            ) {
                return false
            }
            if(!note.contains("/")) {
                return false;
            } else {
                // A multi-digit octave such as "c/10" is rejected here, even though its last
                // character passed the earlier check.
                val extractedOctave = note.substring(note.indexOf("/") + 1)
                if(extractedOctave.length > 1) {
                    return false
                }
            }
            return true
        }

        /**
         * Valid when one measure in the current time signature can be generated without
         * IllegalArgumentException, meaning some value sounds and the measure could be filled
         * exactly.
         */
        fun isRhythmSelectionValid(possibleRhythms: ArrayList<RhythmNote>): Boolean {
            try {
                generateRhythmCombination(
                    Global.currentTimeSignature,
                    1,
                    possibleRhythms
                )
            } catch (e: IllegalArgumentException) {
                return false
            }
            return true
        }


        /**
         * Same id limits as areNotesIdInRange without the octave bounds: 0 to 47, and at least 4
         * for GUITAR.
         */
        fun isNoteIdValid(id: Int): Boolean {
            if (Global.currentInstrument == Instrument.GUITAR && id < 4) {
                return false
            }
            return !(id > 47 || id < 0)
        }

        /**
         * Returns true and sends a "dropOctaveException" analytics event when the note's octave
         * part is longer than one character; getData then gives up. Nothing is sent when
         * firebaseAnalytics is null.
         */
        fun logInvalidOctave(note: String, arrayGenerator: ChordGenerator, direction: Direction, type: ChordType, inversion: Int?): Boolean {
            val extractedOctave = note.substring(note.indexOf("/") + 1)
            if(extractedOctave.length > 1) {
                //octave with more than one digit, report it
                val data = Bundle()
                data.putString("arrayGenerator",arrayGenerator.toString())
                data.putString("root",note)
                data.putString("direction",direction.toString())
                data.putString("type",type.toString())
                data.putString("inversion",inversion?.toString() ?: "null")
                Global.firebaseAnalytics?.logEvent("dropOctaveException", data)
                return true
            }
            return false
        }

        fun getData(
            arrayGenerator: ChordGenerator,
            root: String,
            direction: Direction,
            type: ChordType,
            inversion: Int?
        ): GeneratedData? {
            // A single inversion becomes a one-element list so generateData can use it; null keeps
            // inversions off.
            var possibleInversions: ArrayList<Int>? = null
            inversion?.let {
                possibleInversions = ArrayList()
                possibleInversions.add(it)
            }

            var directionInUse = false
            var tmpRoot = root
            // Tries the given root within octaves 2 to 5, without avoiding the last combination,
            // so the same chord can be produced repeatedly.
            var data = generateData(
                arrayListOf(arrayGenerator),
                arrayListOf(root),
                2, 5, direction, type,
                false, possibleInversions
            )
            // Keeps moving the root while nothing is generated and the root's id, accidentals
            // included, is still valid; an invalid id ends the loop and null is returned.
            while (data == null && isNoteIdValid(getID(tmpRoot, true))) {
                if(logInvalidOctave(tmpRoot, arrayGenerator, direction, type, inversion)) {
                    return null
                }
                // Drops while the root is high enough, then switches to raising for good. Example,
                // ASCENDING from "g/4" (id 31): g/3 (19), g/2 (7), then since 7 < 12 it raises to
                // g/3, g/4, g/5 and g/6, whose id is -1 and stops the loop. DESCENDING from "c/5"
                // (36) drops once to c/4 (24), then raises.
                if (direction == Direction.ASCENDING && !directionInUse && getID(tmpRoot, true) >= 12 || direction == Direction.DESCENDING && !directionInUse && getID(tmpRoot, true) >= 35 || direction != Direction.ASCENDING && direction != Direction.DESCENDING && !directionInUse && getID(tmpRoot, true) >= 12) {
                    tmpRoot = dropOctave(tmpRoot)
                } else {
                    tmpRoot = raiseOctave(tmpRoot)
                    // Once set, the first three conditions can no longer hold, so every later step
                    // raises the octave.
                    directionInUse = true
                }
                data = generateData(
                    arrayListOf(arrayGenerator),
                    arrayListOf(tmpRoot),
                    2, 5, direction, type,
                    false, possibleInversions
                )
            }
            return data
        }

        /**
         * Compares each int with the id of the first note of the same position, accidentals
         * applied; sizes must match.
         */
        fun equalsNotesIds(first: ArrayList<Int>, second: ArrayList<ArrayList<String>>): Boolean {
            if (first.size != second.size) {
                return false
            } else {
                for (i in first.indices) {
                    if (first[i] != getID(second[i][0], true)) {
                        return false
                    }
                }
            }
            return true
        }

        /**
         * Enharmonic spellings compare equal: "c#/4" and "db/4" both give 25. Two notes that are
         * out of range both give -1 and also compare equal.
         */
        fun equalsIndex(first: String, second: String): Boolean {
            return getID(first, true)  == getID(second, true)
        }

        /**
         * Compares by id only the first note of each inner list; other notes in a harmonic list
         * are ignored.
         */
        fun equalsIndexes(first: ArrayList<ArrayList<String>>, second: ArrayList<ArrayList<String>>): Boolean {
            if (first.size != second.size) {
                return false
            } else {
                for (i in first.indices) {
                    val id = getID(first[i][0], true)
                    if (id  != getID(second[i][0], true)) {
                        return false
                    }
                }
            }
            return true
        }

        /**
         * Replaces the last character with the octave digit minus one, so "c/2" becomes "c/1". A
         * multi-digit octave throws IllegalArgumentException with the note as message; null fails
         * on the !!.
         */
        fun dropOctave(note: String?): String {
            var extractedOctave = note!!.substring(note.indexOf("/") + 1)
            if(extractedOctave.length > 1) {
                throw IllegalArgumentException(note)
            }
            val newOctave = (Character.getNumericValue(note[note.length - 1]) - 1)
            return note.substring(0, note.length - 1) + newOctave
        }

        /**
         * Same rule upward: "b/4" becomes "b/5" and "b/9" becomes "b/10", which dropOctave,
         * raiseOctave and isValid then reject.
         */
        fun raiseOctave(note: String?): String {
            var extractedOctave = note!!.substring(note.indexOf("/") + 1)
            if(extractedOctave.length > 1) {
                throw IllegalArgumentException(note)
            }
            val newOctave = (Character.getNumericValue(note[note.length - 1]) + 1)
            return note.substring(0, note.length - 1) + newOctave
        }

        /**
         * Inserts the accidental just before the slash, so ("c/4", "#") gives "c#/4" and ("c#/4",
         * "#") gives "c##/4".
         */
        fun addAccidental(note: String, accidental: String): String {
            val noteName = note.substring(0, note.indexOf("/"))
            val octavePart = note.substring(note.indexOf("/"))
            return noteName + accidental + octavePart
        }

        /**
         * Everything between the letter and the slash: "eb/3" gives "b" and "e/3" gives an empty
         * accidental.
         */
        fun extractAccidental(note: String): String {
            return note.substring(1, note.indexOf("/"))
        }

        /**
         * Reads only the last character; getID reads the character right after the slash, and the
         * two agree for single-digit octaves.
         */
        fun extractOctave(note: String): Int {
            AppLog.debug("Extracting octave from <" + note + ">")
            return Character.getNumericValue(note[note.length - 1])
        }

        /**
         * Shifts the id by one semitone per flat or sharp; "n" and no accidental leave it as it
         * is. Example: for "bb/4" the accidental is "b", so 35 becomes 34.
         */
        fun adjustNoteIdWithAccidentals(index: Int, note: String): Int {
            val extractedAccidental = note.substring(1, note.indexOf("/"))
            val adjustedId = when (extractedAccidental) {
                "b" -> index - 1
                "bb" -> index - 2
                "bbb" -> index - 3
                "bbbb" -> index - 4
                "#" -> index + 1
                "##" -> index + 2
                "###" -> index + 3
                "####" -> index + 4
                else -> index
            }
            AppLog.debug("Id after adjusting <" + adjustedId + ">")
            return adjustedId
        }

        /**
         * Semitone id with c/2 as 0 and 12 per octave, so octaves 2 to 5 cover 0 to 47. Examples:
         * "a#/3" is 9 + 12 + 1 = 22, "bb/4" is 34, and "cb/2" is -1 because the flat takes it
         * below 0.
         */
        fun getID(note: String, adjustWithAccidental: Boolean): Int {
            var id = when (note[0]) {
                'c' -> 0
                'd' -> 2
                'e' -> 4
                'f' -> 5
                'g' -> 7
                'a' -> 9
                'b' -> 11
                else -> -1
            }
            // The octave digit is the character right after the slash; any octave outside 2 to 5
            // makes the id -1.
            id = when (note[note.indexOf('/') + 1]) {
                '2' -> id
                '3' -> id + 12
                '4' -> id + 24
                '5' -> id + 36
                else -> -1
            }
            AppLog.debug("NoteId <" + id + ">")
            // Skipped for an id already at -1, so an invalid octave stays invalid whatever the
            // accidental; with adjustWithAccidental false, "c#/4" and "c/4" both give 24.
            if (adjustWithAccidental && id >= 0) {
                id = adjustNoteIdWithAccidentals(id, note)
            }
            // Anything pushed outside 0 to 47 by accidentals becomes -1, which callers treat as
            // out of range.
            return if(id in 0..47) { id } else { -1 }
        }

        /**
         * Flattens every non-empty note into its own one-note list in the original order; for
         * example [["c/4","e/4","g/4"]] becomes [["c/4"],["e/4"],["g/4"]].
         */
        fun convertToMelodicArray(array: ArrayList<ArrayList<String>>): ArrayList<ArrayList<String>> {
            val melodicArray = ArrayList<ArrayList<String>>()
            //empty element at the beginning
            melodicArray.add(ArrayList())
            for (notes in array) {
                for (note in notes) {
                    if (note.isNotEmpty()) {
                        val tmpArray = arrayListOf(note)
                        melodicArray.add(tmpArray)
                    }
                }
            }

            //remove empty elements from the notes list
            var counter = 0
            // Only the leading placeholder can be empty, since empty strings were never added;
            // with no notes at all the loop does not run and [[]] is returned.
            val lastIndex = melodicArray.size - 1
            while (counter < lastIndex) {
                if (melodicArray[counter].isEmpty()) {
                    melodicArray.removeAt(counter)
                }
                counter++
            }

            return melodicArray
        }

        /**
         * Gives every inner note list the same colour, fills annotations with one empty string per
         * list when it is empty, and returns the text of an argument list: notes, colours and
         * annotations as quoted JSON, then the quoted duration, the measure and the redraw flag.
         */
        fun getJSData(
            notesNames: ArrayList<ArrayList<String>>,
            color: String,
            annotations: ArrayList<String>,
            duration: String,
            measure: Int,
            redrawScore: Boolean
        ): String {
            val  colorArray = ArrayList<String>()
            notesNames.forEach {
                colorArray.add(color)
            }
            // Adds to the caller's list in place, so the caller sees the filled annotations
            // afterwards.
            if(annotations.isEmpty()) {
                notesNames.forEach {
                    annotations.add("")
                }
            }
            // Result shape: ('<notes json>','<colors json>','<annotations json>'
            // ,"<duration>",<measure>,<redrawScore>); with the semicolon included.
            return "('" + convertNestedListToJson(notesNames) + "','" + convertToJson(colorArray) + "','" + convertToJson(annotations)  + "' ,\"" + duration + "\"," + measure + "," + redrawScore + ");"
        }

        /**
         * Same output as the other overload, but each note list takes its colour from notesColors;
         * the two lists' sizes are not compared.
         */
        fun getJSData(
            notesNames: ArrayList<ArrayList<String>>,
            notesColors: ArrayList<String>,
            annotations: ArrayList<String>,
            duration: String,
            measure: Int,
            redrawScore: Boolean
        ): String {
            if(annotations.isEmpty()) {
                notesNames.forEach {
                    annotations.add("")
                }
            }
            return "('" + convertNestedListToJson(notesNames) + "','" + convertToJson(notesColors) + "','" + convertToJson(annotations)  + "' ,\"" + duration + "\"," + measure + "," + redrawScore + ");"
        }

        /**
         * Serializes the list through org.json's JSONArray into JSON array text.
         */
        fun convertToJson(data: ArrayList<String>): String {
            return JSONArray(data).toString()
        }

        /**
         * Same serialization applied to the nested list of notes.
         */
        fun convertNestedListToJson(data: ArrayList<ArrayList<String>>): String {
            return JSONArray(data).toString()
        }

        /**
         * MELODIC returns the same list instance. HARMONIC merges one-note lists into a single
         * list sorted by id, for example [["g/4"],["c/4"],["e/4"]] into [["c/4","e/4","g/4"]], but
         * returns the input unchanged as soon as any inner list already holds two or more notes.
         */
        fun getTypeArray(
            array: ArrayList<ArrayList<String>>,
            type: ChordType
        ): ArrayList<ArrayList<String>> {
            when (type) {
                ChordType.MELODIC -> return array
                ChordType.HARMONIC -> {
                    var harmonicArray: ArrayList<ArrayList<String>> = ArrayList()
                    harmonicArray.add(ArrayList())
                    for (item in array) {
                        // A list with more than one note means the array is already a chord, so no
                        // merging happens.
                        if (item.size <= 1) {
                            harmonicArray[0].add(item.get(0))
                        } else {
                            return array
                        }
                    }
                    // order the notes by id
                    harmonicArray.get(0)
                        .sortWith(Comparator { o1, o2 -> getID(o1, true) - getID(o2, true) })
                    return harmonicArray
                }
                // Picks HARMONIC or MELODIC with equal chance and recurses once with that concrete
                // type.
                ChordType.MELODIC_AND_HARMONIC -> {
                    //select random chord type
                    return getTypeArray(
                        array,
                        if (Math.random() < 0.5) ChordType.HARMONIC else ChordType.MELODIC
                    )
                }
            }
        }

        /**
         * Maps a localized note name from the string resources to VexFlow keys for the given
         * octave. Combined names yield both spellings, the sharp first; the conditions are checked
         * in order and the first match wins.
         */
        fun convertToVexFlow(rootNote: String, octave: String): ArrayList<String> {
            return when (rootNote) {
                Global.resources.getString(R.string.note_Db) -> arrayListOf("db/" + octave)
                // Enharmonic pairs give two keys, such as "c#/4" and "db/4" for octave 4.
                Global.resources.getString(R.string.note_DbCs) -> arrayListOf(
                    "c#/" + octave,
                    "db/" + octave
                )
                Global.resources.getString(R.string.note_Cb) -> arrayListOf("cb/" + octave)
                Global.resources.getString(R.string.note_C) -> arrayListOf("c/" + octave)
                Global.resources.getString(R.string.note_Cs) -> arrayListOf("c#/" + octave)
                Global.resources.getString(R.string.note_D) -> arrayListOf("d/" + octave)
                Global.resources.getString(R.string.note_Ds) -> arrayListOf("d#/" + octave)
                Global.resources.getString(R.string.note_EbDs) -> arrayListOf(
                    "d#/" + octave,
                    "eb/" + octave
                )
                Global.resources.getString(R.string.note_Eb) -> arrayListOf("eb/" + octave)
                Global.resources.getString(R.string.note_E) -> arrayListOf("e/" + octave)
                Global.resources.getString(R.string.note_Es) -> arrayListOf("e#/" + octave)
                Global.resources.getString(R.string.note_Fb) -> arrayListOf("fb/" + octave)
                Global.resources.getString(R.string.note_F) -> arrayListOf("f/" + octave)
                Global.resources.getString(R.string.note_Fs) -> arrayListOf("f#/" + octave)
                Global.resources.getString(R.string.note_GbFs) -> arrayListOf(
                    "f#/" + octave,
                    "gb/" + octave
                )
                Global.resources.getString(R.string.note_Gb) -> arrayListOf("gb/" + octave)
                Global.resources.getString(R.string.note_G) -> arrayListOf("g/" + octave)
                Global.resources.getString(R.string.note_Gs) -> arrayListOf("g#/" + octave)
                Global.resources.getString(R.string.note_AbGs) -> arrayListOf(
                    "g#/" + octave,
                    "ab/" + octave
                )
                Global.resources.getString(R.string.note_Ab) -> arrayListOf("ab/" + octave)
                Global.resources.getString(R.string.note_A) -> arrayListOf("a/" + octave)
                Global.resources.getString(R.string.note_As) -> arrayListOf("a#/" + octave)
                Global.resources.getString(R.string.note_BbAs) -> arrayListOf(
                    "a#/" + octave,
                    "bb/" + octave
                )
                Global.resources.getString(R.string.note_Bb) -> arrayListOf("bb/" + octave)
                Global.resources.getString(R.string.note_B) -> arrayListOf("b/" + octave)
                Global.resources.getString(R.string.note_Bs) -> arrayListOf("b#/" + octave)
                else -> {
                    // Any name not listed falls back to C in the same octave rather than failing.
                    arrayListOf("c/$octave")
                }
            }
        }

        /**
         * Reverse of convertToVexFlow for single spellings. Unknown spellings, including double
         * accidentals, give "". With withOctave, everything after '/' is appended.
         */
        fun convertFromVexFlow(rootNote: String, withOctave: Boolean): String {
            val note =
                when (rootNote.substring(0, rootNote.indexOf("/"))) {
                    "c" -> Global.resources.getString(R.string.note_C)
                    "db" -> Global.resources.getString(R.string.note_Db)
                    "cb" -> Global.resources.getString(R.string.note_Cb)
                    "c#" -> Global.resources.getString(R.string.note_Cs)
                    "d" -> Global.resources.getString(R.string.note_D)
                    "d#" -> Global.resources.getString(R.string.note_Ds)
                    "eb" -> Global.resources.getString(R.string.note_Eb)
                    "e" -> Global.resources.getString(R.string.note_E)
                    "e#" -> Global.resources.getString(R.string.note_Es)
                    "fb" -> Global.resources.getString(R.string.note_Fb)
                    "f" -> Global.resources.getString(R.string.note_F)
                    "f#" -> Global.resources.getString(R.string.note_Fs)
                    "gb" -> Global.resources.getString(R.string.note_Gb)
                    "g" -> Global.resources.getString(R.string.note_G)
                    "g#" -> Global.resources.getString(R.string.note_Gs)
                    "ab" -> Global.resources.getString(R.string.note_Ab)
                    "a" -> Global.resources.getString(R.string.note_A)
                    "bb" -> Global.resources.getString(R.string.note_Bb)
                    "a#" -> Global.resources.getString(R.string.note_As)
                    "b" -> Global.resources.getString(R.string.note_B)
                    "b#" -> Global.resources.getString(R.string.note_Bs)
                    else -> {
                        ""
                    }
                }
            // Example: "eb/3" with withOctave gives the localized Eb name followed by "3"; without
            // it only the name is returned.
            return if (withOctave) {
                note + rootNote.substring(rootNote.indexOf("/") + 1)
            } else {
                note
            }
        }

        /**
         * Looks up the table entry for the id and inserts its accidental before the slash; a
         * missing entry fails on the !!, and a null accidental leaves the plain name.
         */
        fun convertIntVexFlow(noteId: Int): String {
            return Utilities.addAccidental(
                MusicTheoryData.notes[noteId]!!.VexflowName,
                MusicTheoryData.notes[noteId]!!.VexflowAccidental ?: ""
            )
        }

        /**
         * Returns the first interval from MusicTheoryData.intervals whose diatonic distance and
         * semitone count both match the first two positions, or an empty name when fewer than two
         * positions exist or nothing matches.
         */
        fun getNameFromArray(notes: java.util.ArrayList<java.util.ArrayList<String>>): String {
            if (notes.size < 2) {
                return ""
            }
            var selectedName = ""
            //get semitones distance between first two elements
            val semitonesDistance =
                Math.abs(
                    Utilities.getID(
                        notes[0][0],
                        true
                    ) - Utilities.getID(notes[1][0], true)
                )
            //get distance between first two elements
            val diatonicDistance =
                Math.abs(
                    MusicTheoryData.notes[Utilities.getID(notes[0][0], false)]!!.distance -
                            MusicTheoryData.notes[Utilities.getID(notes[1][0], false)]!!.distance
                )
            AppLog.debug("Semitones <$semitonesDistance> distance <$diatonicDistance>")
            // Map iteration order decides which entry wins if two intervals share both values.
            for ((_, value) in MusicTheoryData.intervals) {
                if (value.distance == diatonicDistance && value.semitones == semitonesDistance) {
                    selectedName = value.name
                    break
                }
            }
            return selectedName
        }

        /**
         * Returns the root note of an inverted chord: 0 keeps the first note, and inversions 1 to
         * 3 count back from the end. Values above 3 throw IllegalArgumentException.
         */
        fun getRootFromInversion(notes: java.util.ArrayList<java.util.ArrayList<String>>, inversion: Int): String {
            // Chooses the layout. Example, harmonic [["g/4","c/5","e/5"]] with inversion 2: 3 - 2
            // = 1, not negative, so notes[0][1] gives c/5. Melodic [["g/4"],["c/5"],["e/5"]] with
            // inversion 2: 1 - 2 < 0, so notes[1][0] gives c/5.
            return if (notes[0].size - inversion < 0) {
                when (inversion) {
                    0 -> notes[0][0]
                    1 -> notes[notes.size - 1][0]
                    2 -> notes[notes.size - 2][0]
                    3 -> notes[notes.size - 3][0]
                    else -> throw IllegalArgumentException()
                }
            } else {
                when (inversion) {
                    0 -> notes[0][0]
                    1 -> notes[0][notes[0].size - 1]
                    2 -> notes[0][notes[0].size - 2]
                    3 -> notes[0][notes[0].size - 3]
                    else -> throw IllegalArgumentException()
                }
            }
        }

        /**
         * Converts each inner list into an IntArray of ids, keeping the nested shape, so harmonic
         * chords keep all their notes.
         */
        fun convertVexFlowArrayToArrayOfIntArray(
            notesList: ArrayList<ArrayList<String>>?
        ): ArrayList<IntArray> {
            val resultList = ArrayList<IntArray>()
            for (i in notesList!!.indices) {
                val idsArray = IntArray(notesList[i].size)
                for (j in notesList[i].indices) {
                    AppLog.debug("Will try to convert the note <" + notesList[i][j] + ">")
                    val definition = notesList[i][j][0]
                    val octave =
                        Character.getNumericValue(
                            notesList[i][j][notesList[i][j].indexOf("/") + 1]
                        )
                    // Finds the first table entry, among those whose name is at most three
                    // characters, with the same letter and octave digit as the note; the entry's
                    // index is taken as the base id.
                    for (t in 0 until MusicTheoryData.notes.size) {
                        if (MusicTheoryData.notes[t]!!.name.length > 3) {
                            continue
                        }
                        val octaveT =
                            Character.getNumericValue(
                                MusicTheoryData.notes[t]!!.VexflowName[MusicTheoryData.notes[t]!!.VexflowName.indexOf(
                                    "/"
                                ) + 1]
                            )
                        if (definition == MusicTheoryData.notes[t]!!.VexflowName[0]
                            && octave == octaveT
                        ) {

                            // The accidental of the note is then applied to that index; a note
                            // that matches no entry keeps the array's default 0.
                            idsArray[j] =
                                adjustNoteIdWithAccidentals(t, notesList[i][j])
                            break
                        }
                    }
                }
                resultList.add(idsArray)
            }
            return resultList
        }

        /**
         * Like convertVexFlowArrayToArrayOfIntArray but takes only the first note of each inner
         * list, giving one id per position of a melodic array.
         */
        fun convertVexFlowArrayToIntArray(
            notesList: ArrayList<ArrayList<String>>?
        ): IntArray {
            // Entries start at 0, so a note that matches no table entry reads as id 0.
            val idsArray = IntArray(notesList!!.size)
            for (i in notesList.indices) {
                AppLog.debug("Will try to convert the note <" + notesList[i][0] + ">")
                val definition = notesList[i][0][0]
                val octave =
                    Character.getNumericValue(notesList[i][0][notesList[i][0].indexOf("/") + 1])
                for (t in 0 until MusicTheoryData.notes.size) {
                    if (MusicTheoryData.notes[t]!!.name.length > 3) {
                        continue
                    }
                    val octaveT = Character.getNumericValue(MusicTheoryData.notes[t]!!.VexflowName[MusicTheoryData.notes[t]!!.VexflowName.indexOf("/") + 1])
                    if (definition == MusicTheoryData.notes[t]!!.VexflowName[0]
                        && octave == octaveT
                    ) {
                        idsArray[i] = adjustNoteIdWithAccidentals(t, notesList[i][0])
                        break
                    }
                }
            }
            return idsArray
        }

        /**
         * Reverse of convertConfigurationValueToString: matches the label against Global.resources
         * at call time, so a label saved in another language falls through to
         * IllegalArgumentException.
         */
        fun convertStringToConfigurationValue(selection: String): ConfigurationSelection {
            when(selection) {
                Global.resources.getString(R.string.only_melodic_intervals) -> return ChordType.MELODIC
                Global.resources.getString(R.string.only_harmonic_intervals) -> return ChordType.HARMONIC
                Global.resources.getString(R.string.melodic_and_harmonic_intervals) -> return ChordType.MELODIC_AND_HARMONIC
                Global.resources.getString(R.string.only_ascending) -> return Direction.ASCENDING
                Global.resources.getString(R.string.only_descending) -> return Direction.DESCENDING
                Global.resources.getString(R.string.ascending_and_descending) -> return Direction.ASCENDING_OR_DESCENDING
                Global.resources.getString(R.string.ascending_and_descending2) -> return Direction.ASCENDING_AND_DESCENDING
                Global.resources.getString(R.string.default_button) -> return ButtonType.DEFAULT
                Global.resources.getString(R.string.bubble_button) -> return ButtonType.BUBBLE
                Global.resources.getString(R.string.piano) -> return Instrument.PIANO
                Global.resources.getString(R.string.guitar) -> return Instrument.GUITAR
                Global.resources.getString(R.string.instrument_hi_hat) -> return RhythmInstrument.INSTRUMENT_PEDAL_HI_HAT
                Global.resources.getString(R.string.instrument_open_triangle) -> return RhythmInstrument.INSTRUMENT_OPEN_TRIANGLE
                Global.resources.getString(R.string.instrument_tom_drum) -> return RhythmInstrument.INSTRUMENT_HI_TOM
                Global.resources.getString(R.string.instrument_side_stick) -> return RhythmInstrument.INSTRUMENT_SIDE_STICK
                Global.resources.getString(R.string.instrument_bass_drum) -> return RhythmInstrument.INSTRUMENT_BASS_DRUM
                Global.resources.getString(R.string.instrument_acoustic_snare) -> return RhythmInstrument.INSTRUMENT_ACOUSTIC_SNARE
                Global.resources.getString(R.string.instrument_tambourine) -> return RhythmInstrument.INSTRUMENT_TAMBOURINE
                Global.resources.getString(R.string.instrument_hi_bongo) -> return RhythmInstrument.INSTRUMENT_HI_BONGO
                Global.resources.getString(R.string.instrument_none) -> return RhythmInstrument.INSTRUMENT_NONE
                else -> throw IllegalArgumentException()
            }
        }

        /**
         * Each string must be a key of rhythmNotesMap; an unknown key fails on the !! with
         * NullPointerException. Order and duplicates are kept.
         */
        fun convertRhythmsStringsToObjects(selectElements: ArrayList<String>): ArrayList<RhythmNote> {
            val elements =  java.util.ArrayList<RhythmNote>()
            for(selectedElement in selectElements) {
                elements.add(MusicTheoryData.rhythmNotesMap[selectedElement]!!)
            }
            return elements
        }

        /**
         * Each configuration value maps to one resource label; both combined directions have their
         * own labels so they can be told apart when read back.
         */
        fun convertConfigurationValueToString(value: ConfigurationSelection): String {
            when(value) {
                ChordType.MELODIC -> return Global.resources.getString(R.string.only_melodic_intervals)
                ChordType.HARMONIC -> return Global.resources.getString(R.string.only_harmonic_intervals)
                ChordType.MELODIC_AND_HARMONIC -> return Global.resources.getString(R.string.melodic_and_harmonic_intervals)
                Direction.ASCENDING -> return Global.resources.getString(R.string.only_ascending)
                Direction.DESCENDING -> return Global.resources.getString(R.string.only_descending)
                Direction.ASCENDING_OR_DESCENDING -> return Global.resources.getString(R.string.ascending_and_descending)
                Direction.ASCENDING_AND_DESCENDING -> return Global.resources.getString(R.string.ascending_and_descending2)
                ButtonType.DEFAULT -> return Global.resources.getString(R.string.default_button)
                ButtonType.BUBBLE -> return Global.resources.getString(R.string.bubble_button)
                Instrument.PIANO -> return Global.resources.getString(R.string.piano)
                Instrument.GUITAR -> return Global.resources.getString(R.string.guitar)
                RhythmInstrument.INSTRUMENT_NONE -> return Global.resources.getString(R.string.instrument_none)
                RhythmInstrument.INSTRUMENT_TAMBOURINE -> return Global.resources.getString(R.string.instrument_tambourine)
                RhythmInstrument.INSTRUMENT_HI_BONGO -> return Global.resources.getString(R.string.instrument_hi_bongo)
                RhythmInstrument.INSTRUMENT_HI_TOM -> return Global.resources.getString(R.string.instrument_tom_drum)
                RhythmInstrument.INSTRUMENT_SIDE_STICK -> return Global.resources.getString(R.string.instrument_side_stick)
                RhythmInstrument.INSTRUMENT_BASS_DRUM -> return Global.resources.getString(R.string.instrument_bass_drum)
                RhythmInstrument.INSTRUMENT_PEDAL_HI_HAT -> return Global.resources.getString(R.string.instrument_hi_hat)
                RhythmInstrument.INSTRUMENT_ACOUSTIC_SNARE -> return Global.resources.getString(R.string.instrument_acoustic_snare)
                RhythmInstrument.INSTRUMENT_OPEN_TRIANGLE -> return Global.resources.getString(R.string.instrument_open_triangle)
                else -> throw IllegalArgumentException()
            }
        }

        /**
         * Maps a full interval or chord name to its short form using the given context's
         * resources; a name not in the list is returned unchanged.
         */
        fun getNameAbbreviation(name: String, context: Context): String {
            when(name) {
                context.resources.getString(R.string.PerfectUnison) -> return context.resources.getString(R.string.PerfectUnisonShort)
                context.resources.getString(R.string.AugumentedUnison) -> return context.resources.getString(R.string.AugumentedUnisonShort)
                context.resources.getString(R.string.DiminishedSecond) -> return context.resources.getString(R.string.DiminishedSecondShort)
                context.resources.getString(R.string.minorSecond) -> return context.resources.getString(R.string.minorSecondShort)
                context.resources.getString(R.string.MajorSecond) -> return context.resources.getString(R.string.MajorSecondShort)
                context.resources.getString(R.string.AugumentedSecond) -> return context.resources.getString(R.string.AugumentedSecondShort)
                context.resources.getString(R.string.DiminishedThird) -> return context.resources.getString(R.string.DiminishedThirdShort)
                context.resources.getString(R.string.minorThird) -> return context.resources.getString(R.string.minorThirdShort)
                context.resources.getString(R.string.MajorThird) -> return context.resources.getString(R.string.MajorThirdShort)
                context.resources.getString(R.string.AugumentedThird) -> return context.resources.getString(R.string.AugumentedThirdShort)
                context.resources.getString(R.string.PerfectFourth) -> return context.resources.getString(R.string.PerfectFourthShort)
                context.resources.getString(R.string.DiminishedFourth) -> return context.resources.getString(R.string.DiminishedFourthShort)
                context.resources.getString(R.string.Tritone) -> return context.resources.getString(R.string.TritoneShort)
                context.resources.getString(R.string.PerfectFifth) -> return context.resources.getString(R.string.PerfectFifthShort)
                context.resources.getString(R.string.AugumentedFifth) -> return context.resources.getString(R.string.AugumentedFifthShort)
                context.resources.getString(R.string.DiminishedSixth) -> return context.resources.getString(R.string.DiminishedSixthShort)
                context.resources.getString(R.string.minorSixth) -> return context.resources.getString(R.string.minorSixthShort)
                context.resources.getString(R.string.MajorSixth) -> return context.resources.getString(R.string.MajorSixthShort)
                context.resources.getString(R.string.AugumentedSixth) -> return context.resources.getString(R.string.AugumentedSixthShort)
                context.resources.getString(R.string.DiminishedSeventh) -> return context.resources.getString(R.string.DiminishedSeventhShort)
                context.resources.getString(R.string.minorSeventh) -> return context.resources.getString(R.string.minorSeventhShort)
                context.resources.getString(R.string.MajorSeventh) -> return context.resources.getString(R.string.MajorSeventhShort)
                context.resources.getString(R.string.AugumentedSeventh) -> return context.resources.getString(R.string.AugumentedSeventhShort)
                context.resources.getString(R.string.DiminishedOctave) -> return context.resources.getString(R.string.DiminishedOctaveShort)
                context.resources.getString(R.string.PerfectOctave) -> return context.resources.getString(R.string.PerfectOctaveShort)
                context.resources.getString(R.string.AugumentedOctave) -> return context.resources.getString(R.string.AugumentedOctaveShort)
                context.resources.getString(R.string.minorNinth) -> return context.resources.getString(R.string.minorNinthShort)
                context.resources.getString(R.string.MajorNinth) -> return context.resources.getString(R.string.MajorNinthShort)
                context.resources.getString(R.string.AugumentedNinth) -> return context.resources.getString(R.string.AugumentedNinthShort)
                context.resources.getString(R.string.DiminishedTenth) -> return context.resources.getString(R.string.DiminishedTenthShort)
                context.resources.getString(R.string.minorTenth) -> return context.resources.getString(R.string.minorTenthShort)
                context.resources.getString(R.string.MajorTenth) -> return context.resources.getString(R.string.MajorTenthShort)
                context.resources.getString(R.string.AugumentedTenth) -> return context.resources.getString(
                    R.string.AugumentedTenthShort)
                context.resources.getString(R.string.DiminishedEleventh) -> return context.resources.getString(
                    R.string.DiminishedEleventhShort)
                context.resources.getString(R.string.PerfectEleventh) -> return context.resources.getString(R.string.PerfectEleventhShort)
                context.resources.getString(R.string.AugmentedEleventh) -> return context.resources.getString(
                    R.string.AugmentedEleventhShort)
                context.resources.getString(R.string.DiminishedTwelfth) -> return context.resources.getString(R.string.DiminishedTwelfthShort)
                context.resources.getString(R.string.PerfectTwelfth) -> return context.resources.getString(R.string.PerfectTwelfthShort)
                context.resources.getString(R.string.AugmentedTwelfth) -> return context.resources.getString(
                    R.string.AugmentedTwelfthShort)
                context.resources.getString(R.string.DiminishedThirteenth) -> return context.resources.getString(
                    R.string.DiminishedThirteenthShort)
                context.resources.getString(R.string.minorThirteenth) -> return context.resources.getString(
                    R.string.minorThirteenthShort)
                context.resources.getString(R.string.MajorThirteenth) -> return context.resources.getString(
                    R.string.MajorThirteenthShort)
                context.resources.getString(R.string.AugmentedThirteenth) -> return context.resources.getString(
                    R.string.AugmentedThirteenthShort)
                context.resources.getString(R.string.DiminishedFourteenth) -> return context.resources.getString(
                    R.string.DiminishedFourteenthShort)
                context.resources.getString(R.string.minorFourteenth) -> return context.resources.getString(
                    R.string.minorFourteenthShort)
                context.resources.getString(R.string.MajorFourteenth) -> return context.resources.getString(
                    R.string.MajorFourteenthShort)
                context.resources.getString(R.string.AugmentedFourteenth) -> return context.resources.getString(
                    R.string.AugmentedFourteenthShort)
                context.resources.getString(R.string.DiminishedFifteenth) -> return context.resources.getString(
                    R.string.DiminishedFifteenthShort)
                context.resources.getString(R.string.DoubleOctave) -> return context.resources.getString(R.string.DoubleOctaveShort)
                context.resources.getString(R.string.MajorTriad) -> return context.resources.getString(R.string.MajorTriadShort)
                context.resources.getString(R.string.minorTriad) -> return context.resources.getString(R.string.minorTriadShort)
                context.resources.getString(R.string.DiminishedTriad) -> return context.resources.getString(R.string.DiminishedTriadShort)
                context.resources.getString(R.string.AugmentedTriad) -> return context.resources.getString(R.string.AugmentedTriadShort)
                context.resources.getString(R.string.MajorSeventhChord) -> return context.resources.getString(
                    R.string.MajorSeventhChordShort)
                context.resources.getString(R.string.minorSeventhChord) -> return context.resources.getString(
                    R.string.minorSeventhChordShort)
                context.resources.getString(R.string.minorMajorSeventhChord) -> return context.resources.getString(
                    R.string.minorMajorSeventhChordShort)
                context.resources.getString(R.string.dominantSeventhChord) -> return context.resources.getString(
                    R.string.dominantSeventhChordShort)
                context.resources.getString(R.string.halfDiminishedSeventhChord) -> return context.resources.getString(
                    R.string.halfDiminishedSeventhChordShort)
                context.resources.getString(R.string.diminishedSeventhChord) -> return context.resources.getString(
                    R.string.diminishedSeventhChordShort)
                context.resources.getString(R.string.diminishedMajorSeventhChord) -> return context.resources.getString(
                    R.string.diminishedMajorSeventhChordShort)
                context.resources.getString(R.string.augmentedSeventhChord) -> return context.resources.getString(
                    R.string.augmentedSeventhChordShort)
                context.resources.getString(R.string.augmentedMajorSeventhChord) -> return context.resources.getString(
                    R.string.augmentedMajorSeventhChordShort)
                context.resources.getString(R.string.suspendedSecondChord) -> return context.resources.getString(
                    R.string.suspendedSecondChordShort)
                context.resources.getString(R.string.suspendedfourthChord) -> return context.resources.getString(
                    R.string.suspendedfourthChordShort)
                context.resources.getString(R.string.seventhSuspendedfourthChord) -> return context.resources.getString(
                    R.string.seventhSuspendedfourthChordShort)
                context.resources.getString(R.string.dominantSeventhSuspendedfourthChord) -> return context.resources.getString(
                    R.string.dominantSeventhSuspendedfourthChordShort)
                context.resources.getString(R.string.dominantSeventhFlatFiveChord) -> return context.resources.getString(
                    R.string.dominantSeventhFlatFiveChordShort)
                context.resources.getString(R.string.dominantMinorNinthChord) -> return context.resources.getString(
                    R.string.dominantMinorNinthChordShort)
                context.resources.getString(R.string.minorNinthChord) -> return context.resources.getString(
                    R.string.minorNinthChordShort)
                context.resources.getString(R.string.majorNinthChord) -> return context.resources.getString(
                    R.string.majorNinthChordShort)
                context.resources.getString(R.string.dominantEleventhChord) -> return context.resources.getString(
                    R.string.dominantEleventhChordShort)
                context.resources.getString(R.string.minorEleventhChord) -> return context.resources.getString(
                    R.string.minorEleventhChordShort)
                context.resources.getString(R.string.majorEleventhChord) -> return context.resources.getString(
                    R.string.majorEleventhChordShort)
                context.resources.getString(R.string.dominantEleventhFlatNinthChord) -> return context.resources.getString(
                    R.string.dominantEleventhFlatNinthChordShort)
                context.resources.getString(R.string.dominantThirteenthChord) -> return context.resources.getString(
                    R.string.dominantThirteenthChordShort)
                context.resources.getString(R.string.minorThirteenthChord) -> return context.resources.getString(
                    R.string.minorThirteenthChordShort)
                context.resources.getString(R.string.majorThirteenthChord) -> return context.resources.getString(
                    R.string.majorThirteenthChordShort)
                context.resources.getString(R.string.dominantThirteenthFlatNinthChord) -> return context.resources.getString(
                    R.string.dominantThirteenthFlatNinthChordShort)
                context.resources.getString(R.string.tristanChord) -> return context.resources.getString(R.string.tristanChordShort)
                else -> return name
            }
        }

        /**
         * On API 29 and later uses BlendModeColorFilter; older versions fall back to the
         * PorterDuff overload. Both apply the colour in SRC_ATOP mode, so it only shows where the
         * drawable has its own pixels.
         */
        fun setColorFilter(drawable: Drawable, color: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
            } else {
                // PorterDuff is deprecated
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        }

        /**
         * A null argument falls back to Global.resources; from API 24 on, the first entry of the
         * locale list is used.
         */
        fun getLocale(resources: Resources?): Locale {
            val config = (resources ?: Global.resources).configuration
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) config.locales.get(0) else config.locale
        }

        /**
         * ASCENDING_OR_DESCENDING has no label here and throws IllegalArgumentException, so
         * callers must resolve it to a concrete direction first.
         */
        fun getDirectionText(direction: Direction): String {
            return when(direction) {
                Direction.ASCENDING -> Global.resources.getString(R.string.ascending)
                Direction.DESCENDING -> Global.resources.getString(R.string.descending)
                Direction.ASCENDING_AND_DESCENDING -> Global.resources.getString(R.string.ascending_and_descending2)
                else -> throw IllegalArgumentException()
            }
        }

        /**
         * Each element minus the first, so [24, 28, 31] gives [0, 4, 7]; an empty array gives an
         * empty result without reading any element.
         */
        fun convertIntArrayToSemitonesDistanceArray(array: IntArray): IntArray {
            val semitonesDistanceArray = IntArray(array.size)
            var counter = 0
            for(item in array) {
                semitonesDistanceArray[counter] = array[counter] - array[0]
                counter++
            }
            return semitonesDistanceArray
        }

        /**
         * Copies through Java serialization: everything reachable from obj must be Serializable or
         * NotSerializableException is thrown; the result is cast back unchecked.
         */
        fun <T : Serializable> deepCopy(obj: T?): T? {
            if (obj == null) {
                return null
            }
            val byteArrayOutputStream = ByteArrayOutputStream()
            val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
            objectOutputStream.writeObject(obj)
            objectOutputStream.close()
            val byteArrayInputStream =
                ByteArrayInputStream(byteArrayOutputStream.toByteArray())
            val objectInputStream = ObjectInputStream(byteArrayInputStream)
            return objectInputStream.readObject() as T
        }

        /**
         * Reads the whole stream as UTF-8 text in 1024-character chunks; a null stream gives an
         * empty string. The stream is not closed here, so the caller still owns it.
         */
        @Throws(IOException::class)
        fun StreamToString(`in`: InputStream?): String {
            if (`in` == null) return ""

            val writer = StringWriter()
            val buffer = CharArray(1024)
            val reader: Reader = BufferedReader(InputStreamReader(`in`, "UTF-8"))
            var n: Int
            // read returns -1 only at the end of the stream; each chunk writes just the n
            // characters actually read.
            while ((reader.read(buffer).also { n = it }) != -1) {
                writer.write(buffer, 0, n)
            }
            return writer.toString()
        }

        /**
         * Only 0 to 3 have labels; any other value gives null.
         */
        fun convertInversionIntToString(inversion: Int): String? {
            return when(inversion) {
                0 -> return Global.resources.getString(R.string.root)
                1 -> return Global.resources.getString(R.string.inversion1)
                2 -> return Global.resources.getString(R.string.inversion2)
                3 -> return Global.resources.getString(R.string.inversion3)
                else -> null
            }
        }

        /**
         * Labels that match no inversion are dropped; an empty result and a null input both give
         * null, which generateData treats as no inversions.
         */
        fun convertInversionsStringsToInt(inversions: ArrayList<String>?): ArrayList<Int>? {
            inversions?.let {
                val inversionsInt = ArrayList<Int>()
                for(inversion in inversions) {
                    convertInversionStringToInt(inversion)?.let {
                        inversionsInt.add(it)
                    }
                }
                return if(inversionsInt.isEmpty()){ null } else { inversionsInt }
            }
            return null

        }

        /**
         * Reverse of convertInversionIntToString, matched against Global.resources; an unknown
         * label gives null.
         */
        fun convertInversionStringToInt(inversion: String): Int? {
            return when(inversion) {
                Global.resources.getString(R.string.root) -> return 0
                Global.resources.getString(R.string.inversion1) -> return 1
                Global.resources.getString(R.string.inversion2) -> return 2
                Global.resources.getString(R.string.inversion3) -> return 3
                else -> null
            }
        }

        /**
         * Locks the activity to its current orientation; anything other than portrait is locked to
         * landscape.
         */
        @SuppressLint("SourceLockedOrientationActivity")
        fun lockOrientation(activity: Activity) {
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }

        /**
         * Unwraps nested ContextWrapper layers until an Activity is found; a chain that ends in
         * some other context throws IllegalStateException.
         */
        fun getActivity(context: Context): Activity {
            if (context is Activity) return context
            if (context is ContextWrapper) return getActivity(context.baseContext)
            throw IllegalStateException("Non Activity based context")
        }

        /**
         * Read from a boolean resource, so the answer follows the resource qualifiers of the
         * current configuration.
         */
        fun isTablet(): Boolean = Global.resources.getBoolean(R.bool.isTablet)

        /**
         * Maps the display density to a fixed value by ranges, checked from the highest density
         * down.
         */
        fun getScreenDpi(activity: Activity): Int {
            val dm = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(dm)
            val density = activity.resources.displayMetrics.density
            // Example: density 2.75 gives 250, exactly 2.5 also gives 250, 1.0 gives 105, and
            // anything below 1 gives 80.
            return when {
                density >= 4 -> 350
                density >= 3 && density < 4 -> 310
                density >= 2.5 && density < 3 -> 250
                density >= 2 && density < 2.5 -> 210
                density >= 1.7 && density < 2 -> 170
                density >= 1.5 && density < 1.7 -> 150
                density >= 1.2 && density < 1.5 -> 130
                density >= 1 && density < 1.2 -> 105
                else -> 80
            }
        }
    }

}
