/*
 * Checks scale generation. Less common scales must spell each step with its own letter, using
 * sharps or flats as needed. Repeated generation with either direction allowed must never give the
 * same direction twice in a row.
 */
package chords

import app.exercise.MusicTheoryData
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.Utilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MusicScaleTest {

    /**
     * Keeps the first note of each entry, so a scale comes out as a flat list of names such as
     * "c/4".
     */
    private fun scale(name: Int, root: String) = MusicTheoryData.getArrayGenerator(10, Global.resources.getString(name))!!
        .getVexFlowArray(root, Direction.ASCENDING, ChordType.MELODIC)!!.map { it[0] }

    @Test
    fun scalesAreSpelledOneLetterPerStep() {
        assertEquals(listOf("e/4", "f/4", "g#/4", "a/4", "b/4", "c/5", "d/5", "e/5"), scale(R.string.scale_spanish_phrygian, "e/4"))
        assertEquals(listOf("c/4", "d/4", "eb/4", "f#/4", "g/4", "a/4", "bb/4", "c/5"), scale(R.string.scale_romanian, "c/4"))
        // This scale has five notes plus the octave, so its list is shorter than the others.
        assertEquals(listOf("c/4", "db/4", "f/4", "g/4", "bb/4", "c/5"), scale(R.string.scale_japanese, "c/4"))
    }

    @Test
    fun eitherDirectionNeverRepeatsTheLastQuestion() {
        val generators = arrayListOf(MusicTheoryData.getArrayGenerator(10, Global.resources.getString(R.string.scale_major))!!)
        // Clears checked combinations left by other tests before generating.
        Utilities.clearCheckedCombinations()
        var last: Direction? = null
        repeat(6) {
            val data = Utilities.generateData(generators, listOf("c/4"), 3, 5, Direction.ASCENDING_OR_DESCENDING,
                ChordType.MELODIC, true, null)!!
            // The first round compares against null. Every later direction must differ from the
            // one before it.
            assertNotEquals(last, data.firstDirection)
            last = data.firstDirection
        }
    }
}
