/*
 * Turns a localized tonality name and a chord label into VexFlow note names and note ids. Every
 * method starts from getTonalityVexName, whose key name yields tonic letter, accidental and mode.
 * getRoot then picks a scale degree and its semitone distance from the tonic, and spells the
 * result on the matching letter. getTonic and getTonicChord convert the spelled tonic into ids.
 */
package com.fenreria.francisco.eargym.model.apis

import com.fenreria.francisco.eargym.AppConstants.Companion.Mode
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.Utilities

/**
 * Key data for the localized tonality names (R.string.tonality*): mode, tonic, VexFlow key name
 * and the roots of the Roman numerals of MusicTheoryData.harmonyChords.
 *
 * Root rule: the numeral's scale degree, spelled on the letter that degree takes in the key.
 * Major keys use the major scale. Minor keys use the natural minor, except that a lowercase
 * numeral on degree 6 or 7 (vi, vio, vii, viio, vii⌀7, viio7) takes the raised degree, while
 * uppercase ones (VI, VII, VII7) keep the natural one. A "b" prefix (bIII, bVI) lowers the
 * major-scale degree in either mode. The augmented sixths (it6, ger6, fr6) return their bass, the
 * lowered 6th degree, and n6 its bass, the 4th degree, because Chord builds them upward from it.
 */
object ChordRootResolver {

    // Each tonality with its VexFlow key name: tonic letter, accidental and "m" when minor
    private val tonalities = arrayOf(
        R.string.tonalityC to "C", R.string.tonalityG to "G", R.string.tonalityD to "D",
        R.string.tonalityA to "A", R.string.tonalityE to "E", R.string.tonalityB to "B",
        R.string.tonalityFs to "F#", R.string.tonalityCs to "C#", R.string.tonalityF to "F",
        R.string.tonalityBb to "Bb", R.string.tonalityEb to "Eb", R.string.tonalityAb to "Ab",
        R.string.tonalityDb to "Db", R.string.tonalityGb to "Gb", R.string.tonalityCb to "Cb",
        R.string.tonalityAm to "Am", R.string.tonalityEm to "Em", R.string.tonalityBm to "Bm",
        R.string.tonalityFsm to "F#m", R.string.tonalityCsm to "C#m", R.string.tonalityGsm to "G#m",
        R.string.tonalityDsm to "D#m", R.string.tonalityAsm to "A#m", R.string.tonalityDm to "Dm",
        R.string.tonalityGm to "Gm", R.string.tonalityCm to "Cm", R.string.tonalityFm to "Fm",
        R.string.tonalityBbm to "Bbm", R.string.tonalityEbm to "Ebm", R.string.tonalityAbm to "Abm"
    )

    /**
     * A letter's index in this string is its number for degree arithmetic, c = 0 to b = 6.
     */
    private const val LETTERS = "cdefgab"

    // Semitones of the major scale above its tonic, which are also the letters' distances from c
    private val MAJOR = intArrayOf(0, 2, 4, 5, 7, 9, 11)

    /**
     * Only the uppercase forms; lowercase numerals are uppercased before lookup.
     */
    private val NUMERALS = arrayOf("I", "II", "III", "IV", "V", "VI", "VII")

    /**
     * The VexFlow key signature name, e.g. "Eb" or "F#m". An unknown tonality throws
     * IllegalArgumentException.
     */
    fun getTonalityVexName(tonality: String): String {
        // Compares against each localized name in array order on every call, so a name is
        // recognised only in the spelling the current resources give.
        return tonalities.firstOrNull { Global.resources.getString(it.first) == tonality }?.second
            ?: throw IllegalArgumentException(tonality)
    }

    fun getMode(tonality: String): Mode {
        return if (getTonalityVexName(tonality).endsWith("m")) Mode.MINOR else Mode.MAJOR
    }

    fun isMinor(tonality: String): Boolean {
        return getMode(tonality) == Mode.MINOR
    }

    /**
     * The tonic's note id in octave 4 (c/4 = 24, so Cb gives 23).
     */
    fun getTonic(tonality: String): Int {
        return Utilities.getID(getRoot(tonality, "I", 4), true)
    }

    /**
     * The tonic triad in root position, from the tonic of getTonic.
     */
    fun getTonicChord(tonality: String): IntArray {
        val tonic = getTonic(tonality)
        // Example: C major gives 24, 28, 31; C minor gives 24, 27, 31.
        return intArrayOf(tonic, tonic + if (isMinor(tonality)) 3 else 4, tonic + 7)
    }

    /**
     * The VexFlow root ("fb/4", "g##/3") of the numeral's chord in the tonality; octave is the
     * octave written for the root's letter.
     */
    fun getRoot(tonality: String, numeral: String, octave: Int): String {
        val key = getTonalityVexName(tonality)
        val tonicLetter = LETTERS.indexOf(key[0].lowercaseChar())
        // The tonic's semitone offset from c, e.g. "Eb" gives letter 2 and tonic 4 - 1 = 3, and
        // "Cb" gives -1. In "Am" the second character is "m", which counts as no accidental.
        val tonic = MAJOR[tonicLetter] + when (key.getOrNull(1)) {
            '#' -> 1
            'b' -> -1
            else -> 0
        }

        val degree: Int
        var semitones: Int
        when (numeral) {
            // Localized chord names are tested before Roman parsing, so they never reach NUMERALS.
            Global.resources.getString(R.string.it6), Global.resources.getString(R.string.ger6),
            Global.resources.getString(R.string.fr6) -> {
                degree = 5
                semitones = MAJOR[5] - 1
            }
            Global.resources.getString(R.string.n6) -> {
                degree = 3
                semitones = MAJOR[3]
            }
            else -> {
                // Suffixes end the scan: "vii⌀7" and "viio7" give "vii", and "bVI" gives "VI".
                val roman = numeral.removePrefix("b").takeWhile { it in "IViv" }
                // An unknown numeral gives -1, and MAJOR[-1] then throws.
                degree = NUMERALS.indexOf(roman.uppercase())
                semitones = MAJOR[degree]
                // The else makes "b" the only change. In minor, degree 2 always drops to the minor
                // third, and degrees 5 and 6 drop only when written uppercase; in A minor "VII"
                // gives 10, "vii" keeps 11.
                if (numeral.startsWith("b")) semitones--
                else if (key.endsWith("m") && (degree == 2 || (degree >= 5 && roman[0].isUpperCase()))) semitones--
            }
        }

        // Letters advance by degree whatever the accidentals, so the spelling follows the key: B
        // major's V lands on f.
        val letter = (tonicLetter + degree) % 7
        // Distance from the letter's natural note, folded into -6..5
        val accidental = (tonic + semitones - MAJOR[letter] + 6).mod(12) - 6
        return LETTERS[letter] + (if (accidental < 0) "b".repeat(-accidental) else "#".repeat(accidental)) + "/" + octave
    }
}
