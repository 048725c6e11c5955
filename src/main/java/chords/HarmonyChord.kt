/*
 * Adapts a named harmony chord to ChordGenerator. It builds the VexFlow note array from the shared
 * tonality and the root's octave, rewrites that array into a voiced variation, and formats the
 * name with its inversion figure as an annotation. The companion holds state that every instance
 * shares: the current inversion, tonality and octave, and the variation switch. setInversion must
 * therefore run before the annotation or the inversion property is read. Normal and seventh chords
 * get a per-kind move of the bass and third, then adjustHarmoniesRange and doFinalAdjustment
 * respread the octaves; the four 6th-chord names get only their own move.
 */
package chords

import app.callbacks.ChordGenerator
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.model.apis.ChordRootResolver
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities

/**
 * Wraps a chord, making it usable as a ChordGenerator
 */
class HarmonyChord(
    var name: String,
    var chord: Chord
) : ChordGenerator {


    /**
     * Returns the bare name, without the inversion suffix that the annotation adds.
     */
    override val generatorName: String get() {
        return name
    }

    override fun getVexFlowArray(
        root: String,
        direction: AppConstants.Companion.Direction,
        type: AppConstants.Companion.ChordType
    )
            : ArrayList<ArrayList<String>>? {
        // Only the octave of root is used. The pitch comes from currentTonality and name, and the
        // direction and type arguments are not passed on, so the chord is always built ascending
        // and harmonic.
        return chord.getVexFlowArray(
            ChordRootResolver.getRoot(
                currentTonality,
                name,
                Utilities.extractOctave(root)
            ), AppConstants.Companion.Direction.ASCENDING, AppConstants.Companion.ChordType.HARMONIC
        )
    }

    /**
     * Delegates to getChordVariation, which changes the passed list itself.
     */
    override fun getVariation(notes: ArrayList<ArrayList<String>>?): ArrayList<ArrayList<String>>? {
        return getChordVariation(notes)
    }

    fun getChordVariation(notes: ArrayList<ArrayList<String>>?): ArrayList<ArrayList<String>>? {
        // Null notes, or variations switched off, return the input untouched. Otherwise each
        // branch mutates and returns the same list. Branch order matters: any name ending in a
        // seventh suffix takes the seventh path before the 6th-chord checks.
        return if (notes != null && createChordVariations) {
            AppLog.debug("Getting chord variation for <$name> and notes <$notes>")
            when {
                // Example: with createChordVariations on, "V65" takes the seventh path, while a
                // plain triad name falls through to getNormalChordVariation, which doubles the
                // bass.
                is7thChord(name) -> get7ThsChordVariation(notes)
                isIt6OrN6Chord(name) -> adjustIt6OrN6Chord(notes)
                isGer6OrFr6Chord(name) -> adjustGer6OrFr6Chord(notes)
                else -> getNormalChordVariation(notes)
            }
        } else notes
    }

    /**
     * Builds the annotation from the chord name and the current inversion
     */
    val vexFlowChordAnnotation: String get() {


        // 6th chords never take the inversion suffix. Example: "V7" with inversion "65" gives
        // "V765", which the steps below turn into "V₅".
        var result = name +
                if (is6thChord(name)) "" //without inversion
                else currentInversion

        // replace swaps every occurrence, not only the suffix, and each later check sees the
        // already-replaced text. "64" is tested before "6", so "I64" becomes "I₄" and the "6"
        // check no longer matches.
        if (result.endsWith("64")) result = result.replace(
            "64",
            "\u2084"
        )
        if(result.endsWith("765")) result = result.replace("765", "\u2085")

        // These three checks come before the bare "7" check, so a seventh in inversion ends up
        // with one subscript digit instead of a superscript seven.
        if(result.endsWith("743")) result = result.replace("743", "\u2083")
        if(result.endsWith("742")) result = result.replace("742", "\u2082")

        // Each replacement turns the last character into a superscript, so at most one of these
        // four checks fires. replace still converts every match in the text, not just the final
        // one.
        if(result.endsWith("6")) result = result.replace("6", "\u2076")
        if(result.endsWith("o")) result = result.replace("o", "\u2070")
        if(result.endsWith("+")) result = result.replace("+", "\u207a")
        if(result.endsWith("7")) result = result.replace("7", "\u2077")

        return result
    }

    companion object {
        /**
         * A shared switch that getChordVariation reads on every call, so changing it affects all
         * instances at once.
         */
        var createChordVariations = true

        /**
         * Holds the figure picked by setInversion: one of "", "6", "64", "65", "43" or "42". The
         * instance annotation appends it, and the inversion property maps it back to 0–3.
         */
        var currentInversion: String = ""

        /**
         * Read from Global.resources when the companion is first initialized, so resources must be
         * ready before this class is first used. Every companion var is shared by all instances.
         */
        var currentTonality = Global.resources.getString(R.string.tonalityC)

        var currentOctave = 4

        /**
         * Only the four exact names read from the It6, N6, Ger6 and Fr6 string resources count, so
         * a name such as "V6" is not a 6th chord here.
         */
        fun is6thChord(name: String): Boolean {
            return isGer6OrFr6Chord(name) || isIt6OrN6Chord(name)
        }

        fun is7thChord(name: String): Boolean {
            // A pure suffix test: any name ending in 7 qualifies, whatever comes before it.
            return name.endsWith("7") || name.endsWith("65") || name.endsWith("43") || name.endsWith("42")
        }

        fun isIt6OrN6Chord(name: String): Boolean {
            // Compared exactly, case included, against the resource strings on every call.
            return name == Global.resources.getString(R.string.it6) || name == Global.resources.getString(
                R.string.n6
            )
        }

        fun isGer6OrFr6Chord(name: String): Boolean {
            return name == Global.resources.getString(R.string.ger6) || name == Global.resources.getString(
                R.string.fr6
            )
        }

        /**
         * Triad voicing: doubles the bass lower, moves the second original note down beside it
         * when it is above octave 2, then respreads through adjustHarmoniesRange. Example:
         * [C4],[E4],[G4] becomes [lowered C],[C4],[E4],[G4]. Since E4 is above octave 2, it then
         * becomes [lowered C],[lowered E],[C4],[G4]. The list needs at least two entries.
         */
        fun getNormalChordVariation(notes: ArrayList<ArrayList<String>>): ArrayList<ArrayList<String>> {
            // Adds one entry in front, so index 2 below now holds what was the second entry.
            doubleBass(notes) // for all non-6th or 7th chords

            val third = notes[2][0]
            // Above octave 2, that note moves, lowered, to index 1, just above the bass.
            if(Utilities.extractOctave(third)>2 ){
                notes.removeAt(2)
                notes.add(1, arrayListOf(Utilities.dropOctave(third)))
            }

            adjustHarmoniesRange(notes)
            return notes
        }

        /**
         * The list needs at least three entries. The bass and the note at index 2 are each tested
         * against octave 2 before respreading.
         */
        fun get7ThsChordVariation(notes: ArrayList<ArrayList<String>>): ArrayList<ArrayList<String>> {
            val bass = notes[0][0]
            if(Utilities.extractOctave(bass)>2 ) {
                // Seventh chords replace the bass instead of doubling it, so the count stays the
                // same.
                notes[0] = arrayListOf(Utilities.dropOctave(bass))
            }

            val third = notes[2][0]
            // The same move of the index-2 note as in the triad path, made after the bass check
            // above.
            if(Utilities.extractOctave(third)>2 ) {
                notes.removeAt(2)
                notes.add(1, arrayListOf(Utilities.dropOctave(third)))
            }


            return adjustHarmoniesRange(notes)
        }

        /**
         * It6 and N6 stop after their own moves and skip adjustHarmoniesRange, so
         * doFinalAdjustment never runs for them; the same holds for Ger6 and Fr6.
         */
        fun adjustIt6OrN6Chord(notes: ArrayList<ArrayList<String>>): ArrayList<ArrayList<String>> {
            val bass = notes[0][0]
            // octave - 1 > 1 is the same as octave > 2. It6 and N6 add a lowered bass in front, so
            // the list grows.
            if(Utilities.extractOctave(bass)-1>1 ) {
                // The original bass now sits at index 1, so the note read at index 2 below is the
                // former second entry.
                notes.add(0, arrayListOf(Utilities.dropOctave(bass)))
            }

            val third = notes[2][0]
            if(Utilities.extractOctave(third)-1>1 ) {
                notes.removeAt(2)
                notes.add(1, arrayListOf(Utilities.dropOctave(third)))
            }

            return notes
        }

        fun adjustGer6OrFr6Chord(notes: ArrayList<ArrayList<String>>): ArrayList<ArrayList<String>> {
            val bass = notes[0][0]
            // Ger6 and Fr6 replace the bass instead, so the note count is unchanged.
            if(Utilities.extractOctave(bass)-1>1 ) {
                // Removing and re-adding at 0 replaces the bass in place, so index 2 below still
                // holds the original third entry.
                notes.removeAt(0)
                notes.add(0, arrayListOf(Utilities.dropOctave(bass)))
            }

            // The same third move as the other paths, so the list needs at least three entries.
            val third = notes[2][0]
            if(Utilities.extractOctave(third)-1>1 ) {
                notes.removeAt(2)
                notes.add(1, arrayListOf(Utilities.dropOctave(third)))
            }

            return notes
        }

        /**
         * Inserts a lowered copy of the current bass ahead of it and returns the same list.
         */
        fun doubleBass(notes: ArrayList<ArrayList<String>>): ArrayList<ArrayList<String>> {
            notes.add(0, arrayListOf(Utilities.dropOctave(notes[0][0])))
            return notes
        }

        private fun adjustHarmoniesRange(notes: ArrayList<ArrayList<String>>): ArrayList<ArrayList<String>> {
           //                     for all notes, drop 1 octave
            if(Utilities.extractOctave(notes[1][0])>3 && Utilities.extractOctave(notes[0][0])>1) {
                // Runs only when notes[1] is above octave 3 and the bass above octave 1. Needs at
                // least two entries.
                for(i in 0 until notes.size){
                    // Only the first note of each inner list is lowered; any further notes in that
                    // list stay where they are.
                    notes[i][0] = Utilities.dropOctave(notes[i][0])
                }
            }


            return doFinalAdjustment(notes)
        }

        /**
         * Lifts up to two low inner notes by two octaves into index 3. It then raises the bass,
         * and possibly notes[1], according to its ID tests. It mutates and returns the same list.
         */
        private fun doFinalAdjustment(notes: ArrayList<ArrayList<String>>): ArrayList<ArrayList<String>> {

            // Char plus 2 shifts the last character two code points, so for an octave digit this
            // reads digit+2, and the test passes only when that digit is below 4. Example:
            // notes[1] = "C3" gives 5, so it becomes "C5" at index 3. Needs at least four entries.
            if(Utilities.extractOctave(notes[2][0])<4 && Character.getNumericValue(notes[1][0].get(notes[1][0].length - 1)+2)<6) {
                val note = notes[1][0]
                // Only the last character is read as the octave, so a single-digit octave is
                // assumed; everything before it is kept as the note name.
                val octave = Character.getNumericValue(note.get(note.length - 1)) + 2
                notes.removeAt(1)
                // Index 3 is counted after the removal, so the raised note lands behind the two
                // notes that followed it. Example: [a, b, c, d] becomes [a, c, d, raised b].
                notes.add(3, arrayListOf("${note.dropLast(1)}$octave"))
            }

            // Runs once more on the new notes[1], so at most two inner notes are raised per call.
            if(Utilities.extractOctave(notes[2][0])<4 && Character.getNumericValue(notes[1][0].get(notes[1][0].length - 1)+2)<6) {
                val note = notes[1][0]
                val octave = Character.getNumericValue(note.get(note.length - 1)) + 2
                notes.removeAt(1)
                notes.add(3, arrayListOf("${note.dropLast(1)}$octave"))
            }

            // A negative ID for the bass raises both the bass and notes[1] by an octave, keeping
            // their spacing.
            if(Utilities.getID(notes[0][0].toString(), true)<0){
                notes[1][0] = Utilities.raiseOctave(notes[1][0])
                notes[0][0] = Utilities.raiseOctave(notes[0][0])
            }

            // When notes[1] lies more than 14 ID steps above the bass, only the bass is raised,
            // narrowing the gap.
            if(Utilities.getID(notes[1][0].toString(), true) - Utilities.getID(notes[0][0].toString(), true) > 14) {
                notes[0][0] = Utilities.raiseOctave(notes[0][0])
            }
            return notes
        }

        fun getVexFlowChordAnnotation(name: String): String {
            // Same suffix mapping as the instance method, applied to the name alone, with no
            // inversion appended and no 6th-chord exception.
            var result = name
            if (result.endsWith("64")) result = result.replace("64", "\u2084")

            if(result.endsWith("765")) result = result.replace("765", "\u2085")
            if(result.endsWith("743")) result = result.replace("743", "\u2083")
            if(result.endsWith("742")) result = result.replace("742", "\u2082")
            if(result.endsWith("6")) result = result.replace("6", "\u2076")
            if(result.endsWith("o")) result = result.replace("o", "\u2070")
            if(result.endsWith("+")) result = result.replace("+", "\u207a")
            if(result.endsWith("7")) result = result.replace("7", "\u2077")

            return result
        }



        fun setInversion(hasDifferentRepresentation: Boolean, inversion: Int) {
            // Values outside 0–3 return early and keep the previous currentInversion.
            // hasDifferentRepresentation selects the seventh-chord figures 65 and 43.
            currentInversion = when(inversion){
                0 -> ""
                1 -> if(hasDifferentRepresentation) "65" else "6"
                2 -> if(hasDifferentRepresentation) "43" else "64"
                3 -> "42"
                else -> return
            }
        }

        /**
         * Builds a name with its figure from an inversion number, ignoring currentInversion.
         * Example: ("V7", 1) gives "V765", ("I", 2) gives "I64" and ("V7", 3) gives "V742".
         * Inversion 0, or any value above 3, adds nothing.
         */
        fun getVexFlowInversion(name: String, inversion: Int): String {
            return when {
                is6thChord(name) -> name
                // A name that already ends in an inversion suffix is returned unchanged, whatever
                // inversion is passed.
                name.endsWith("6") || name.endsWith("64") || name.endsWith("65") ||
                        name.endsWith("43") || name.endsWith("42") -> name // the given name already has the inversion
                else -> {
                    name + when (inversion) {
                        1 -> if(name.endsWith("7")) "65" else "6"
                        2 -> if(name.endsWith("7")) "43" else "64"
                        3 -> "42"
                        else -> ""
                    }
                }
            }
        }
    }

    override fun toString(): String {
        return name
    }

    // 6th chords always report root position; others map the inversion suffix to its number
    val inversion: Int get() {
        // For non-6th chords the result comes from the shared currentInversion, so every such
        // instance reports the same number.
        return if (name == Global.resources.getString(R.string.it6)
            || name == Global.resources.getString(R.string.ger6)
            || name == Global.resources.getString(R.string.fr6)
            || name == Global.resources.getString(R.string.n6)
        ) 0 else

            when (currentInversion) {
                "6", "65" -> 1

                "64", "43" -> 2

                "42" -> 3

                else -> 0
            }
    }

    /**
     * Some altered chords such as Fr6 or It6 or Ger6
     * are hardcoded and cannot be changed during the exercise.
     * In the other hand, normal, major , minor, dominant7ths chords
     * , etc may be inverted
     */
    override fun areInversionsAllowed(): Boolean {
        return !is6thChord(name)
    }
}
