/*
 * Builds the two notes of an interval, in VexFlow key form, from a root note, a direction, a
 * distance and a semitone count. getVexFlowArray calls the string getSecondNote, which uses the
 * integer getSecondNote to scan the MusicTheoryData.notes table for the target index. It then
 * calls getAccidental, which compares index gaps with semitones to pick flats, sharps or a
 * natural, and finally checks the assembled note with Utilities.getID. The inversion property maps
 * the interval's resource-string name to the name of its complementary interval.
 */
package chords

import app.callbacks.ChordGenerator
import app.exercise.MusicTheoryData
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import kotlin.math.abs

/**
 * distance is compared against differences of the notes' distance values, while semitones is
 * compared against differences of note indexes after the root's accidental is applied.
 */
class Interval(var name: String, var distance: Int, var semitones: Int) : ChordGenerator {
    override fun getVariation(array: ArrayList<ArrayList<String>>?): ArrayList<ArrayList<String>>? {
        return array
    }

    override fun getVexFlowArray(
        root: String,
        direction: Direction,
        type: ChordType
    ): ArrayList<ArrayList<String>>? {

        // Null means the search left the note table, the gap could not be closed with up to four
        // flats or sharps, or the built note had no id.
        val secondNote = getSecondNote(root, direction)
        if (secondNote == null || !Utilities.isValid(secondNote)) {
            AppLog.debug("Generated note (<$secondNote>) is not valid!")
            return null
        }

        // Melodic intervals become two one-note groups with the root first; harmonic ones become a
        // single group, and for descending intervals the note found by the downward search is
        // listed before the root.
        return if (type == ChordType.MELODIC) arrayListOf(
            arrayListOf(root),
            arrayListOf(secondNote)
        )
        else if (direction == Direction.DESCENDING) {
            arrayListOf(
                arrayListOf(
                    secondNote,
                    root
                )
            )
        }

        else arrayListOf(
            arrayListOf(
                root,
                secondNote
            )
        )
    }

    override fun areInversionsAllowed(): Boolean {
        return false
    }

    override val generatorName: String
        get() = name

    /**
     * Matches the localized resource string; compound intervals map to the inversion of their
     * simple counterpart, e.g. MajorTenth gives minorSixth just like MajorThird, and both
     * PerfectOctave and DoubleOctave give PerfectUnison.
     */
    val inversion: String get() {
        if (name == Global.resources.getString(R.string.PerfectUnison)) return Global.resources.getString(
            R.string.PerfectOctave
        )
        if (name == Global.resources.getString(R.string.minorSecond)) return Global.resources.getString(
            R.string.MajorSeventh
        ) else if (name == Global.resources.getString(R.string.MajorSecond)) return Global.resources.getString(
            R.string.minorSeventh
        ) else if (name == Global.resources.getString(R.string.minorThird)) return Global.resources.getString(
            R.string.MajorSixth
        ) else if (name == Global.resources.getString(R.string.MajorThird)) return Global.resources.getString(
            R.string.minorSixth
        ) else if (name == Global.resources.getString(R.string.PerfectFourth)) return Global.resources.getString(
            R.string.PerfectFifth
        ) else if (name == Global.resources.getString(R.string.Tritone)) return Global.resources.getString(
            R.string.Tritone
        ) else if (name == Global.resources.getString(R.string.PerfectFifth)) return Global.resources.getString(
            R.string.PerfectFourth
        ) else if (name == Global.resources.getString(R.string.minorSixth)) return Global.resources.getString(
            R.string.MajorThird
        ) else if (name == Global.resources.getString(R.string.MajorSixth)) return Global.resources.getString(
            R.string.minorThird
        ) else if (name == Global.resources.getString(R.string.minorSeventh)) return Global.resources.getString(
            R.string.MajorSecond
        ) else if (name == Global.resources.getString(R.string.MajorSeventh)) return Global.resources.getString(
            R.string.minorSecond
        ) else if (name == Global.resources.getString(R.string.PerfectOctave)) return Global.resources.getString(
            R.string.PerfectUnison
        ) else if (name == Global.resources.getString(R.string.minorNinth)) return Global.resources.getString(
            R.string.MajorSeventh
        ) else if (name == Global.resources.getString(R.string.MajorNinth)) return Global.resources.getString(
            R.string.minorSeventh
        ) else if (name == Global.resources.getString(R.string.minorTenth)) return Global.resources.getString(
            R.string.MajorSixth
        ) else if (name == Global.resources.getString(R.string.MajorTenth)) return Global.resources.getString(
            R.string.minorSixth
        ) else if (name == Global.resources.getString(R.string.PerfectEleventh)) return Global.resources.getString(
            R.string.PerfectFifth
        ) else if (name == Global.resources.getString(R.string.AugmentedEleventh)) return Global.resources.getString(
            R.string.Tritone
        ) else if (name == Global.resources.getString(R.string.PerfectTwelfth)) return Global.resources.getString(
            R.string.PerfectFourth
        ) else if (name == Global.resources.getString(R.string.minorThirteenth)) return Global.resources.getString(
            R.string.MajorThird
        ) else if (name == Global.resources.getString(R.string.MajorThirteenth)) return Global.resources.getString(
            R.string.minorThird
        ) else if (name == Global.resources.getString(R.string.minorFourteenth)) return Global.resources.getString(
            R.string.MajorSecond
        ) else if (name == Global.resources.getString(R.string.MajorFourteenth)) return Global.resources.getString(
            R.string.minorSecond
        ) else if (name == Global.resources.getString(R.string.DoubleOctave)) return Global.resources.getString(
            R.string.PerfectUnison
        )
        // Names without an entry, such as the diminished and augmented ones other than
        // AugmentedEleventh, yield an empty string.
        return ""
    }

    /**
     * For descending intervals the accidental goes on the lower note, where a flat widens the
     * interval instead of narrowing it, so the offset's sign is flipped.
     */
    private fun adjustSignal(value: Int, direction: Direction): Int {
        return if (direction == Direction.DESCENDING) -value else value
    }

    /**
     * Tries offsets -1, +1, -2, +2, -3, +3, -4, +4 in that order, each sign-adjusted by direction,
     * and returns the flats or sharps whose offset plus the index gap equals semitones; null when
     * no offset fits. Example: ascending gap 3 with 4 semitones matches +1 and gives "#";
     * descending with the same numbers matches the flipped -1 and gives "b".
     */
    private fun getAccidentalToMatchSemitones(
        firstNoteIndex: Int,
        secondNoteIndex: Int,
        direction: Direction
    ): String? {
        // If the direction is descending, then we need to invert the signals
        return if (semitones == adjustSignal(
                -1,
                direction
            ) + (secondNoteIndex - firstNoteIndex)
        ) "b" else if (semitones == adjustSignal(
                +1,
                direction
            ) + (secondNoteIndex - firstNoteIndex)
        ) "#" else if (semitones == adjustSignal(
                -2,
                direction
            ) + (secondNoteIndex - firstNoteIndex)
        ) "bb" else if (semitones == adjustSignal(
                +2,
                direction
            ) + (secondNoteIndex - firstNoteIndex)
        ) "##" else if (semitones == adjustSignal(
                -3,
                direction
            ) + (secondNoteIndex - firstNoteIndex)
        ) "bbb" else if (semitones == adjustSignal(
                +3,
                direction
            ) + (secondNoteIndex - firstNoteIndex)
        ) "###" else if (semitones == adjustSignal(
                -4,
                direction
            ) + (secondNoteIndex - firstNoteIndex)
        ) "bbbb" else if (semitones == adjustSignal(
                +4,
                direction
            ) + (secondNoteIndex - firstNoteIndex)
        ) "####" else null
    }

    // Method to return an accidental for a note to match the intervals number of semitones
    fun getAccidental(
        firstNoteIndex: Int,
        note: String,
        secondNoteIndex: Int,
        direction: Direction
    ): String? {
        // Check if secondNote is valid first
        if (!Utilities.isNoteIdValid(secondNoteIndex)) {
            return null
        }
        // The root's index is taken after Utilities.adjustNoteIdWithAccidentals has applied the
        // written root note, so an accidental on the root changes the gap measured against the
        // second note's index.
        var firstNoteIndexFinal = Utilities.adjustNoteIdWithAccidentals(firstNoteIndex, note)

        AppLog.debug("First note index with accidentals: <$firstNoteIndexFinal> Second note: <$secondNoteIndex>")

        // If the interval is descending, we need to switch indexes so the same logic is applied
        var secondNoteIndexFinal = secondNoteIndex
        // For descending intervals the found note lies below the root, so the swap lets one
        // subtraction measure the span from the lower note up to the upper one in either
        // direction.
        if (direction == Direction.DESCENDING) {

            secondNoteIndexFinal = firstNoteIndexFinal
            firstNoteIndexFinal = secondNoteIndex

        }

        // An exact match normally needs no accidental, but the natural sign n is returned for an
        // augmented unison on a root written with a single b or # (the characters between the
        // letter and the slash), and for the diminished octave, augmented octave and diminished
        // fifteenth.
        if (secondNoteIndexFinal - firstNoteIndexFinal == semitones) {
            // Special case for augmented first
            if ((note.substring(1, note.indexOf("/")) == "b" || note.substring(1, note.indexOf("/")) == "#") &&
                name == Global.resources.getString(R.string.AugumentedUnison)
            ) return "n"
            // Special case for first octave
            if (name == Global.resources.getString(R.string.DiminishedOctave) ||
                name == Global.resources.getString(R.string.AugumentedOctave) || name == Global.resources
                    .getString(R.string.DiminishedFifteenth)
            ) {
                // Return a natural accidental
                return "n"
            }

            // Semitones already match, no accidental needed
            return null
        }

        return getAccidentalToMatchSemitones(firstNoteIndexFinal, secondNoteIndexFinal, direction)
    }

    // Method to return the second note (with accidental) when given the first, direction and semitones of the interval
    fun getSecondNote(firstNoteString: String, direction: Direction): String? {
        // First retrieve the index of the first note without accidentals
        val firstNoteIndex = Utilities.getID(firstNoteString, false)
        // -1 from Utilities.getID means the root was not found; the null travels back to
        // getVexFlowArray.
        if (firstNoteIndex == -1) return null
        // Calculate new index for second note
        val secondNoteIndex = getSecondNote(firstNoteIndex, direction)
        if (secondNoteIndex == -1) return null
        // Only the first character (letter) and third character (octave) of this name are used
        // below, so it is expected in the form letter, slash, octave, such as c/4.
        val secondNote = MusicTheoryData.notes[secondNoteIndex]!!.VexflowName
        // Depending on the semitones within the interval, we will apply a sharp or a flat if necessary
        val accidental = getAccidental(firstNoteIndex, firstNoteString, secondNoteIndex, direction)
        val result = StringBuilder()
        AppLog.debug(
            "Interval <" + name + ">" + (" \n" + "First Note: ( <" + firstNoteString + "> Index without accidentals: <" + firstNoteIndex) +
                    "> ) Second Note: ( <" + secondNote + "> Index <" + secondNoteIndex + "> Accidental <" +
                    (if (accidental == null) "" else accidental) + "> )"
        )
        // Example: second note e/4 with accidental b gives eb/4.
        result
            .append(secondNote[0])
            .append(if (accidental == null) "" else accidental)
            .append("/")
            .append(MusicTheoryData.notes[secondNoteIndex]!!.VexflowName[2])
        var resultNote: String? = null
        // The assembled name is kept only if Utilities.getID, called with true, finds an id for
        // it; otherwise null is returned.
        if (Utilities.getID(
                result.toString(),
                true
            ) != -1
        ) {
            resultNote = result.toString()
        }
        AppLog.debug("Result note: <$resultNote>")
        return resultNote
    }

    /**
     * Walks the note table from the root's index, upward for ascending and downward otherwise,
     * until the notes' distance values differ by exactly this interval's distance; a distance of 0
     * returns the root's own index at once. Leaving the range 0 to 47 returns -1, and a match
     * whose VexflowAccidental is b is replaced by the following index.
     */
    fun getSecondNote(firstNote: Int, direction: Direction): Int {
        var secondNoteIndex = firstNote
        if (direction == Direction.ASCENDING) {
            while (abs(MusicTheoryData.notes[secondNoteIndex]!!.distance - MusicTheoryData.notes[firstNote]!!.distance) != distance) {
                // Upper bound of the note indexes
                if (++secondNoteIndex > 47) return -1
            }
        } else {
            while (abs(MusicTheoryData.notes[secondNoteIndex]!!.distance - MusicTheoryData.notes[firstNote]!!.distance) != distance) {
                if (--secondNoteIndex < 0) return -1
            }
        }

        // If the found note is a flat, the next index is the second note index
        return if (MusicTheoryData.notes[secondNoteIndex]!!.VexflowAccidental == "b") secondNoteIndex + 1 else secondNoteIndex
    }

    /**
     * Debug form listing name, distance and semitones, ending with a newline.
     */
    override fun toString(): String {
        return "[Name: $name Distance: $distance Semitones: $semitones]" + "\n"
    }
}
