/*
 * Turns a chord name into the notes of that chord above a given root, and supplies helpers that
 * invert such a note list and tell whether a name is one of the seventh chords. getVexFlowArray
 * passes the current name to getIntervalNames, which matches it against strings read from
 * Global.resources and returns the intervals above the root in ascending order. Each interval then
 * yields its upper note from the root, so the result is the root followed by one note per
 * interval. getInversionString can then rotate that result. Every name comparison reads
 * Global.resources at call time, so the resources must be usable before any of these methods run.
 */
package chords

import app.callbacks.ChordGenerator
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import app.exercise.MusicTheoryData

/**
 * The name is mutable and is read on every call, so reassigning it changes what generatorName,
 * toString and getVexFlowArray return from then on.
 */
class Chord(var name: String) : ChordGenerator {
  override val generatorName: String
    get() = name

  /**
   * Returns the same list reference it was given, with nothing changed, so a null argument gives a
   * null result.
   */
  override fun getVariation(array: ArrayList<ArrayList<String>>?): ArrayList<ArrayList<String>>? {
    return array
  }

  /**
   * Every Chord reports inversions as allowed, whatever its name, so callers may pass any of its
   * results to getInversionString.
   */
  override fun areInversionsAllowed(): Boolean {
    return true
  }

  /**
   * Builds an outer list whose inner lists each hold exactly one note: index 0 is the root, then
   * one note per interval from getIntervalNames, in that order. For example, a major triad gives
   * three inner lists: the root, the note a major third above it, and the note a perfect fifth
   * above it. The direction and type arguments only appear in the log; notes are always computed
   * with Direction.ASCENDING. The method returns null if any interval gives no note, and it throws
   * IllegalArgumentException, unhandled here, when the name is not recognised.
   */
  override fun getVexFlowArray(
    root: String,
    direction: Direction,
    type: ChordType
  ): ArrayList<ArrayList<String>>? {

    AppLog.debug(
      "Getting VexFlowArray for Name: <" + name + "> Root: <" + root
          + "> Direction: <" + direction
          + "> Type: <" + type + ">"
    )
    // An entry can be null when MusicTheoryData.intervals has no value for the looked-up key, and
    // the !! on the next check would then throw NullPointerException.
    val intervals = getIntervalNames(name)
    val chord: ArrayList<ArrayList<String>> = ArrayList()
    // The root goes in first, so inverting later starts from the root as the lowest note.
    chord.add(arrayListOf(root))
    for (interval in intervals) {
      // Wrapping in arrayListOf and reading index 0 just yields the getSecondNote result. A null
      // there abandons the whole chord instead of returning a partial one. The note is computed
      // again for the add below, so the !! there relies on getSecondNote giving the same answer
      // for the same root and direction.
      if (arrayListOf(interval!!.getSecondNote(
          root,
          Direction.ASCENDING
        ))[0] == null
      ) return null
      chord.add(
        arrayListOf(
          interval.getSecondNote(
            root,
            Direction.ASCENDING
          )!!
        )
      )
    }
    return chord
  }

  // Returns the intervals above the root that make up the chord
  fun getIntervalNames(chord: String): Array<Interval?> {

    // Chord triads
    if (chord == Global.resources.getString(R.string.MajorTriad)) {
      // The branches are tried top to bottom and the first name match wins. Each list entry is a
      // map lookup keyed by a resource string, so a renamed or missing key turns into a null
      // element, not an error here. The order of the entries is the order of the notes in
      // getVexFlowArray's output.
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.minorTriad)) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.DiminishedTriad)) {
      // The diminished fifth is built inline with Interval instead of being looked up, so this
      // entry never depends on a map key and is never null.
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorThird)
          ],
        Interval("Diminished fifth", 4, 6)
      )
    } else if (chord == Global.resources.getString(R.string.AugmentedTriad)) {
      // The augmented fifth is found under the resource spelled AugumentedFifth; the map key has
      // to match that exact string.
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.AugumentedFifth)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.dominantSeventhChord)) {
      // Each seventh chord gives three intervals, so getVexFlowArray returns four notes, the root
      // included.
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorSeventh)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.MajorSeventhChord)) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorSeventh)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.minorSeventhChord)) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorSeventh)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.minorMajorSeventhChord)) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorSeventh)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.halfDiminishedSeventhChord)) {
      // This mixes map lookups with the inline diminished fifth, so only the third and seventh can
      // come back null.
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorThird)
          ],
        Interval("Diminished fifth", 4, 6),
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorSeventh)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.diminishedSeventhChord)) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorThird)
          ],
        Interval("Diminished fifth", 4, 6),
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.DiminishedSeventh)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.diminishedMajorSeventhChord)) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorThird)
          ],
        Interval("Diminished fifth", 4, 6),
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorSeventh)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.augmentedSeventhChord)) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.AugumentedFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorSeventh)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.augmentedMajorSeventhChord)) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.AugumentedFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorSeventh)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.suspendedSecondChord)) {
      // The major second takes the place of the third but sits below the fifth, so the ascending
      // order still holds.
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorSecond)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.suspendedfourthChord)) {
      // The perfect fourth takes the third's place, giving three notes in total.
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFourth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ]
      )
    } else if (chord == Global.resources
        .getString(R.string.dominantSeventhSuspendedfourthChord)
    ) {
      // This is the suspended fourth with a minor seventh added; it is not among the names that
      // is7thChord accepts.
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFourth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorSeventh)
          ]
      )
    } else if (chord == Global.resources
        .getString(R.string.dominantSeventhFlatFiveChord)
    ) {
      // The flattened fifth here is the same inline Interval as in the diminished chords, placed
      // between a major third and a minor seventh.
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        Interval("Diminished fifth", 4, 6),
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorSeventh)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.dominantMinorNinthChord)) {
      // Each ninth chord gives four intervals, so five notes in all.
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorSeventh)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorNinth)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.minorNinthChord)) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorSeventh)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorNinth)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.majorNinthChord)) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorSeventh)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorNinth)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.dominantEleventhChord)) {
      // Each eleventh chord gives five intervals, stacking third, fifth, seventh, ninth and
      // eleventh, so six notes.
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorSeventh)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorNinth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectEleventh)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.minorEleventhChord)) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorSeventh)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorNinth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectEleventh)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.majorEleventhChord)) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorSeventh)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorNinth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectEleventh)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.dominantEleventhFlatNinthChord)) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorSeventh)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorNinth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectEleventh)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.dominantThirteenthChord)) {
      // Each thirteenth chord gives six intervals, so seven notes, the largest chords this method
      // builds.
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorSeventh)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorNinth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectEleventh)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThirteenth)
          ]
      )
    } else if (chord == Global.resources
        .getString(R.string.dominantThirteenthFlatNinthChord)
    ) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorSeventh)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorNinth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectEleventh)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThirteenth)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.minorThirteenthChord)) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorSeventh)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorNinth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectEleventh)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThirteenth)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.majorThirteenthChord)) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorSeventh)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorNinth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectEleventh)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThirteenth)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.tristanChord)) {
      // The first interval is the inline augmented fourth, and the other two come from the map, so
      // the chord has three notes above the root.
      return arrayOf(
        Interval("Augmented fourth", 3, 6),
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.AugumentedSixth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.AugumentedNinth)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.Italian6)) {
      // Two intervals only, so getVexFlowArray gives three notes.
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.AugumentedSixth)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.German6)) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.AugumentedSixth)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.German6)) {
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.PerfectFifth)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.AugumentedSixth)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.french6)) {
      // The inline augmented fourth sits between the map's major third and augmented sixth,
      // keeping the entries in ascending order.
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.MajorThird)
          ],
        Interval("Augmented fourth", 3, 6),
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.AugumentedSixth)
          ]
      )
    } else if (chord == Global.resources.getString(R.string.neapolitan6)) {
      // Both intervals come from the map, so either may be null if its key is absent.
      return arrayOf(
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorThird)
          ],
        MusicTheoryData.intervals[Global.resources
          .getString(R.string.minorSixth)
          ]
      )
    }
    // Any name that matched no branch ends here, and the message is the unmatched name itself.
    throw IllegalArgumentException(chord)
  }

  /**
   * Gives back the current name, so lists of chords show their names.
   */
  override fun toString(): String {
    return name
  }

  companion object {
    /**
     * Accepts two layouts. With more than one inner list (one note each, as getVexFlowArray
     * builds), whole inner lists are rotated. With a single inner list, the notes inside it are
     * rotated. Each step moves the lowest note to the end, one octave up. For example,
     * [[a],[b],[c]] with inversion 2 becomes [[b],[c],[a']] after the first step and
     * [[c],[a'],[b']] after the second. Here a' stands for the note raiseOctave returns.
     */
    fun getInversionString(
      notes: ArrayList<ArrayList<String>>,
      inversion: Int
    ): ArrayList<ArrayList<String>>? {
      // A new outer list is always returned, so the caller's outer list is never reordered. In the
      // multi-list branch the inner lists themselves are shared with the input.
      val chord: ArrayList<ArrayList<String>> = ArrayList()
      if (notes.size > 1) {
        // Valid inversions run from 0 to the note count minus 1; three notes allow 0, 1 or 2. A
        // negative inversion passes this check, and since the loop then does nothing, it returns
        // an unrotated copy.
        if (inversion > notes.size - 1) return null
        for (note in notes) {
          chord.add(note)
        }
        if (inversion != 0) {
          for (i in 0 until inversion) { // Take the first element of the array and raise it by an octave
            // After earlier steps, the first element is the next original note, not the root, so
            // each step raises a different note.
            val raisedNote = Utilities.raiseOctave(chord[0][0])
            // Delete the first element of the array
            chord.removeAt(0)
            // Add the raised note to the end of the array
            chord.add(arrayListOf(raisedNote))
          }
        }
      } else {
        // This branch handles sizes 0 and 1. It needs at least one inner list, because notes[0] is
        // read straight away. An empty inner list gives a limit of -1, so even inversion 0 returns
        // null.
        if (inversion > notes[0].size - 1) return null
        // A fresh inner list is created, so rotating it leaves the caller's single inner list
        // untouched.
        chord.add(
          ArrayList()
        )
        for (note in notes[0]) {
          chord[0].add(note)
        }
        if (inversion != 0) {
          for (i in 0 until inversion) { // Take the first element of the array and raise it by an octave
            // chord[0][0] is always the current lowest note of the single list, which is why
            // removing index 0 and appending keeps the order ascending.
            val raisedNote = Utilities.raiseOctave(chord[0][0])
            // Delete the first element of the array
            chord[0].removeAt(0)
            // Add the raised note to the end of the array
            chord[0].add(raisedNote)
          }
        }
      }
      return chord
    }

    /**
     * Returns true only for the nine seventh-chord names listed. Ninth, eleventh and thirteenth
     * chords, the dominant seventh suspended fourth and the dominant seventh flat five all contain
     * a seventh but return false. As in getIntervalNames, each comparison reads Global.resources
     * on every call.
     */
    fun is7thChord(name: String): Boolean {
      return name == Global.resources.getString(
        R.string.dominantSeventhChord
      ) || name == Global.resources.getString(
        R.string.MajorSeventhChord
      ) || name == Global.resources.getString(
        R.string.minorSeventhChord
      ) || name == Global.resources.getString(
        R.string.minorMajorSeventhChord
      ) || name == Global.resources.getString(
        R.string.halfDiminishedSeventhChord
      ) || name == Global.resources.getString(
        R.string.diminishedSeventhChord
      ) || name == Global.resources.getString(
        R.string.diminishedMajorSeventhChord
      ) || name == Global.resources.getString(
        R.string.augmentedSeventhChord
      ) || name == Global.resources.getString(
        R.string.augmentedMajorSeventhChord
      )
    }
  }
}
