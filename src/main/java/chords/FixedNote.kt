/*
 * Chord generator that ignores its root, direction and type arguments and always produces one
 * group holding the single note c/4; variations pass through unchanged, inversions are refused and
 * the display name is the constructor's name.
 */
package chords

import app.callbacks.ChordGenerator
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction

// Generator that always returns the same single note
class FixedNote(var name: String) : ChordGenerator {
    override fun getVariation(array: ArrayList<ArrayList<String>>?): ArrayList<ArrayList<String>>? {
        return array;
    }

    override fun getVexFlowArray(
        root: String,
        direction: Direction,
        type: ChordType
    ): ArrayList<ArrayList<String>>? {
        return arrayListOf(
            arrayListOf(
                "c/4"
            )
        )
    }

    override fun areInversionsAllowed(): Boolean {
        return false
    }

    override val generatorName: String
        get() = name
}
