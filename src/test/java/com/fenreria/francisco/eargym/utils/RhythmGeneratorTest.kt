/*
 * Tests Utilities.generateRhythmCombination, which builds a rhythm of a given number of bars from
 * chosen note symbols. Each run goes through generate, which converts the symbols with
 * convertRhythmsStringsToObjects, runs the generator on its own thread and maps the result back to
 * symbols. The tests check that rhythms fill each bar exactly and that impossible selections throw
 * IllegalArgumentException.
 */
package com.fenreria.francisco.eargym.utils

import app.exercise.MusicTheoryData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RhythmGeneratorTest {

    /** Runs the generator with a time limit, so a generator that never ends fails the test. */
    private fun generate(timeSignature: String, measures: Int, vararg values: String): List<String> {
        // A daemon thread cannot keep the test JVM alive if the generator never returns;
        // shutdownNow then interrupts it.
        val executor = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }
        try {
            // Future.get wraps anything the task throws in ExecutionException, and after ten
            // seconds throws TimeoutException, failing the test.
            return executor.submit<List<String>> {
                Utilities.generateRhythmCombination(timeSignature, measures, Utilities.convertRhythmsStringsToObjects(arrayListOf(*values)))
                    .map { it.textSymbol }
            }.get(10, TimeUnit.SECONDS)
        } finally {
            executor.shutdownNow()
        }
    }

    @Test
    fun onlyDottedValuesFillEveryBarExactly() {
        for ((timeSignature, values) in listOf("3/4" to arrayOf("d", "j", "i"), "6/8" to arrayOf("j", "i"))) {
            repeat(20) {
                val rhythm = generate(timeSignature, 3, *values)
                // Every generated symbol must be one of the chosen values.
                assertTrue(rhythm.all { it in values })
                val bar = MusicTheoryData.timeSignatureMap[timeSignature]!!.quarterNoteBeatsCount
                // The running sum from 0 lists where each note ends; values 1.5 and 1.5, for
                // example, give 0, 1.5 and 3.0.
                val ends = rhythm.runningFold(0f) { sum, s -> sum + MusicTheoryData.rhythmNotesMap[s]!!.value }
                // Every barline must be one of those ends, so no note crosses a bar, and the total
                // must be exactly three bars.
                assertTrue(ends.containsAll(listOf(bar, 2 * bar, 3 * bar)))
                assertEquals(3 * bar, ends.last())
            }
        }
    }

    @Test
    fun valuesThatCannotFillTheBarAreRejected() {
        // 4/4 cannot be filled with a dotted half and dotted quarters.
        val failure = assertThrows(ExecutionException::class.java) { generate("4/4", 1, "d", "j") }
        // The cause is what the generator itself threw.
        assertTrue(failure.cause is IllegalArgumentException)
    }

    @Test
    fun selectionsWithoutASoundingValueAreRejected() {
        // nothing chosen, or rests only: no first note can sound
        for (values in listOf(arrayOf(), arrayOf("Q", "H"))) {
            // An empty selection and a rests-only one must both fail rather than generate.
            val failure = assertThrows(ExecutionException::class.java) { generate("4/4", 1, *values) }
            assertTrue(failure.cause is IllegalArgumentException)
        }
    }
}
