package app.exercise

import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType

/** Per-activity configuration lookups. */
object ActivityConfig {

  /** Scales (14) default to [Direction.ASCENDING_AND_DESCENDING]; every other activity to [Direction.ASCENDING]. */
  fun getDefaultDirection(activityId: Int): Direction =
    if (activityId == 14) Direction.ASCENDING_AND_DESCENDING
    else Direction.ASCENDING

  /** Activities 26 (chords) and 30 default to [ChordType.HARMONIC]; everything else starts [ChordType.MELODIC]. */
  fun getDefaultType(activityId: Int): ChordType = when (activityId) {
    // Activity 30 shares the harmonic default with chords (26) but gets its own layout from
    // getLayout.
    26, 30 -> ChordType.HARMONIC
    else -> ChordType.MELODIC
  }

  /** Activity 30 uses the analysis layout; everything else the calculator layout. */
  fun getLayout(activityId: Int): Int = when (activityId) {
    // The returned Int is a layout resource id from R.
    30 -> R.layout.activity_analysis_layout
    else -> R.layout.activity_calculator_view
  }

  /** Only intervals (7), scales (14) and chords (26) have a names list; other ids throw. */
  fun getNamesList(activityId: Int): Array<String?> = when (activityId) {
    // Any id other than 7, 14 or 26 throws without a message, including 30, which has a default
    // type and layout but no names list.
    7 -> Global.resources.getStringArray(R.array.All_Intervals)
    14 -> Global.resources.getStringArray(R.array.scales)
    26 -> Global.resources.getStringArray(R.array.Chords)
    else -> throw IllegalArgumentException()
  }

  /** Every activity except scales (14) and chords (26) has a direction button. */
  fun hasDirectionButton(activityId: Int): Boolean =
    activityId != 14 && activityId != 26

  /** Scales (14) have no type spinner. */
  fun hasTypeSpinner(activityId: Int): Boolean =
    activityId != 14
}
