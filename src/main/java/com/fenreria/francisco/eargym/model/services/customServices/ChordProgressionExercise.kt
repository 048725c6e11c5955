/*
 * Builds a chord progression in a random tonality and checks the user's chords against it, one
 * chord per answer. generateNext picks the tonality and generates chordProgressionCount chords. It
 * merges them into one GeneratedData, stores it as expectedAnswerData and publishes it.
 * verifyUserAnswerInternal compares each answer's annotation with the expected annotation at the
 * next open position. It records the answer in green or red in userAnswerData and publishes that.
 * generateNext sets userAnswerData to null, so each new progression starts a fresh answer.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import answers.Answer
import chords.HarmonyChord
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction
import com.fenreria.francisco.eargym.model.apis.ChordRootResolver
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import app.exercise.GeneratedData
import app.exercise.MusicTheoryData
import kotlin.random.Random

class ChordProgressionExercise : HarmonyExercise() {

    override fun generateNext() {
        // generate tonality
        generateModeTonality()
        // With userAnswerData null, the next verify call builds new answer lists instead of
        // trimming the previous exercise's lists.
        userAnswerData = null
        // generate progression
        val arrayList = ArrayList<GeneratedData>()
        Utilities.clearCheckedCombinations()
        for (i in 1..exerciseConfiguration.chordProgressionCount) {
            // generators depend on whether the current tonality is minor or major
            val selectedGenerator = (if (ChordRootResolver.isMinor(HarmonyChord.currentTonality)) {
                selectedGeneratorsMinor
            } else {
                selectedGeneratorsMajor
            })

            // The !! throws if generateData returns null, so generation stops before
            // expectedAnswerData is replaced or published.
            arrayList.add(Utilities.generateData(
                selectedGenerator,
                arrayListOf("c/4"),
                2,
                5,
                exerciseConfiguration.direction,
                exerciseConfiguration.type,
                Random.nextBoolean(),
                exerciseConfiguration.possibleInversions
            )!!)
        }

        // Each chord adds only its first VexFlow note entry, its inversion, its note ids and its
        // annotation. With a count of 4, each merged list holds 4 entries in generation order, and
        // the same index refers to the same chord in every list.
        val progressionGeneratedData = GeneratedData()
        progressionGeneratedData.firstVexFlowArrayNotes = ArrayList()
        progressionGeneratedData.chordProgressionInversions = ArrayList()
        progressionGeneratedData.chordProgressionNotesIds = ArrayList()
        progressionGeneratedData.firstArrayAnnotations = ArrayList()
        for (generatedData in arrayList) {
            progressionGeneratedData.firstVexFlowArrayNotes!!.add(generatedData.firstVexFlowArrayNotes!![0])
            progressionGeneratedData.chordProgressionInversions!!.add(generatedData.firstInversion!!)
            progressionGeneratedData.chordProgressionNotesIds!!.add(generatedData.firstArrayNotesIds!!)

            // find the annotation for each chord
            val is7thChord = HarmonyChord.is7thChord(generatedData.name!!)
            // The inversion is set on HarmonyChord before the generator is fetched, so the
            // annotation read below reflects that inversion.
            HarmonyChord.setInversion(is7thChord, generatedData.firstInversion!!)
            val chordGenerator =
                MusicTheoryData.getArrayGenerator(activityId, generatedData.name!!) as HarmonyChord
            val vexFlowAnnotation = chordGenerator.vexFlowChordAnnotation
            progressionGeneratedData.firstArrayAnnotations!!.add(vexFlowAnnotation)
        }
        AppLog.debug("Chord progression data <$progressionGeneratedData>")
        expectedAnswerData = progressionGeneratedData
        // Mode and tonality are filled in before publishing, so subscribers receive them with the
        // progression.
        progressionGeneratedData.mode = ChordRootResolver.getMode(HarmonyChord.currentTonality)
        progressionGeneratedData.tonality = HarmonyChord.currentTonality
        expectedAnswerDataPublisher.publish(progressionGeneratedData)
    }

    override fun verifyUserAnswerInternal(answer: Answer<Any>) {
        val answerNotesStr = answer.value as String

        // check if already correct
        if (userAnswerData != null) {
            // Once the whole progression is correct, further answers are ignored: no try is spent
            // and nothing is published.
            if (userAnswerData!!.isUserAnswerCorrect) {
                AppLog.debug("Already correct")
                return
            }
        }

        // prepare the answerData on the first answer only - for the next answers just remove the last element
        if (userAnswerData == null) {
            userAnswerData = GeneratedData()
            userAnswerData!!.firstVexFlowArrayNotes = ArrayList()
            userAnswerData!!.firstArrayAnnotations = ArrayList()
            userAnswerData!!.firstArrayColors = ArrayList()
            userAnswerData!!.chordProgressionNotesIds = ArrayList()
        } else {
            // A wrong previous answer leaves isUserAnswerPartialCorrect false. Its red chord is
            // then removed from all four lists, so the user retries the same position. Correct
            // chords stay in the lists.
            if (!userAnswerData!!.isUserAnswerPartialCorrect) {
                userAnswerData!!.firstVexFlowArrayNotes!!.removeAt(userAnswerData!!.firstVexFlowArrayNotes!!.size - 1)
                userAnswerData!!.firstArrayAnnotations!!.removeAt(userAnswerData!!.firstArrayAnnotations!!.size - 1)
                userAnswerData!!.firstArrayColors!!.removeAt(userAnswerData!!.firstArrayColors!!.size - 1)
                userAnswerData!!.chordProgressionNotesIds!!.removeAt(userAnswerData!!.chordProgressionNotesIds!!.size - 1)
            }
        }

        // generate the notes
        AppLog.debug("Received user answer <$answer>")
        val chordGenerator =
            MusicTheoryData.getArrayGenerator(activityId, answerNotesStr) as HarmonyChord
        val chordAnnotation = chordGenerator.vexFlowChordAnnotation
        // The expected index is the number of chords already kept. After two correct chords the
        // lists hold 2, so the answer is compared with expected annotation [2], the third chord.
        val annotation = expectedAnswerData!!.firstArrayAnnotations!![userAnswerData!!.firstArrayAnnotations!!.size]
        // generate the output "drawable" and "colors"
        AppLog.debug("Comparing received <$chordAnnotation> with expected <$annotation>")
        // The answered chord is drawn from "c/4", ascending and harmonic, in the inversion the
        // fetched generator holds.
        val data = Utilities.getData(
            chordGenerator, "c/4",
            Direction.ASCENDING,
            ChordType.HARMONIC, chordGenerator.inversion
        )
        if (chordAnnotation == annotation) {
            // correct
            val size = userAnswerData!!.firstVexFlowArrayNotes!!.size
            // size is counted before this chord is appended. With 4 expected chords, a size of 3
            // means this answer completes the progression and marks it fully correct.
            if (size == expectedAnswerData!!.firstVexFlowArrayNotes!!.size - 1) {
                userAnswerData!!.isUserAnswerCorrect = true
                userAnswerData!!.isUserAnswerPartialCorrect = false
            } else {
                userAnswerData!!.isUserAnswerPartialCorrect = true
            }
            userAnswerData!!.firstArrayColors!!.add("green")
        } else {
            // incorrect - decrease try count
            userAnswerData!!.firstArrayColors!!.add("red")
            userAnswerData!!.isUserAnswerPartialCorrect = false
            // Only wrong answers cost a try, and triesCounter is copied into userAnswerData before
            // publishing.
            decreaseTriesCount()
        }

        // The chord is appended even when wrong, so it shows in red until the next answer removes
        // it.
        userAnswerData!!.chordProgressionNotesIds!!.add(data!!.firstArrayNotesIds!!)
        userAnswerData!!.firstVexFlowArrayNotes!!.add(data.firstVexFlowArrayNotes!![0])
        userAnswerData!!.firstArrayAnnotations!!.add(chordAnnotation)

        // add some data
        userAnswerData!!.secondVexFlowArrayNotes = expectedAnswerData!!.firstVexFlowArrayNotes
        userAnswerData!!.secondArrayAnnotations = expectedAnswerData!!.firstArrayAnnotations

        // update tries
        userAnswerData!!.triesRemaining = triesCounter
        // publish the data back to the UI
        userAnswerDataPublisher.publish(userAnswerData!!)
    }
}
