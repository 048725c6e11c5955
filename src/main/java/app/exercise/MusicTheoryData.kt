/*
 * Builds and holds the music-theory data the exercises draw on, in process-wide mutable maps and
 * lists: 48 notes with their sound resources, named intervals, scales, keys, chords, Roman-numeral
 * harmony chords, cadences, rhythm symbols, time signatures and formatted display labels. Callers
 * run initializeMainLists(context) first, because initializeHarmonyChordsList looks up chords that
 * method builds. Each public initializer returns early when its data is already present. Many keys
 * are strings read from resources, so when those strings change, the next initializer call clears
 * and rebuilds its map. The two getArrayGenerator overloads then turn a name, or a note name plus
 * an octave, into a ChordGenerator taken from those maps.
 */
package app.exercise

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import app.callbacks.ChordGenerator
import chords.CadenceGenerator
import chords.Chord
import chords.HarmonyChord
import chords.FixedNote
import chords.Interval
import chords.MusicScale
import chords.Note
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.AppLog

/**
 * The class has no instance members besides its two nested classes. All data lives in the
 * companion object and is reached as MusicTheoryData.notes, MusicTheoryData.chords and so on.
 */
class MusicTheoryData {

    // class containing music theory information about various notes chords etc
    class RhythmNote(var value: Float, var beats: Float, var textSymbol: String) {
        /**
         * Builds a one-line description from all three fields, with each Float printed with a
         * decimal point. For example, the "q" entry created in initializeMainLists prints as
         * "Value: 1.0 beats: 4.0 textSymbol: q".
         */
        override fun toString(): String {
            return "Value: " + this.value + " beats: " + this.beats + " textSymbol: " + this.textSymbol
        }
    }

    /**
     * One entry of timeSignatureMap. beats equals the numerator of the map key that stores it.
     * typeOfBeat is always a key of rhythmNotesMap ("h", "q" or "e"). textSymbol is a single
     * character that differs for every signature.
     */
    class TimeSignature(var quarterNoteBeatsCount: Float, var textSymbol: String, var beats: Int, var typeOfBeat: String)

    /**
     * Every map and list here is shared by every caller, and it stays filled until one of the
     * initializers below clears or replaces it. initializeMainLists(context) must run before
     * initializeHarmonyChordsList(), which reads chords with `!!`. initializeCadencesList() and
     * initializeRhythmSpannableLists() read none of these maps themselves.
     * initializeHarmonyChordsSpannableLists() runs only from initializeHarmonyChordsList().
     */
    companion object {
        // filled out in initializeMainLists
        @SuppressLint("UseSparseArrays")
        var notes = HashMap<Int, Note>()            // all the notes in the scales
        /**
         * Keyed by the localized interval name, which is also passed to the Interval as its name.
         * The first getArrayGenerator overload reads this map only when the activity is not a
         * chords activity.
         */
        var intervals = HashMap<String, Interval>() // all the intervals
        /**
         * Keyed by each string of the Chords string-array resource. initializeHarmonyChordsList
         * looks up ten of these names with `!!`, so the array must contain every one of them.
         */
        var chords = HashMap<String, Chord>()
        /**
         * Keyed by the localized scale name, which is also the MusicScale's name.
         */
        var scales = HashMap<String, MusicScale>()
        /**
         * Keys are Roman-numeral strings plus the four localized strings it6, ger6, fr6 and n6.
         * The cadence progressions and the text of every chord label list use these same strings.
         */
        var harmonyChords = HashMap<String, HarmonyChord>() // actual chords created with a base
        /**
         * Fifteen entries, each a FixedNote built from the same localized tonality string it is
         * stored under.
         */
        var keys = HashMap<String, FixedNote>()
        /**
         * Display labels for harmony chords. Each label's plain text (toString()) equals a
         * harmonyChords key; the spans only change how it is drawn.
         * initializeHarmonyChordsSpannableLists assigns new list objects, so a reference taken
         * before a rebuild keeps the old list.
         */
        var chordsHarmonyMajor = ArrayList<SpannableStringBuilder>()
        var chordsHarmonyMajor7 = ArrayList<SpannableStringBuilder>()
        var chordsHarmonyminor = ArrayList<SpannableStringBuilder>()
        var chordsHarmonyminor7 = ArrayList<SpannableStringBuilder>()
        /**
         * Single-letter rhythm labels, each of which is also a rhythmNotesMap key. Only
         * initializeRhythmSpannableLists adds to this list, and nothing in this class clears it.
         */
        var rhythmSpannables = ArrayList<SpannableStringBuilder>()
        /**
         * Keyed by the localized cadence title, which is also the CadenceGenerator's name.
         */
        var cadences = HashMap<String, CadenceGenerator>()
        /**
         * Keyed by a one-character symbol that is always the same as the entry's textSymbol.
         */
        var rhythmNotesMap = HashMap<String, RhythmNote>()
        /**
         * Keyed by "numerator/denominator" text such as "6/8".
         */
        var timeSignatureMap = HashMap<String, TimeSignature>()

        /**
         * Fills the four chord label lists. Span offsets are half-open character ranges:
         * setSpan(x, 3, 4, ...) covers only the character at index 3. SuperscriptSpan raises text
         * and RelativeSizeSpan scales it, and no two size spans in one label overlap. setSpan
         * throws IndexOutOfBoundsException when the end passes the text length. The localized it6
         * and fr6 strings therefore need at least three characters, ger6 at least four and n6 at
         * least two.
         */
        private fun initializeHarmonyChordsSpannableLists() {
            // New lists are assigned instead of clearing the old ones, so running this method
            // again replaces the entries rather than appending duplicates.
            chordsHarmonyMajor = ArrayList<SpannableStringBuilder>()    // normal chords that appear in major scales
            chordsHarmonyMajor7 = ArrayList<SpannableStringBuilder>()   // seventh chords that appear in major scales
            chordsHarmonyminor = ArrayList<SpannableStringBuilder>()    // normal chords that appear in minor scales
            chordsHarmonyminor7 = ArrayList<SpannableStringBuilder>()   // minor 7 chords that appear in minor scales

            // Resources are needed only for the four localized augmented-sixth and Neapolitan
            // labels at the end of the major and minor lists.
            val resources = Global.resources

            // The major list ends up with 16 labels. The first seven are added in the order I, ii,
            // iii, IV, V, vi, viio. They are followed by I+, iio, bIII, iv and bVI, then by the
            // four localized labels.
            chordsHarmonyMajor.add(SpannableStringBuilder("I"))
            chordsHarmonyMajor.add(SpannableStringBuilder("ii"))
            chordsHarmonyMajor.add(SpannableStringBuilder("iii"))
            chordsHarmonyMajor.add(SpannableStringBuilder("IV"))
            chordsHarmonyMajor.add(SpannableStringBuilder("V"))
            chordsHarmonyMajor.add(SpannableStringBuilder("vi"))
            // Example: "viio" has indices 0 to 3. The spans at 3..4 cover only the trailing "o",
            // which is raised and drawn at half size, while "vii" keeps its normal size.
            chordsHarmonyMajor.add(SpannableStringBuilder("viio"))
            chordsHarmonyMajor.last().setSpan(SuperscriptSpan(), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyMajor.last().setSpan(RelativeSizeSpan(0.5f), 3, 4, 0)
            // In "I+" the range 1..2 is the "+", which is raised and halved.
            chordsHarmonyMajor.add(SpannableStringBuilder("I+"))
            chordsHarmonyMajor.last().setSpan(SuperscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyMajor.last().setSpan(RelativeSizeSpan(0.5f), 1, 2, 0)
            chordsHarmonyMajor.add(SpannableStringBuilder("iio"))
            chordsHarmonyMajor.last().setSpan(SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyMajor.last().setSpan(RelativeSizeSpan(0.5f), 2, 3, 0)
            // This span ends at last().length rather than a fixed number, so the whole label
            // ("bIII" here, "bVI" below) is drawn at 0.7 size whatever its length.
            chordsHarmonyMajor.add(SpannableStringBuilder("bIII"))
            chordsHarmonyMajor.last().setSpan(RelativeSizeSpan(0.7f), 0, chordsHarmonyMajor.last().length, 0)
            chordsHarmonyMajor.add(SpannableStringBuilder("iv"))
            chordsHarmonyMajor.add(SpannableStringBuilder("bVI"))
            chordsHarmonyMajor.last().setSpan(RelativeSizeSpan(0.7f), 0, chordsHarmonyMajor.last().length, 0)
            // The first two characters of the localized label are drawn at 0.7, and the third is
            // raised at 0.4.
            chordsHarmonyMajor.add(SpannableStringBuilder(resources.getString(R.string.it6)))
            chordsHarmonyMajor.last().setSpan(SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyMajor.last().setSpan(RelativeSizeSpan(0.4f), 2, 3, 0)
            chordsHarmonyMajor.last().setSpan(RelativeSizeSpan(0.7f), 0, 2, 0)
            // In this label the first three characters are scaled to 0.6, so the raised character
            // sits at index 3 rather than 2.
            chordsHarmonyMajor.add(SpannableStringBuilder(resources.getString(R.string.ger6)))
            chordsHarmonyMajor.last().setSpan(SuperscriptSpan(), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyMajor.last().setSpan(RelativeSizeSpan(0.4f), 3, 4, 0)
            chordsHarmonyMajor.last().setSpan(RelativeSizeSpan(0.6f), 0, 3, 0)
            // Same layout as the it6 label, except that the raised third character is drawn at 0.5
            // instead of 0.4.
            chordsHarmonyMajor.add(SpannableStringBuilder(resources.getString(R.string.fr6)))
            chordsHarmonyMajor.last().setSpan(SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyMajor.last().setSpan(RelativeSizeSpan(0.5f), 2, 3, 0)
            chordsHarmonyMajor.last().setSpan(RelativeSizeSpan(0.7f), 0, 2, 0)
            // Only the second character is raised. The first two characters are then scaled to
            // 0.8, which covers the raised character as well.
            chordsHarmonyMajor.add(SpannableStringBuilder(resources.getString(R.string.n6)))
            chordsHarmonyMajor.last().setSpan(SuperscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyMajor.last().setSpan(RelativeSizeSpan(0.5f), 1, 2, 0)
            chordsHarmonyMajor.last().setSpan(RelativeSizeSpan(0.8f), 0, 2, 0)

            // The minor list ends up with 18 labels. The first seven (i to VII) are followed by I,
            // ii, III+, IV, V, vio and viio. The same four localized labels close the list, with
            // the it6 superscript drawn at 0.5 here against 0.4 in the major list.
            chordsHarmonyminor.add(SpannableStringBuilder("i"))
            chordsHarmonyminor.add(SpannableStringBuilder("iio"))
            chordsHarmonyminor.last().setSpan(SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor.last().setSpan(RelativeSizeSpan(0.5f), 2, 3, 0)
            chordsHarmonyminor.add(SpannableStringBuilder("III"))
            chordsHarmonyminor.add(SpannableStringBuilder("iv"))
            chordsHarmonyminor.add(SpannableStringBuilder("v"))
            chordsHarmonyminor.add(SpannableStringBuilder("VI"))
            chordsHarmonyminor.add(SpannableStringBuilder("VII"))
            chordsHarmonyminor.last().setSpan(RelativeSizeSpan(0.8f), 0, 3, 0)
            chordsHarmonyminor.add(SpannableStringBuilder("I"))
            chordsHarmonyminor.add(SpannableStringBuilder("ii"))
            // In "III+" the range 3..4 is the "+": it is raised and halved, while "III" is scaled
            // to 0.8.
            chordsHarmonyminor.add(SpannableStringBuilder("III+"))
            chordsHarmonyminor.last().setSpan(SuperscriptSpan(), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor.last().setSpan(RelativeSizeSpan(0.8f), 0, 3, 0)
            chordsHarmonyminor.last().setSpan(RelativeSizeSpan(0.5f), 3, 4, 0)
            chordsHarmonyminor.add(SpannableStringBuilder("IV"))
            chordsHarmonyminor.add(SpannableStringBuilder("V"))
            // In "vio" the "o" sits at index 2, one position earlier than in "viio".
            chordsHarmonyminor.add(SpannableStringBuilder("vio"))
            chordsHarmonyminor.last().setSpan(SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor.last().setSpan(RelativeSizeSpan(0.5f), 2, 3, 0)
            chordsHarmonyminor.add(SpannableStringBuilder("viio"))
            chordsHarmonyminor.last().setSpan(SuperscriptSpan(), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor.last().setSpan(RelativeSizeSpan(0.5f), 3, 4, 0)
            chordsHarmonyminor.add(SpannableStringBuilder(resources.getString(R.string.it6)))
            chordsHarmonyminor.last().setSpan(SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor.last().setSpan(RelativeSizeSpan(0.5f), 2, 3, 0)
            chordsHarmonyminor.last().setSpan(RelativeSizeSpan(0.7f), 0, 2, 0)
            chordsHarmonyminor.add(SpannableStringBuilder(resources.getString(R.string.ger6)))
            chordsHarmonyminor.last().setSpan(SuperscriptSpan(), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor.last().setSpan(RelativeSizeSpan(0.4f), 3, 4, 0)
            chordsHarmonyminor.last().setSpan(RelativeSizeSpan(0.6f), 0, 3, 0)
            chordsHarmonyminor.add(SpannableStringBuilder(resources.getString(R.string.fr6)))
            chordsHarmonyminor.last().setSpan(SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor.last().setSpan(RelativeSizeSpan(0.5f), 2, 3, 0)
            chordsHarmonyminor.last().setSpan(RelativeSizeSpan(0.7f), 0, 2, 0)
            chordsHarmonyminor.add(SpannableStringBuilder(resources.getString(R.string.n6)))
            chordsHarmonyminor.last().setSpan(SuperscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor.last().setSpan(RelativeSizeSpan(0.5f), 1, 2, 0)
            chordsHarmonyminor.last().setSpan(RelativeSizeSpan(0.8f), 0, 2, 0)

            // The major seventh list has 8 labels. In every one of them the final "7" is raised
            // and shrunk.
            chordsHarmonyMajor7.add(SpannableStringBuilder("I7"))
            chordsHarmonyMajor7.last().setSpan(SuperscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyMajor7.last().setSpan(RelativeSizeSpan(0.5f), 1, 2, 0)
            chordsHarmonyMajor7.add(SpannableStringBuilder("ii7"))
            chordsHarmonyMajor7.last().setSpan(SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyMajor7.last().setSpan(RelativeSizeSpan(0.5f), 2, 3, 0)
            chordsHarmonyMajor7.add(SpannableStringBuilder("iii7"))
            chordsHarmonyMajor7.last().setSpan(SuperscriptSpan(), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyMajor7.last().setSpan(RelativeSizeSpan(0.5f), 3, 4, 0)
            chordsHarmonyMajor7.add(SpannableStringBuilder("IV7"))
            // The raised "7" of "IV7" is scaled to 0.3, smaller than in any other label, and the
            // numeral "IV" is scaled to 0.8.
            chordsHarmonyMajor7.last().setSpan(SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyMajor7.last().setSpan(RelativeSizeSpan(0.3f), 2, 3, 0)
            chordsHarmonyMajor7.last().setSpan(RelativeSizeSpan(0.8f), 0, 2, 0)
            chordsHarmonyMajor7.add(SpannableStringBuilder("V7"))
            chordsHarmonyMajor7.last().setSpan(SuperscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyMajor7.last().setSpan(RelativeSizeSpan(0.5f), 1, 2, 0)
            chordsHarmonyMajor7.last().setSpan(RelativeSizeSpan(0.7f), 0, 2, 0)
            chordsHarmonyMajor7.add(SpannableStringBuilder("vi7"))
            chordsHarmonyMajor7.last().setSpan(SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyMajor7.last().setSpan(RelativeSizeSpan(0.5f), 2, 3, 0)
            chordsHarmonyMajor7.add(SpannableStringBuilder("vii\u20807"))
            chordsHarmonyMajor7.last().setSpan(SuperscriptSpan(), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyMajor7.last().setSpan(RelativeSizeSpan(0.4f), 4, 5, 0)
            chordsHarmonyMajor7.last().setSpan(RelativeSizeSpan(0.9f), 3, 4, 0)
            chordsHarmonyMajor7.last().setSpan(RelativeSizeSpan(0.8f), 0, 3, 0)
            // This is the same pattern shifted one position left, because "ii" has two characters:
            // 0..2, 2..3 and 3..4.
            chordsHarmonyMajor7.add(SpannableStringBuilder("ii\u20807"))
            chordsHarmonyMajor7.last().setSpan(SuperscriptSpan(), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyMajor7.last().setSpan(RelativeSizeSpan(0.4f), 3, 4, 0)
            chordsHarmonyMajor7.last().setSpan(RelativeSizeSpan(0.9f), 2, 3, 0)
            chordsHarmonyMajor7.last().setSpan(RelativeSizeSpan(0.8f), 0, 2, 0)

            chordsHarmonyminor7.add(SpannableStringBuilder("i7"))
            chordsHarmonyminor7.last().setSpan(SuperscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.5f), 1, 2, 0)
            chordsHarmonyminor7.add(SpannableStringBuilder("ii\u20807"))
            chordsHarmonyminor7.last().setSpan(SuperscriptSpan(), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.4f), 3, 4, 0)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.9f), 2, 3, 0)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.8f), 0, 2, 0)
            // Only the "7" is raised. The 0.9 scale applies to "III" alone.
            chordsHarmonyminor7.add(SpannableStringBuilder("III7"))
            chordsHarmonyminor7.last().setSpan(SuperscriptSpan(), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.4f), 3, 4, 0)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.9f), 0, 3, 0)
            chordsHarmonyminor7.add(SpannableStringBuilder("iv7"))
            chordsHarmonyminor7.last().setSpan(SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.4f), 2, 3, 0)
            chordsHarmonyminor7.add(SpannableStringBuilder("v7"))
            chordsHarmonyminor7.last().setSpan(SuperscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.5f), 1, 2, 0)
            chordsHarmonyminor7.add(SpannableStringBuilder("VI7"))
            chordsHarmonyminor7.last().setSpan(SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.5f), 2, 3, 0)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.9f), 0, 2, 0)
            chordsHarmonyminor7.add(SpannableStringBuilder("VII7"))
            chordsHarmonyminor7.last().setSpan(SuperscriptSpan(), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.4f), 3, 4, 0)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.7f), 0, 3, 0)
            // The superscript at 3..5 covers both "+" and "7", which then get separate sizes: 0.5
            // for "+" and 0.4 for "7".
            chordsHarmonyminor7.add(SpannableStringBuilder("III+7"))
            chordsHarmonyminor7.last().setSpan(SuperscriptSpan(), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.5f), 3, 4, 0)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.4f), 4, 5, 0)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.6f), 0, 3, 0)
            // Unlike the major seventh "V7", the 0.9 scale here covers only the "V" (0..1).
            chordsHarmonyminor7.add(SpannableStringBuilder("V7"))
            chordsHarmonyminor7.last().setSpan(SuperscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.5f), 1, 2, 0)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.9f), 0, 1, 0)
            chordsHarmonyminor7.add(SpannableStringBuilder("viio7"))
            chordsHarmonyminor7.last().setSpan(SuperscriptSpan(), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.7f), 3, 4, 0)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.4f), 4, 5, 0)
            chordsHarmonyminor7.last().setSpan(RelativeSizeSpan(0.8f), 0, 3, 0)
        }

        /**
         * Looks the key up in the maps in a fixed priority: intervals, then scales, chords,
         * harmonyChords, cadences and keys. intervals is checked only when
         * ActivityCatalog.isChordsActivity(activityId) returns false. The first map that contains
         * the key wins, so a name stored in two maps always resolves to the earlier one. The
         * returned value is typed as ChordGenerator, so every one of these maps holds values
         * usable as a ChordGenerator.
         */
        fun getArrayGenerator(activityId: Int, key: String): ChordGenerator? {
            AppLog.debug("Getting generator <$key> for activity <$activityId>")
            // Example: in a chords activity, a key stored only in intervals skips this branch, is
            // found in none of the other maps and ends in the null return.
            val map = if (!ActivityCatalog.isChordsActivity(activityId) && intervals.containsKey(key)) {
                intervals
            } else if (scales.containsKey(key)) {
                scales
            } else if (chords.containsKey(key)) {
                chords
            } else if (harmonyChords.containsKey(key)) {
                harmonyChords
            } else if (cadences.containsKey(key)) {
                cadences
            } else if (keys.containsKey(key)) {
                keys
            } else {
                // Returns null for an unknown key, and for every key while the maps are still
                // empty before initialization.
                return null
            }
            // containsKey was checked just above, so the `!!` cannot fail.
            return map[key]!!
        }

        /**
         * Scans every entry of notes and returns the first note whose name equals key and whose
         * octave equals octave. It returns null when no note matches, for example for an octave
         * outside 2 to 5 or before notes is filled. HashMap iteration order is not fixed, so each
         * name and octave must identify a single note for the result to be predictable. activityId
         * is used only in the log line.
         */
        fun getArrayGenerator(activityId: Int, key: String, octave: Int): ChordGenerator? {
            AppLog.debug("Getting generator <$key> for activity <$activityId>")

            for (note in notes) {
                if (note.value.name == key && note.value.octave == octave) {
                    return note.value
                }
            }
            return null
        }

        /**
         * Builds five cadences, each named by its localized title and holding a three-chord
         * progression. The guard asks whether the current perfect authentic title is already a
         * key. If the title string has changed since the last build, the lookup misses and the map
         * is cleared, so the old titles do not stay alongside the new ones. This method reads no
         * other map itself.
         */
        fun initializeCadencesList() {
            val resources = Global.resources
            if (cadences.containsKey(resources.getString(R.string.perfectAuthenticCadence))) return
            cadences.clear()
            // Each progression is written with the same Roman-numeral strings used as
            // harmonyChords keys ("I", "V", "viio", "IV", "vi").
            cadences[resources.getString(R.string.perfectAuthenticCadence)] = CadenceGenerator(resources.getString(R.string.perfectAuthenticCadence), arrayListOf("I", "V", "I"))
            cadences[resources.getString(R.string.imperfectAuthenticCadence)] = CadenceGenerator(resources.getString(R.string.imperfectAuthenticCadence), arrayListOf("I", "viio", "I"))
            // Every progression starts on "I", and the cadences differ only in their last two
            // chords. For example, the half cadence is ("I", "IV", "V") while the plagal cadence
            // is ("I", "IV", "I").
            cadences[resources.getString(R.string.halfCadence)] = CadenceGenerator(resources.getString(R.string.halfCadence), arrayListOf("I", "IV", "V"))
            cadences[resources.getString(R.string.plagalCadence)] = CadenceGenerator(resources.getString(R.string.plagalCadence), arrayListOf("I", "IV", "I"))
            cadences[resources.getString(R.string.interruptedCadence)] = CadenceGenerator(resources.getString(R.string.interruptedCadence), arrayListOf("I", "V", "vi"))
        }

        /**
         * Initialize the HashMap with all the possible chords contained in a given tonality
         */
        fun initializeHarmonyChordsList() {
            // nothing to do if the list is already filled with the default chords
            val resources = Global.resources
            // Returns early only when "I" exists and its chord's name equals the current localized
            // MajorTriad string. An empty map, or one built from different resource strings, is
            // rebuilt. chords must already be filled by initializeMainLists; otherwise the first
            // `!!` lookup below throws NullPointerException.
            if (harmonyChords["I"] != null) {
                if (harmonyChords["I"]?.chord!!.name == resources.getString(R.string.MajorTriad)) return
            }

            // Cleared first so that entries keyed by older localized labels (the four
            // resource-string keys at the end) do not remain after a rebuild.
            harmonyChords.clear()
            // Several numerals are built from the same chords entry: "I", "II", "III", "bIII",
            // "IV", "V", "VI", "VII" and "bVI" all use MajorTriad. The numeral string is what
            // tells them apart.
            harmonyChords["I"] = HarmonyChord("I", chords[resources.getString(R.string.MajorTriad)]!!)
            harmonyChords["I+"] = HarmonyChord("I+", chords[resources.getString(R.string.AugmentedTriad)]!!)
            harmonyChords["i"] = HarmonyChord("i", chords[resources.getString(R.string.minorTriad)]!!)
            harmonyChords["I7"] = HarmonyChord("I7", chords[resources.getString(R.string.MajorSeventhChord)]!!)
            harmonyChords["i7"] = HarmonyChord("i7", chords[resources.getString(R.string.minorSeventhChord)]!!)
            // Some keys, such as "II7", "II", "vii" and "vii7", have no label in any of the four
            // chord label lists.
            harmonyChords["II7"] = HarmonyChord("II7", chords[resources.getString(R.string.MajorSeventhChord)]!!)
            harmonyChords["ii7"] = HarmonyChord("ii7", chords[resources.getString(R.string.minorSeventhChord)]!!)
            harmonyChords["ii\u20807"] = HarmonyChord("ii\u20807", chords[resources.getString(R.string.halfDiminishedSeventhChord)]!!)
            harmonyChords["III7"] = HarmonyChord("III7", chords[resources.getString(R.string.MajorSeventhChord)]!!)
            harmonyChords["iii7"] = HarmonyChord("iii7", chords[resources.getString(R.string.minorSeventhChord)]!!)
            harmonyChords["IV7"] = HarmonyChord("IV7", chords[resources.getString(R.string.MajorSeventhChord)]!!)
            harmonyChords["iv7"] = HarmonyChord("iv7", chords[resources.getString(R.string.minorSeventhChord)]!!)
            harmonyChords["ii"] = HarmonyChord("ii", chords[resources.getString(R.string.minorTriad)]!!)
            harmonyChords["II"] = HarmonyChord("II", chords[resources.getString(R.string.MajorTriad)]!!)
            harmonyChords["iio"] = HarmonyChord("iio", chords[resources.getString(R.string.DiminishedTriad)]!!)
            harmonyChords["iii"] = HarmonyChord("iii", chords[resources.getString(R.string.minorTriad)]!!)
            harmonyChords["III"] = HarmonyChord("III", chords[resources.getString(R.string.MajorTriad)]!!)
            harmonyChords["III+"] = HarmonyChord("III+", chords[resources.getString(R.string.AugmentedTriad)]!!)
            harmonyChords["III+7"] = HarmonyChord("III+7", chords[resources.getString(R.string.augmentedMajorSeventhChord)]!!)
            harmonyChords["bIII"] = HarmonyChord("bIII", chords[resources.getString(R.string.MajorTriad)]!!)
            harmonyChords["IV"] = HarmonyChord("IV", chords[resources.getString(R.string.MajorTriad)]!!)
            harmonyChords["iv"] = HarmonyChord("iv", chords[resources.getString(R.string.minorTriad)]!!)
            harmonyChords["V"] = HarmonyChord("V", chords[resources.getString(R.string.MajorTriad)]!!)
            // "V7" and "VII7" use the dominant seventh chord, while the other uppercase seventh
            // numerals ("I7", "II7", "III7", "IV7", "VI7") use MajorSeventhChord.
            harmonyChords["V7"] = HarmonyChord("V7", chords[resources.getString(R.string.dominantSeventhChord)]!!)
            harmonyChords["v"] = HarmonyChord("v", chords[resources.getString(R.string.minorTriad)]!!)
            harmonyChords["v7"] = HarmonyChord("v7", chords[resources.getString(R.string.minorSeventhChord)]!!)
            harmonyChords["vi"] = HarmonyChord("vi", chords[resources.getString(R.string.minorTriad)]!!)
            harmonyChords["VI7"] = HarmonyChord("VI7", chords[resources.getString(R.string.MajorSeventhChord)]!!)
            harmonyChords["vi7"] = HarmonyChord("vi7", chords[resources.getString(R.string.minorSeventhChord)]!!)
            harmonyChords["vio"] = HarmonyChord("vio", chords[resources.getString(R.string.DiminishedTriad)]!!)
            harmonyChords["VI"] = HarmonyChord("VI", chords[resources.getString(R.string.MajorTriad)]!!)
            harmonyChords["viio"] = HarmonyChord("viio", chords[resources.getString(R.string.DiminishedTriad)]!!)
            harmonyChords["vii\u20807"] = HarmonyChord("vii\u20807", chords[resources.getString(R.string.halfDiminishedSeventhChord)]!!)
            harmonyChords["viio7"] = HarmonyChord("viio7", chords[resources.getString(R.string.diminishedSeventhChord)]!!)
            harmonyChords["vii"] = HarmonyChord("vii", chords[resources.getString(R.string.minorTriad)]!!)
            harmonyChords["VII"] = HarmonyChord("VII", chords[resources.getString(R.string.MajorTriad)]!!)
            harmonyChords["VII7"] = HarmonyChord("VII7", chords[resources.getString(R.string.dominantSeventhChord)]!!)
            harmonyChords["vii7"] = HarmonyChord("vii7", chords[resources.getString(R.string.minorSeventhChord)]!!)
            harmonyChords["bVI"] = HarmonyChord("bVI", chords[resources.getString(R.string.MajorTriad)]!!)
            // For these four entries the localized label is both the key and the HarmonyChord
            // name. Their Chords are constructed from separate resource names rather than looked
            // up in chords, so the Chords array does not have to contain those names.
            harmonyChords[resources.getString(R.string.it6)] = HarmonyChord(resources.getString(R.string.it6), Chord(resources.getString(R.string.Italian6)))
            harmonyChords[resources.getString(R.string.ger6)] = HarmonyChord(resources.getString(R.string.ger6), Chord(resources.getString(R.string.German6)))
            harmonyChords[resources.getString(R.string.fr6)] = HarmonyChord(resources.getString(R.string.fr6), Chord(resources.getString(R.string.french6)))
            harmonyChords[resources.getString(R.string.n6)] = HarmonyChord(resources.getString(R.string.n6), Chord(resources.getString(R.string.neapolitan6)))

            // populate the static class members with the default settings
            HarmonyChord.currentTonality = resources.getString(R.string.tonalityC)
            // Every rebuild resets the shared HarmonyChord settings, so any tonality, octave or
            // inversion chosen before the rebuild is discarded. Octave 4 lies inside the 2 to 5
            // range that notes covers.
            HarmonyChord.currentOctave = 4
            HarmonyChord.currentInversion = ""

            // Runs last, and only when the map was rebuilt, so the labels are regenerated together
            // with the keys they mirror. An early return above leaves the existing label lists
            // untouched.
            initializeHarmonyChordsSpannableLists()
        }

        /**
         * Initialize the HashMap of all the notes / chords used frequently
         */
        fun initializeMainLists(context: Context) {
            // Returns early when the current localized PerfectUnison name is already an interval
            // key. Otherwise every map below is cleared and refilled, which also happens after the
            // localized strings change. harmonyChords, cadences and the label lists are not
            // touched here; their own initializers notice the change on their next call.
            if (intervals.containsKey(context.getString(R.string.PerfectUnison))) return
            // Each map is cleared before refilling so that entries keyed by older strings do not
            // remain.
            notes.clear()
            intervals.clear()
            scales.clear()
            keys.clear()
            chords.clear()

            rhythmNotesMap.clear()
            timeSignatureMap.clear()

            // all the notes from octave 2 to octave 5
            notes[0] = Note(2, context.getString(R.string.note_C), "c/2", null, intArrayOf(R.raw.c2_piano, -1), 0)
            // Keys 0 to 47 run in semitone order, twelve per octave from C2 to B5. A note's key is
            // therefore 12 × (octave − 2) plus its position from C; for example, A4 is 12 × 2 + 9
            // = 33. Each accidental reuses the letter string of the natural note above it, with
            // "b" as the accidental: DbCs in octave 2 uses "d/2".
            notes[1] = Note(2, context.getString(R.string.note_DbCs), "d/2", "b", intArrayOf(R.raw.db2_piano, -1), 1)
            // The last argument rises by one with each natural note, and each flat takes the same
            // value as the natural that follows it. For example, Db2 and D2 are both 1, and Gb2
            // and G2 are both 4. It reaches 27 at Bb5 and B5.
            notes[2] = Note(2, context.getString(R.string.note_D), "d/2", null, intArrayOf(R.raw.d2_piano, -1), 1)
            notes[3] = Note(2, context.getString(R.string.note_EbDs), "e/2", "b", intArrayOf(R.raw.eb2_piano, -1), 2)
            // The first slot of each array is a piano resource. From E2 upward the second slot is
            // a guitar resource, but C2, Db2, D2 and Eb2 carry -1 there, so any code reading the
            // second slot must accept -1.
            notes[4] = Note(2, context.getString(R.string.note_E), "e/2", null, intArrayOf(R.raw.e2_piano, R.raw.e2_guitar), 2)
            notes[5] = Note(2, context.getString(R.string.note_F), "f/2", null, intArrayOf(R.raw.f2_piano, R.raw.f2_guitar), 3)
            notes[6] = Note(2, context.getString(R.string.note_GbFs), "g/2", "b", intArrayOf(R.raw.gb2_piano, R.raw.gb2_guitar), 4)
            notes[7] = Note(2, context.getString(R.string.note_G), "g/2", null, intArrayOf(R.raw.g2_piano, R.raw.g2_guitar), 4)
            notes[8] = Note(2, context.getString(R.string.note_AbGs), "a/2", "b", intArrayOf(R.raw.ab2_piano, R.raw.ab2_guitar), 5)
            notes[9] = Note(2, context.getString(R.string.note_A), "a/2", null, intArrayOf(R.raw.a2_piano, R.raw.a2_guitar), 5)
            notes[10] = Note(2, context.getString(R.string.note_BbAs), "b/2", "b", intArrayOf(R.raw.bb2_piano, R.raw.bb2_guitar), 6)
            notes[11] = Note(2, context.getString(R.string.note_B), "b/2", null, intArrayOf(R.raw.b2_piano, R.raw.b2_guitar), 6)
            notes[12] = Note(3, context.getString(R.string.note_C), "c/3", null, intArrayOf(R.raw.c3_piano, R.raw.c3_guitar), 7)
            notes[13] = Note(3, context.getString(R.string.note_DbCs), "d/3", "b", intArrayOf(R.raw.db3_piano, R.raw.db3_guitar), 8)
            notes[14] = Note(3, context.getString(R.string.note_D), "d/3", null, intArrayOf(R.raw.d3_piano, R.raw.d3_guitar), 8)
            notes[15] = Note(3, context.getString(R.string.note_EbDs), "e/3", "b", intArrayOf(R.raw.eb3_piano, R.raw.eb3_guitar), 9)
            notes[16] = Note(3, context.getString(R.string.note_E), "e/3", null, intArrayOf(R.raw.e3_piano, R.raw.e3_guitar), 9)
            notes[17] = Note(3, context.getString(R.string.note_F), "f/3", null, intArrayOf(R.raw.f3_piano, R.raw.f3_guitar), 10)
            notes[18] = Note(3, context.getString(R.string.note_GbFs), "g/3", "b", intArrayOf(R.raw.gb3_piano, R.raw.gb3_guitar), 11)
            notes[19] = Note(3, context.getString(R.string.note_G), "g/3", null, intArrayOf(R.raw.g3_piano, R.raw.g3_guitar), 11)
            notes[20] = Note(3, context.getString(R.string.note_AbGs), "a/3", "b", intArrayOf(R.raw.ab3_piano, R.raw.ab3_guitar), 12)
            notes[21] = Note(3, context.getString(R.string.note_A), "a/3", null, intArrayOf(R.raw.a3_piano, R.raw.a3_guitar), 12)
            notes[22] = Note(3, context.getString(R.string.note_BbAs), "b/3", "b", intArrayOf(R.raw.bb3_piano, R.raw.bb3_guitar), 13)
            notes[23] = Note(3, context.getString(R.string.note_B), "b/3", null, intArrayOf(R.raw.b3_piano, R.raw.b3_guitar), 13)
            notes[24] = Note(4, context.getString(R.string.note_C), "c/4", null, intArrayOf(R.raw.c4_piano, R.raw.c4_guitar), 14)
            notes[25] = Note(4, context.getString(R.string.note_DbCs), "d/4", "b", intArrayOf(R.raw.db4_piano, R.raw.db4_guitar), 15)
            notes[26] = Note(4, context.getString(R.string.note_D), "d/4", null, intArrayOf(R.raw.d4_piano, R.raw.d4_guitar), 15)
            notes[27] = Note(4, context.getString(R.string.note_EbDs), "e/4", "b", intArrayOf(R.raw.eb4_piano, R.raw.eb4_guitar), 16)
            notes[28] = Note(4, context.getString(R.string.note_E), "e/4", null, intArrayOf(R.raw.e4_piano, R.raw.e4_guitar), 16)
            notes[29] = Note(4, context.getString(R.string.note_F), "f/4", null, intArrayOf(R.raw.f4_piano, R.raw.f4_guitar), 17)
            notes[30] = Note(4, context.getString(R.string.note_GbFs), "g/4", "b", intArrayOf(R.raw.gb4_piano, R.raw.gb4_guitar), 18)
            notes[31] = Note(4, context.getString(R.string.note_G), "g/4", null, intArrayOf(R.raw.g4_piano, R.raw.g4_guitar), 18)
            notes[32] = Note(4, context.getString(R.string.note_AbGs), "a/4", "b", intArrayOf(R.raw.ab4_piano, R.raw.ab4_guitar), 19)
            notes[33] = Note(4, context.getString(R.string.note_A), "a/4", null, intArrayOf(R.raw.a4_piano, R.raw.a4_guitar), 19)
            notes[34] = Note(4, context.getString(R.string.note_BbAs), "b/4", "b", intArrayOf(R.raw.bb4_piano, R.raw.bb4_guitar), 20)
            notes[35] = Note(4, context.getString(R.string.note_B), "b/4", null, intArrayOf(R.raw.b4_piano, R.raw.b4_guitar), 20)
            notes[36] = Note(5, context.getString(R.string.note_C), "c/5", null, intArrayOf(R.raw.c5_piano, R.raw.c5_guitar), 21)
            notes[37] = Note(5, context.getString(R.string.note_DbCs), "d/5", "b", intArrayOf(R.raw.db5_piano, R.raw.db5_guitar), 22)
            notes[38] = Note(5, context.getString(R.string.note_D), "d/5", null, intArrayOf(R.raw.d5_piano, R.raw.d5_guitar), 22)
            notes[39] = Note(5, context.getString(R.string.note_EbDs), "e/5", "b", intArrayOf(R.raw.eb5_piano, R.raw.eb5_guitar), 23)
            notes[40] = Note(5, context.getString(R.string.note_E), "e/5", null, intArrayOf(R.raw.e5_piano, R.raw.e5_guitar), 23)
            notes[41] = Note(5, context.getString(R.string.note_F), "f/5", null, intArrayOf(R.raw.f5_piano, R.raw.f5_guitar), 24)
            notes[42] = Note(5, context.getString(R.string.note_GbFs), "g/5", "b", intArrayOf(R.raw.gb5_piano, R.raw.gb5_guitar), 25)
            notes[43] = Note(5, context.getString(R.string.note_G), "g/5", null, intArrayOf(R.raw.g5_piano, R.raw.g5_guitar), 25)
            notes[44] = Note(5, context.getString(R.string.note_AbGs), "a/5", "b", intArrayOf(R.raw.ab5_piano, R.raw.ab5_guitar), 26)
            notes[45] = Note(5, context.getString(R.string.note_A), "a/5", null, intArrayOf(R.raw.a5_piano, R.raw.a5_guitar), 26)
            notes[46] = Note(5, context.getString(R.string.note_BbAs), "b/5", "b", intArrayOf(R.raw.bb5_piano, R.raw.bb5_guitar), 27)
            notes[47] = Note(5, context.getString(R.string.note_B), "b/5", null, intArrayOf(R.raw.b5_piano, R.raw.b5_guitar), 27)

            // names for all possible intervals
            intervals[context.getString(R.string.PerfectUnison)] = Interval(context.getString(R.string.PerfectUnison), 0, 0)
            // Within each interval size, the first number stays fixed while the second rises by
            // one from diminished to augmented. For example, DiminishedFourth is (3, 4),
            // PerfectFourth (3, 5) and Tritone (3, 6). The second number is 12 at PerfectOctave
            // and 24 at DoubleOctave.
            intervals[context.getString(R.string.AugumentedUnison)] = Interval(context.getString(R.string.AugumentedUnison), 0, 1)
            intervals[context.getString(R.string.DiminishedSecond)] = Interval(context.getString(R.string.DiminishedSecond), 1, 0)
            intervals[context.getString(R.string.minorSecond)] = Interval(context.getString(R.string.minorSecond), 1, 1)
            intervals[context.getString(R.string.MajorSecond)] = Interval(context.getString(R.string.MajorSecond), 1, 2)
            intervals[context.getString(R.string.AugumentedSecond)] = Interval(context.getString(R.string.AugumentedSecond), 1, 3)
            intervals[context.getString(R.string.DiminishedThird)] = Interval(context.getString(R.string.DiminishedThird), 2, 2)
            intervals[context.getString(R.string.minorThird)] = Interval(context.getString(R.string.minorThird), 2, 3)
            intervals[context.getString(R.string.MajorThird)] = Interval(context.getString(R.string.MajorThird), 2, 4)
            intervals[context.getString(R.string.AugumentedThird)] = Interval(context.getString(R.string.AugumentedThird), 2, 5)
            intervals[context.getString(R.string.DiminishedFourth)] = Interval(context.getString(R.string.DiminishedFourth), 3, 4)
            intervals[context.getString(R.string.PerfectFourth)] = Interval(context.getString(R.string.PerfectFourth), 3, 5)
            intervals[context.getString(R.string.Tritone)] = Interval(context.getString(R.string.Tritone), 3, 6)
            intervals[context.getString(R.string.PerfectFifth)] = Interval(context.getString(R.string.PerfectFifth), 4, 7)
            intervals[context.getString(R.string.AugumentedFifth)] = Interval(context.getString(R.string.AugumentedFifth), 4, 8)
            intervals[context.getString(R.string.DiminishedSixth)] = Interval(context.getString(R.string.DiminishedSixth), 5, 7)
            intervals[context.getString(R.string.minorSixth)] = Interval(context.getString(R.string.minorSixth), 5, 8)
            intervals[context.getString(R.string.MajorSixth)] = Interval(context.getString(R.string.MajorSixth), 5, 9)
            intervals[context.getString(R.string.AugumentedSixth)] = Interval(context.getString(R.string.AugumentedSixth), 5, 10)
            intervals[context.getString(R.string.DiminishedSeventh)] = Interval(context.getString(R.string.DiminishedSeventh), 6, 9)
            intervals[context.getString(R.string.minorSeventh)] = Interval(context.getString(R.string.minorSeventh), 6, 10)
            intervals[context.getString(R.string.MajorSeventh)] = Interval(context.getString(R.string.MajorSeventh), 6, 11)
            intervals[context.getString(R.string.AugumentedSeventh)] = Interval(context.getString(R.string.AugumentedSeventh), 6, 12)
            intervals[context.getString(R.string.DiminishedOctave)] = Interval(context.getString(R.string.DiminishedOctave), 7, 11)
            intervals[context.getString(R.string.PerfectOctave)] = Interval(context.getString(R.string.PerfectOctave), 7, 12)
            intervals[context.getString(R.string.AugumentedOctave)] = Interval(context.getString(R.string.AugumentedOctave), 7, 13)
            // From the ninths upward, each compound interval is its simple interval plus 7 in the
            // first number and plus 12 in the second. For example, minorNinth (8, 13) matches
            // minorSecond (1, 1), and PerfectEleventh (10, 17) matches PerfectFourth (3, 5).
            intervals[context.getString(R.string.minorNinth)] = Interval(context.getString(R.string.minorNinth), 8, 13)
            intervals[context.getString(R.string.MajorNinth)] = Interval(context.getString(R.string.MajorNinth), 8, 14)
            intervals[context.getString(R.string.AugumentedNinth)] = Interval(context.getString(R.string.AugumentedNinth), 8, 15)
            intervals[context.getString(R.string.DiminishedTenth)] = Interval(context.getString(R.string.DiminishedTenth), 9, 14)
            intervals[context.getString(R.string.minorTenth)] = Interval(context.getString(R.string.minorTenth), 9, 15)
            intervals[context.getString(R.string.MajorTenth)] = Interval(context.getString(R.string.MajorTenth), 9, 16)
            intervals[context.getString(R.string.AugumentedTenth)] = Interval(context.getString(R.string.AugumentedTenth), 9, 17)
            intervals[context.getString(R.string.DiminishedEleventh)] = Interval(context.getString(R.string.DiminishedEleventh), 10, 16)
            intervals[context.getString(R.string.PerfectEleventh)] = Interval(context.getString(R.string.PerfectEleventh), 10, 17)
            intervals[context.getString(R.string.AugmentedEleventh)] = Interval(context.getString(R.string.AugmentedEleventh), 10, 18)
            intervals[context.getString(R.string.DiminishedTwelfth)] = Interval(context.getString(R.string.DiminishedTwelfth), 11, 18)
            intervals[context.getString(R.string.PerfectTwelfth)] = Interval(context.getString(R.string.PerfectTwelfth), 11, 19)
            intervals[context.getString(R.string.AugmentedTwelfth)] = Interval(context.getString(R.string.AugmentedTwelfth), 11, 20)
            intervals[context.getString(R.string.DiminishedThirteenth)] = Interval(context.getString(R.string.DiminishedThirteenth), 12, 19)
            intervals[context.getString(R.string.minorThirteenth)] = Interval(context.getString(R.string.minorThirteenth), 12, 20)
            intervals[context.getString(R.string.MajorThirteenth)] = Interval(context.getString(R.string.MajorThirteenth), 12, 21)
            intervals[context.getString(R.string.AugmentedThirteenth)] = Interval(context.getString(R.string.AugmentedThirteenth), 12, 22)
            intervals[context.getString(R.string.DiminishedFourteenth)] = Interval(context.getString(R.string.DiminishedFourteenth), 13, 21)
            intervals[context.getString(R.string.minorFourteenth)] = Interval(context.getString(R.string.minorFourteenth), 13, 22)
            intervals[context.getString(R.string.MajorFourteenth)] = Interval(context.getString(R.string.MajorFourteenth), 13, 23)
            intervals[context.getString(R.string.AugmentedFourteenth)] = Interval(context.getString(R.string.AugmentedFourteenth), 13, 24)
            intervals[context.getString(R.string.DiminishedFifteenth)] = Interval(context.getString(R.string.DiminishedFifteenth), 14, 23)
            intervals[context.getString(R.string.DoubleOctave)] = Interval(context.getString(R.string.DoubleOctave), 14, 24)

            // Each scale takes its localized name and a step pattern, and every pattern here sums
            // to 12; for example, major is 2+2+1+2+2+2+1 = 12. Pentatonic major and minor,
            // chinese, japanese, yo and hirajoshi have five steps. Blues major, blues minor and
            // whole tone have six. The three bepop scales and octatonic have eight, and all the
            // rest have seven.
            scales[context.getString(R.string.scale_major)] = MusicScale(context.getString(R.string.scale_major), intArrayOf(2, 2, 1, 2, 2, 2, 1))
            scales[context.getString(R.string.scale_minor)] = MusicScale(context.getString(R.string.scale_minor), intArrayOf(2, 1, 2, 2, 1, 2, 2))
            scales[context.getString(R.string.scale_harmonic_minor)] = MusicScale(context.getString(R.string.scale_harmonic_minor), intArrayOf(2, 1, 2, 2, 1, 3, 1))
            scales[context.getString(R.string.scale_melodic_minor)] = MusicScale(context.getString(R.string.scale_melodic_minor), intArrayOf(2, 1, 2, 2, 2, 2, 1))
            scales[context.getString(R.string.scale_dorian)] = MusicScale(context.getString(R.string.scale_dorian), intArrayOf(2, 1, 2, 2, 2, 1, 2))
            scales[context.getString(R.string.scale_dorian_b2)] = MusicScale(context.getString(R.string.scale_dorian_b2), intArrayOf(1, 2, 2, 2, 2, 1, 2))
            scales[context.getString(R.string.scale_phrygian)] = MusicScale(context.getString(R.string.scale_phrygian), intArrayOf(1, 2, 2, 2, 1, 2, 2))
            scales[context.getString(R.string.scale_lydian)] = MusicScale(context.getString(R.string.scale_lydian), intArrayOf(2, 2, 2, 1, 2, 2, 1))
            scales[context.getString(R.string.scale_lydian_dominant)] = MusicScale(context.getString(R.string.scale_lydian_dominant), intArrayOf(2, 2, 2, 1, 2, 1, 2))
            scales[context.getString(R.string.scale_mixolydian)] = MusicScale(context.getString(R.string.scale_mixolydian), intArrayOf(2, 2, 1, 2, 2, 1, 2))
            scales[context.getString(R.string.scale_mixolydian_b6)] = MusicScale(context.getString(R.string.scale_mixolydian_b6), intArrayOf(2, 2, 1, 2, 1, 2, 2))
            scales[context.getString(R.string.scale_locrian)] = MusicScale(context.getString(R.string.scale_locrian), intArrayOf(1, 2, 2, 1, 2, 2, 2))
            scales[context.getString(R.string.scale_major_locrian)] = MusicScale(context.getString(R.string.scale_major_locrian), intArrayOf(2, 2, 1, 1, 2, 2, 2))
            scales[context.getString(R.string.scale_locrian_S2)] = MusicScale(context.getString(R.string.scale_locrian_S2), intArrayOf(2, 1, 2, 1, 2, 2, 2))
            scales[context.getString(R.string.scale_super_locrian)] = MusicScale(context.getString(R.string.scale_super_locrian), intArrayOf(1, 2, 1, 2, 2, 2, 2))
            scales[context.getString(R.string.scale_spanish_phrygian)] = MusicScale(context.getString(R.string.scale_spanish_phrygian), intArrayOf(1, 3, 1, 2, 1, 2, 2))
            scales[context.getString(R.string.scale_blues_major)] = MusicScale(context.getString(R.string.scale_blues_major), intArrayOf(2, 1, 1, 3, 2, 3))
            scales[context.getString(R.string.scale_blues_minor)] = MusicScale(context.getString(R.string.scale_blues_minor), intArrayOf(3, 2, 1, 1, 3, 2))
            scales[context.getString(R.string.scale_lydian_augmented)] = MusicScale(context.getString(R.string.scale_lydian_augmented), intArrayOf(2, 2, 2, 2, 1, 2, 1))
            scales[context.getString(R.string.scale_pentatonic_major)] = MusicScale(context.getString(R.string.scale_pentatonic_major), intArrayOf(2, 2, 3, 2, 3))
            scales[context.getString(R.string.scale_pentatonic_minor)] = MusicScale(context.getString(R.string.scale_pentatonic_minor), intArrayOf(3, 2, 2, 3, 2))
            scales[context.getString(R.string.scale_neapolitan_major)] = MusicScale(context.getString(R.string.scale_neapolitan_major), intArrayOf(1, 2, 2, 2, 2, 2, 1))
            scales[context.getString(R.string.scale_neapolitan_minor)] = MusicScale(context.getString(R.string.scale_neapolitan_minor), intArrayOf(1, 2, 2, 2, 1, 3, 1))
            scales[context.getString(R.string.scale_bepop_dominant)] = MusicScale(context.getString(R.string.scale_bepop_dominant), intArrayOf(2, 2, 1, 2, 2, 1, 1, 1))
            scales[context.getString(R.string.scale_bepop_minor)] = MusicScale(context.getString(R.string.scale_bepop_minor), intArrayOf(2, 1, 1, 1, 2, 2, 1, 2))
            scales[context.getString(R.string.scale_bepop_major)] = MusicScale(context.getString(R.string.scale_bepop_major), intArrayOf(2, 2, 1, 2, 1, 1, 2, 1))
            scales[context.getString(R.string.scale_enigmatic_major)] = MusicScale(context.getString(R.string.scale_enigmatic_major), intArrayOf(1, 3, 2, 2, 2, 1, 1))
            scales[context.getString(R.string.scale_enigmatic_minor)] = MusicScale(context.getString(R.string.scale_enigmatic_minor), intArrayOf(1, 2, 3, 1, 3, 1, 1))
            // Flamenco has exactly the same steps as spanish phrygian. The two remain separate
            // entries only because their names, and therefore their keys, differ.
            scales[context.getString(R.string.scale_flamenco)] = MusicScale(context.getString(R.string.scale_flamenco), intArrayOf(1, 3, 1, 2, 1, 2, 2))
            scales[context.getString(R.string.scale_octatonic)] = MusicScale(context.getString(R.string.scale_octatonic), intArrayOf(2, 1, 2, 1, 2, 1, 2, 1))
            scales[context.getString(R.string.scale_whole_tone)] = MusicScale(context.getString(R.string.scale_whole_tone), intArrayOf(2, 2, 2, 2, 2, 2))
            scales[context.getString(R.string.scale_hungarian_gypsy)] = MusicScale(context.getString(R.string.scale_hungarian_gypsy), intArrayOf(2, 1, 3, 1, 1, 3, 1))
            scales[context.getString(R.string.scale_harmonic_major)] = MusicScale(context.getString(R.string.scale_harmonic_major), intArrayOf(2, 2, 1, 2, 1, 3, 1))
            scales[context.getString(R.string.scale_persian)] = MusicScale(context.getString(R.string.scale_persian), intArrayOf(1, 3, 1, 1, 2, 3, 1))
            scales[context.getString(R.string.scale_chinese)] = MusicScale(context.getString(R.string.scale_chinese), intArrayOf(4, 2, 1, 4, 1))
            scales[context.getString(R.string.scale_japanese)] = MusicScale(context.getString(R.string.scale_japanese), intArrayOf(1, 4, 2, 3, 2))
            scales[context.getString(R.string.scale_yo)] = MusicScale(context.getString(R.string.scale_yo), intArrayOf(2, 3, 2, 2, 3))
            scales[context.getString(R.string.scale_hirajoshi)] = MusicScale(context.getString(R.string.scale_hirajoshi), intArrayOf(1, 4, 1, 4, 2))
            scales[context.getString(R.string.scale_romanian)] = MusicScale(context.getString(R.string.scale_romanian), intArrayOf(2, 1, 3, 1, 2, 1, 2))

            // There are fifteen tonality entries. Each is stored under the localized string that
            // is also passed to its FixedNote.
            keys[context.getString(R.string.tonalityCAm)] = FixedNote(context.getString(R.string.tonalityCAm))
            keys[context.getString(R.string.tonalityFDm)] = FixedNote(context.getString(R.string.tonalityFDm))
            keys[context.getString(R.string.tonalityBbGm)] = FixedNote(context.getString(R.string.tonalityBbGm))
            keys[context.getString(R.string.tonalityEbCm)] = FixedNote(context.getString(R.string.tonalityEbCm))
            keys[context.getString(R.string.tonalityAbFm)] = FixedNote(context.getString(R.string.tonalityAbFm))
            keys[context.getString(R.string.tonalityDbBbm)] = FixedNote(context.getString(R.string.tonalityDbBbm))
            keys[context.getString(R.string.tonalityGbEbm)] = FixedNote(context.getString(R.string.tonalityGbEbm))
            keys[context.getString(R.string.tonalityCbAbm)] = FixedNote(context.getString(R.string.tonalityCbAbm))
            keys[context.getString(R.string.tonalityGEm)] = FixedNote(context.getString(R.string.tonalityGEm))
            keys[context.getString(R.string.tonalityDBm)] = FixedNote(context.getString(R.string.tonalityDBm))
            keys[context.getString(R.string.tonalityAFSm)] = FixedNote(context.getString(R.string.tonalityAFSm))
            keys[context.getString(R.string.tonalityECSm)] = FixedNote(context.getString(R.string.tonalityECSm))
            keys[context.getString(R.string.tonalityBGSm)] = FixedNote(context.getString(R.string.tonalityBGSm))
            keys[context.getString(R.string.tonalityFSDSm)] = FixedNote(context.getString(R.string.tonalityFSDSm))
            keys[context.getString(R.string.tonalityCSASm)] = FixedNote(context.getString(R.string.tonalityCSASm))

            // Each string in the Chords array becomes both the key and the Chord's name, and a
            // repeated string keeps only the last Chord. initializeHarmonyChordsList later
            // requires ten of these names to be present.
            val stringArray = context.resources.getStringArray(R.array.Chords)
            for (chordString in stringArray.toList()) {
                chords[chordString] = Chord(chordString)
            }

            // Each key equals its textSymbol. For values 0.25, 0.5, 1 and 2, beats is exactly 4 ÷
            // value: "s" gives 16, "e" 8, "q" 4 and "h" 2. The values 0.75, 1.5 and 3 store 5.4,
            // 2.7 and 1.3, which are close to 4 ÷ value (5.33, 2.67 and 1.33) but not equal to it.
            rhythmNotesMap["s"] = RhythmNote(0.25f, 16f, "s")
            rhythmNotesMap["N"] = RhythmNote(0.5f, 8f, "N")
            rhythmNotesMap["y"] = RhythmNote(1f, 4f, "y")
            rhythmNotesMap["M"] = RhythmNote(1f, 4f, "M")
            rhythmNotesMap["m"] = RhythmNote(1f, 4f, "m")
            rhythmNotesMap["e"] = RhythmNote(0.5f, 8f, "e")
            rhythmNotesMap["n"] = RhythmNote(1f, 4f, "n")
            rhythmNotesMap["i"] = RhythmNote(0.75f, 5.4f, "i")
            rhythmNotesMap["o"] = RhythmNote(1f, 4f, "o")
            rhythmNotesMap["O"] = RhythmNote(1f, 4f, "O")
            rhythmNotesMap["j"] = RhythmNote(1.5f, 2.7f, "j")
            rhythmNotesMap["d"] = RhythmNote(3f, 1.3f, "d")
            rhythmNotesMap["Y"] = RhythmNote(2f, 2f, "Y")
            rhythmNotesMap["q"] = RhythmNote(1f, 4f, "q")
            rhythmNotesMap["h"] = RhythmNote(2f, 2f, "h")
            // Letter case does not decide a note's length. i/I, j/J, d/D, e/E, s/S, q/Q and h/H
            // share value and beats, but t/T, n/N and y/Y do not; for example, "t" is 2 while "T"
            // is 1.
            rhythmNotesMap["T"] = RhythmNote(1f, 4f, "T")
            rhythmNotesMap["t"] = RhythmNote(2f, 2f, "t")
            rhythmNotesMap["I"] = RhythmNote(0.75f, 5.4f, "I")
            rhythmNotesMap["J"] = RhythmNote(1.5f, 2.7f, "J")
            rhythmNotesMap["D"] = RhythmNote(3f, 1.3f, "D")
            rhythmNotesMap["E"] = RhythmNote(0.5f, 8f, "E")
            rhythmNotesMap["S"] = RhythmNote(0.25f, 16f, "S")
            rhythmNotesMap["Q"] = RhythmNote(1f, 4f, "Q")
            rhythmNotesMap["H"] = RhythmNote(2f, 2f, "H")


            // quarterNoteBeatsCount equals beats × the value of the typeOfBeat note. For example,
            // "2/2" is 2 × 2 ("h") = 4, "3/8" is 3 × 0.5 ("e") = 1.5 and "9/8" is 9 × 0.5 = 4.5.
            // New entries must keep this product.
            timeSignatureMap["2/2"] = TimeSignature(4f, "!", 2, "h")
            timeSignatureMap["2/4"] = TimeSignature(2f, "@", 2, "q")
            timeSignatureMap["3/4"] = TimeSignature(3f, "#", 3, "q")
            timeSignatureMap["4/4"] = TimeSignature(4f, "$", 4, "q")
            timeSignatureMap["5/4"] = TimeSignature(5f, "%", 5, "q")
            timeSignatureMap["6/4"] = TimeSignature(6f, "^", 6, "q")
            timeSignatureMap["2/8"] = TimeSignature(1f, "k", 2, "e")
            timeSignatureMap["3/8"] = TimeSignature(1.5f, ")", 3, "e")
            timeSignatureMap["6/8"] = TimeSignature(3f, "P", 6, "e")
            timeSignatureMap["9/8"] = TimeSignature(4.5f, "(", 9, "e")
        }

        /**
         * Fills rhythmSpannables only once. Because of the isNotEmpty guard, later calls neither
         * rebuild nor duplicate the list. The labels are plain letters with no spans, and they do
         * not come from resources, so a change in the localized strings does not affect them.
         */
        @Suppress("SpellCheckingInspection")
        fun initializeRhythmSpannableLists() {
            if (rhythmSpannables.isNotEmpty()) return
            // The first four labels are in falling rhythmNotesMap value: "h" 2, "q" 1, "e" 0.5,
            // "s" 0.25. The remaining labels follow in no order of value.
            rhythmSpannables.add(SpannableStringBuilder("h"))
            rhythmSpannables.add(SpannableStringBuilder("q"))
            rhythmSpannables.add(SpannableStringBuilder("e"))
            rhythmSpannables.add(SpannableStringBuilder("s"))
            rhythmSpannables.add(SpannableStringBuilder("t"))
            rhythmSpannables.add(SpannableStringBuilder("T"))
            rhythmSpannables.add(SpannableStringBuilder("d"))
            rhythmSpannables.add(SpannableStringBuilder("j"))
            rhythmSpannables.add(SpannableStringBuilder("i"))
        }
    }
}
