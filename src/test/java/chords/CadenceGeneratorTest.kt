/*
 * Checks the cadence generators through their output. The tonality is set on HarmonyChord, a
 * generator is fetched by its localized name, and chords are built from c/4 and compared by
 * numeral and by pitch letters. The interrupted cadence must end on vi in C major and on VI in A
 * minor. The half cadence's middle chord may vary, so it is generated twenty times to check that
 * the chord always comes from the key's mode.
 */
package chords

import app.exercise.MusicTheoryData
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CadenceGeneratorTest {

    /** Builds the cadence in the key; returns its chords and their numerals. */
    private fun generate(key: Int, cadence: Int): Pair<ArrayList<ArrayList<String>>, List<String>> {
        // The tonality is set on HarmonyChord itself, so it must be assigned before
        // getVexFlowArray runs.
        HarmonyChord.currentTonality = Global.resources.getString(key)
        val generator = MusicTheoryData.cadences[Global.resources.getString(cadence)]!!
        val chords = generator.getVexFlowArray("c/4", Direction.ASCENDING, ChordType.HARMONIC)
        return chords to ArrayList(generator.currentAnnotations)
    }

    /**
     * Drops the octave, e.g. "a/4" becomes "a", so chords compare by letter whatever the voicing.
     */
    private fun letters(chord: List<String>) = chord.map { it.substringBefore("/") }.toSet()

    @Test
    fun interruptedCadenceEndsOnTheSixthDegreeChordOfTheMode() {
        val (major, majorNumerals) = generate(R.string.tonalityC, R.string.interruptedCadence)
        assertEquals(listOf("I", "V", "vi"), majorNumerals)
        assertEquals(setOf("a", "c", "e"), letters(major[2]))
        val (minor, minorNumerals) = generate(R.string.tonalityAm, R.string.interruptedCadence)
        assertEquals(listOf("i", "V", "VI"), minorNumerals)
        assertEquals(setOf("f", "a", "c"), letters(minor[2]))
    }

    @Test
    fun halfCadenceMiddleChordIsTakenFromTheKeysMode() {
        repeat(20) {
            val (_, major) = generate(R.string.tonalityC, R.string.halfCadence)
            assertTrue(major.toString(), major[0] == "I" && major[1] in listOf("I", "ii", "IV") && major[2] == "V")
            val (minor, numerals) = generate(R.string.tonalityAm, R.string.halfCadence)
            assertTrue(numerals.toString(), numerals[0] == "i" && numerals[1] in listOf("i", "ii\u2070", "iv") && numerals[2] == "V")
            // no major tonic or subdominant, no B-D-F# in A minor
            assertTrue(minor[1].none { it.startsWith("c#") || it.startsWith("f#") })
        }
    }
}
