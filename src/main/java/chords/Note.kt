/*
 * Holds one note table entry, with its VexFlow name, an optional separate accidental, a distance
 * value and per-instrument raw ids, and acts as a chord generator yielding just this note.
 */
package chords

import app.callbacks.ChordGenerator
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction
import com.fenreria.francisco.eargym.AppConstants.Companion.Instrument
import com.fenreria.francisco.eargym.Global

// Represents a Note with its different attributes
class Note(
    var octave: Int, var name: String, var VexflowName: String,
    var VexflowAccidental: String?, var rawIds: IntArray,
    var distance: Int
) : ChordGenerator {
    override fun getVariation(array: ArrayList<ArrayList<String>>?): ArrayList<ArrayList<String>>? {
        return array
    }

    override fun getVexFlowArray(
        root: String,
        direction: Direction,
        type: ChordType
    ): ArrayList<ArrayList<String>> {
        // Inserts the accidental before the slash, e.g. d/5 with # gives d#/5; a null accidental
        // leaves the name unchanged, and the arguments are ignored.
        val finalNote = StringBuilder()
            .append(VexflowName.substring(0, VexflowName.indexOf("/")))
            .append(VexflowAccidental ?: "")
            .append(VexflowName.substring(VexflowName.indexOf("/")))
            .toString()

        return arrayListOf(
            arrayListOf(
                finalNote
            )
        )
    }

    override fun areInversionsAllowed(): Boolean {
        return false
    }

    override val generatorName: String
        get() = name

    /**
     * Index 0 serves piano and 1 guitar, so rawIds needs at least two entries.
     */
    val rawId: Int
        get() = when (Global.currentInstrument) {
            Instrument.PIANO -> rawIds[0]
            Instrument.GUITAR -> rawIds[1]
        }

    override fun toString(): String {
        return name + octave
    }
}
