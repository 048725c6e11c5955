/*
 * Builds the notes of a named scale as a list of one-note entries, going up, down, or up then down
 * from a given root. The constructor matches the scale name against localized string resources and
 * keeps that scale's interval resource ids. getScaleIntervalNames turns those ids back into
 * localized interval names, with a changed order for descending walks. getVexFlowArray walks the
 * names through MusicTheoryData.intervals, each step starting from the note the previous step
 * produced, and getFullScale joins an ascending walk to a descending one. A scale name with no
 * match yields no intervals, so a walk returns only its starting note.
 */
package chords

import app.callbacks.ChordGenerator
import app.exercise.MusicTheoryData
import collections.ArrayUtils
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.Utilities
import java.util.Arrays

/**
 * Music scale chord/arpeggio
 */

class MusicScale(var name: String, var semitones: IntArray) : ChordGenerator {
    // string resource ids of the intervals between consecutive scale notes
    private val intervalsNamesIds: ArrayList<Int>
    /**
     * Reports the current name, but changing name later does not rebuild intervalsNamesIds, which
     * is fixed once in init.
     */
    override val generatorName: String
        get() = this.name

    init {
        // Runs once at construction and reads string resources through Global.resources, so those
        // must be available before any MusicScale is created.
        this.intervalsNamesIds = this.getScale(this.name)
    }

    /**
     * Returns one entry per note, each entry a list holding a single note name: the root first,
     * then one note per interval. For example, the major list in getScale has seven intervals, so
     * an ascending or descending walk returns eight entries, while a pentatonic scale returns six.
     * Returns null when any interval step gives no note.
     */
    override fun getVexFlowArray(root: String, direction: Direction, type: ChordType): ArrayList<ArrayList<String>>? {
        // Only the combined direction is delegated; getFullScale calls back here with ASCENDING or
        // DESCENDING alone, so this branch cannot recurse further.
        if (direction === Direction.ASCENDING_AND_DESCENDING) {
            return getFullScale(root, type)
        } else {
            // The names arrive already ordered for the requested direction, so the loop below
            // never looks at direction except to pass it on.
            val notes = getScaleIntervalNames(direction)
            val keys = arrayOf(root)
            var currentLastNote = root

            val vexFlowArray = ArrayList<ArrayList<String>>()
            // The root entry is added before any step runs, so an unmatched scale still returns a
            // one-entry list.
            vexFlowArray.add(ArrayUtils.toArrayList(keys))
            // Each name must be a key of MusicTheoryData.intervals; a missing key makes the !!
            // throw rather than return null.
            for (note in notes) {
                val nextKey = arrayOf(MusicTheoryData.intervals[note]!!
                        .getSecondNote(currentLastNote, direction))
                // A null second note ends the whole walk with null, so callers get either every
                // note or none.
                if (ArrayUtils.toArrayList(nextKey)[0] == null) {
                    return null
                }
                // Each appended entry is a new one-element list, the same shape as the root entry.
                val keyNext = ArrayUtils.toArrayList(arrayOf(MusicTheoryData.intervals[note]!!
                        .getSecondNote(currentLastNote, direction))) as ArrayList<String>
                vexFlowArray.add(keyNext)
                // Chaining from the note just added means each interval is measured from the
                // previous scale note, not from the root.
                currentLastNote = vexFlowArray[vexFlowArray.size - 1][0]
            }
            return vexFlowArray
        }
    }

    private fun getFullScale(root: String, type: ChordType): ArrayList<ArrayList<String>>? {
        val ascending = getVexFlowArray(root, Direction.ASCENDING, type)
        // The descending walk starts from Utilities.raiseOctave(root) and uses the descending
        // interval order from getScaleIntervalNames.
        val descending = getVexFlowArray(Utilities.raiseOctave(root), Direction.DESCENDING, type)
        // For a major scale, eight ascending and eight descending entries minus one repeated entry
        // give fifteen. The ascending list is extended in place and returned. For a scale with no
        // intervals, each walk holds only its start, so the result is just the root. If either
        // walk is null, the result is null.
        if (ascending != null && descending != null) {
            // skip the first descending note, it repeats the last ascending one
            for (vf in descending.subList(1, descending.size)) {
                ascending.add(vf)
            }
            return ascending
        } else {
            return null
        }
    }

    /**
     * Always false, so callers treat every scale as fixed in its written order.
     */
    override fun areInversionsAllowed(): Boolean {
        return false
    }

    /**
     * Returns the given list itself, unchanged, including a null one.
     */
    override fun getVariation(array: ArrayList<ArrayList<String>>?): ArrayList<ArrayList<String>>? {
        return array
    }


    /**
     * The localized names produced here are used directly as lookup keys in
     * MusicTheoryData.intervals, so they depend on the locale in effect at call time.
     */
    private fun getScaleIntervalNames(direction: Direction): ArrayList<String> {

        val playingIntervalNames = ArrayList<String>()
        for (intervalNameIdx in this.intervalsNamesIds) {
            // Keeps the order stored by getScale, which is the ascending order.
            playingIntervalNames.add(this.getResource(intervalNameIdx))
        }

        if (direction === Direction.DESCENDING) {
            // the melodic minor descends as the natural minor
            if (this.name == this.getResource(R.string.scale_melodic_minor)) {
                // This fixed list equals the minor list from getScale read backwards, so going
                // down uses the minor sixth and seventh steps instead of the raised ones in the
                // ascending melodic list.
                return ArrayUtils.toArrayList(
                        arrayOf(getResource(R.string.MajorSecond),
                                getResource(R.string.MajorSecond),
                                getResource(R.string.minorSecond),
                                getResource(R.string.MajorSecond),
                                getResource(R.string.MajorSecond),
                                getResource(R.string.minorSecond),
                                getResource(R.string.MajorSecond)))
            } else {
                // Every other scale hands its ascending list to ArrayUtils.reverse, and that same
                // list is then returned.
                ArrayUtils.reverse(playingIntervalNames)
            }
        }
        return playingIntervalNames
    }

    override fun toString(): String {
        // Arrays.toString prints the semitones in bracketed, comma-separated form, and the string
        // ends with a newline.
        return "[Name: $name Semitones: ${Arrays.toString(semitones)}]\n"
    }

    private fun getResource(resourceId: Int): String {
        // Goes through the shared Global.resources, so names resolve in whatever locale is active
        // when this runs.
        return Global.resources.getString(resourceId)
    }

    /**
     * Returns the interval name ids between the consecutive notes of a scale
     *
     * @param name name of the scale
     * @return array of intervals, empty for an unknown scale
     */

    private fun getScale(name: String): ArrayList<Int> {
        val retArray: ArrayList<Int>
        // Matching is exact string equality against localized scale names, tried in order until
        // one matches; a name from another locale falls through to the empty result.
        if (name == this.getResource(R.string.scale_major)) {
            // Each list spans one octave; here 2+2+1+2+2+2+1 = 12 semitones, seven steps up to the
            // upper root.
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond))

        } else if (name == this.getResource(R.string.scale_minor)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_harmonic_minor)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.AugumentedSecond, R.string.minorSecond))

        } else if (name == this.getResource(R.string.scale_melodic_minor)) {
            // Differs from the minor list only in its last three steps, M2 M2 m2 instead of m2 M2
            // M2; its descending form is replaced in getScaleIntervalNames.
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond))

        } else if (name == this.getResource(R.string.scale_dorian)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_dorian_b2)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_phrygian)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_lydian)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond))

        } else if (name == this.getResource(R.string.scale_lydian_dominant)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_mixolydian)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_mixolydian_b6)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_locrian)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_major_locrian)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_locrian_S2)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_super_locrian)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.minorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_spanish_phrygian)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.minorSecond, R.string.AugumentedSecond, R.string.minorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_blues_major)) {
            // Six intervals give a seven-entry walk, spanning 2+1+1+3+2+3 = 12 semitones.
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.minorSecond, R.string.AugumentedUnison, R.string.minorThird, R.string.MajorSecond, R.string.minorThird))

        } else if (name == this.getResource(R.string.scale_blues_minor)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.minorThird, R.string.MajorSecond, R.string.minorSecond, R.string.AugumentedUnison, R.string.minorThird, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_lydian_augmented)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.minorSecond))

        } else if (name == this.getResource(R.string.scale_pentatonic_major)) {
            // Pentatonic lists have five intervals, so walks return six entries, spanning
            // 2+2+3+2+3 = 12.
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.MajorSecond, R.string.minorThird, R.string.MajorSecond, R.string.minorThird))

        } else if (name == this.getResource(R.string.scale_pentatonic_minor)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.minorThird, R.string.MajorSecond, R.string.MajorSecond, R.string.minorThird, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_neapolitan_major)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond))

        } else if (name == this.getResource(R.string.scale_neapolitan_minor)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.AugumentedSecond, R.string.minorSecond))

        } else if (name == this.getResource(R.string.scale_bepop_dominant)) {
            // The bebop lists carry eight intervals, giving a nine-entry walk; here
            // 2+2+1+2+2+1+1+1 = 12.
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.AugumentedUnison, R.string.minorSecond))

        } else if (name == this.getResource(R.string.scale_bepop_minor)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.minorSecond, R.string.AugumentedUnison, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_bepop_major)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.AugumentedUnison, R.string.minorSecond, R.string.MajorSecond, R.string.minorSecond))

        } else if (name == this.getResource(R.string.scale_enigmatic_major)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.minorSecond, R.string.AugumentedSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.minorSecond))

        } else if (name == this.getResource(R.string.scale_enigmatic_minor)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.minorSecond, R.string.MajorSecond, R.string.AugumentedSecond, R.string.minorSecond, R.string.AugumentedSecond, R.string.minorSecond, R.string.minorSecond))

        } else if (name == this.getResource(R.string.scale_flamenco)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.minorSecond, R.string.AugumentedSecond, R.string.minorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_octatonic)) {
            // Alternates whole and half steps over eight intervals; the sixth step is listed as
            // AugumentedUnison rather than minorSecond, and the total stays 12.
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.AugumentedUnison, R.string.MajorSecond, R.string.minorSecond))

        } else if (name == this.getResource(R.string.scale_whole_tone)) {
            // Six whole-step-sized intervals, the last listed as DiminishedThird, giving 5×2+2 =
            // 12 and a seven-entry walk.
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.MajorSecond, R.string.DiminishedThird))

        } else if (name == this.getResource(R.string.scale_hungarian_gypsy)) {
            // Contains two AugumentedSecond leaps, spanning 2+1+3+1+1+3+1 = 12.
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.minorSecond, R.string.AugumentedSecond, R.string.minorSecond, R.string.minorSecond, R.string.AugumentedSecond, R.string.minorSecond))

        } else if (name == this.getResource(R.string.scale_harmonic_major)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.AugumentedSecond, R.string.minorSecond))

        } else if (name == this.getResource(R.string.scale_persian)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.minorSecond, R.string.AugumentedSecond, R.string.minorSecond, R.string.minorSecond, R.string.MajorSecond, R.string.AugumentedSecond, R.string.minorSecond))

        } else if (name == this.getResource(R.string.scale_chinese)) {
            // Mixes MajorThird leaps with half steps, spanning 4+2+1+4+1 = 12 over five intervals.
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorThird, R.string.MajorSecond, R.string.minorSecond, R.string.MajorThird, R.string.minorSecond))

        } else if (name == this.getResource(R.string.scale_japanese)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.minorSecond, R.string.MajorThird, R.string.MajorSecond, R.string.minorThird, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_yo)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.minorThird, R.string.MajorSecond, R.string.MajorSecond, R.string.minorThird))

        } else if (name == this.getResource(R.string.scale_hirajoshi)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.minorSecond, R.string.MajorThird, R.string.minorSecond, R.string.MajorThird, R.string.MajorSecond))

        } else if (name == this.getResource(R.string.scale_romanian)) {
            retArray = ArrayUtils.toArrayList(arrayOf(R.string.MajorSecond, R.string.minorSecond, R.string.AugumentedSecond, R.string.minorSecond, R.string.MajorSecond, R.string.minorSecond, R.string.MajorSecond))

        } else {
            // An unmatched name gets an empty list, so every walk returns only its starting note
            // rather than failing.
            retArray = ArrayList<Int>()
        }

        return retArray

    }
}
