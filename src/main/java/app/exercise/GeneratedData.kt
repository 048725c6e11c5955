/*
 * Holds the data for one generated exercise round: the note ids, types, directions and inversions
 * of up to two note arrays, their VexFlow notes, annotations and colours, the expected answer, the
 * grading flags and the try count. Every field is a public nullable or defaulted var with no
 * checks, so callers fill in and read back only the fields their exercise needs. The override of
 * toString renders all of it as one multi-line log string.
 */
package app.exercise

import util.ListUtils
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction
import com.fenreria.francisco.eargym.AppConstants.Companion.Mode
import java.util.ArrayList

class GeneratedData {

  var firstType: ChordType? = null
  var secondType: ChordType? = null
  var firstArrayNotesIds: IntArray? = null
  var secondArrayNotesIds: IntArray? = null
  var firstDirection: Direction? = null
  var secondDirection: Direction? = null
  /**
   * Inversions are boxed Ints, so null means "not set" rather than root position.
   */
  var firstInversion: Int? = null
  var secondInversion: Int? = null
  var expectedAnswer: String? = null
  var name: String? = null
  var firstVexFlowArrayNotes: ArrayList<ArrayList<String>>? = null
  var secondVexFlowArrayNotes: ArrayList<ArrayList<String>>? = null
  var firstArrayAnnotations: ArrayList<String>? = null
  var secondArrayAnnotations: ArrayList<String>? = null
  var firstArrayColors: ArrayList<String>? = null
  var firstArrayColor: String? = null
  var secondArrayColor: String? = null
  /**
   * Rhythms use the nested RhythmNote type of MusicTheoryData.
   */
  var generatedRhythms: java.util.ArrayList<MusicTheoryData.RhythmNote>? = null
  /**
   * Both grading flags start false, so an ungraded round reads as wrong.
   */
  var isUserAnswerCorrect: Boolean = false
  var isUserAnswerPartialCorrect: Boolean = false
  var shouldShowExpectedAnswer: Boolean = true
  /**
   * A round starts with one try and one maximum try unless the caller raises both.
   */
  var triesRemaining: Int = 1
  var maxTries: Int = 1
  /**
   * Starts at -1, which no array size can equal, until a size is assigned.
   */
  var largestArray: Int = -1
  var tonality: String? = null
  var root: String? = null
  var mode: Mode? = null
  /**
   * Each IntArray entry holds the note ids of one chord in the progression.
   */
  var chordProgressionNotesIds: java.util.ArrayList<IntArray>? = null
  var chordProgressionInversions: java.util.ArrayList<Int>? = null
  var chordInversionUserAnswerName: String? = null
  var chordInversionExpectedAnswerName: String? = null

  override fun toString(): String {
    // Nulls concatenate as "null", except the two note id arrays, which print "[]". They need the
    // explicit cast because Kotlin does not smart-cast a mutable property after the null check.
    // shouldShowExpectedAnswer is printed under the label "shouldUpdateStaff".
    return "\nGenerated data -> Name: <" + name +
            ">\nfirstDirection: <" + firstDirection +
            ">\nsecondDirection: <" + secondDirection +
            ">\nfirstType: <" + firstType +
            ">\nsecondType: <" + secondType +
            ">\nfirst VexFlow array: <" + firstVexFlowArrayNotes +
            ">\nsecond VexFlow array: <" + secondVexFlowArrayNotes +
            ">\nfirst array annotations: <" + firstArrayAnnotations +
            ">\nsecond array annotations: <" + secondArrayAnnotations +
            ">\nfirst array color: <" + firstArrayColor +
            ">\nsecond array color: <" + secondArrayColor +
            ">\nfirstArrayNotesIds: " + (if (firstArrayNotesIds != null) "<" + ListUtils.intArrayToString(
      firstArrayNotesIds as IntArray
    ) + ">\n" else "[]\n") +
            "secondArrayNotesIds: " + (if (secondArrayNotesIds != null) "<" + ListUtils.intArrayToString(
      secondArrayNotesIds as IntArray
    ) + ">\n" else "[]\n") +
            "ExpectedAnswer: <" + expectedAnswer +
            ">\nisUserAnswerCorrect: <" + isUserAnswerCorrect +
            ">\nisUserAnswerPartialCorrect: <" + isUserAnswerPartialCorrect +
            ">\nshouldUpdateStaff: <" + shouldShowExpectedAnswer +
            ">\ntriesRemaining: <" + triesRemaining +
            ">\nmaxTries: <" + maxTries +
            ">\nlargestArray: <" + largestArray +
            ">\nfirstInversion: <" + firstInversion +
            ">\nsecondInversion: <" + secondInversion +
            ">\nroot: <" + root +
            ">\ntonality: <" + tonality +
            ">\nmode: <" + mode +
            ">\nchordProgressionNotesIds: <" + chordProgressionNotesIds +
            ">\nchordProgressionInversions: <" + chordProgressionInversions +
            ">\nchordInversionUserAnswerName: <" + chordInversionUserAnswerName +
            ">\nchordInversionExpectedAnswerName: <" + chordInversionExpectedAnswerName +
            ">\ngeneratedRhythms: <" + generatedRhythms +
            '>'
  }
}
