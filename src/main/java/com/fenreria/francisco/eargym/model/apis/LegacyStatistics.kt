/*
 * Merges per-activity statistics kept in the default SharedPreferences under an older storage
 * scheme into a map of Statistics objects. getKey turns an activity id into a key prefix and the
 * locale is appended to it. The first preference whose name contains that text supplies a JSON
 * array of strings, each parsed by LegacyResult. Element 0 feeds the entry under the localized
 * overall name, and later elements feed entries named after each answer. The caller's map is
 * changed in place and the same map is returned.
 */
package com.fenreria.francisco.eargym.model.apis

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import chords.Statistics
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import org.json.JSONArray

object LegacyStatistics {

    private const val LEGACY_INTERVALS_RECOGNITION_KEY: String = "statistics_intervalsRecognition"
    private const val LEGACY_INTERVALS_COMPARISON_KEY: String = "statistics_intervalsComparison"
    private const val LEGACY_INTERVALS_READING_KEY: String = "statistics_intervalsReading"
    private const val LEGACY_INTERVALS_CONSTRUCTION_KEY: String = "statistics_intervalsConstruction"
    private const val LEGACY_INTERVALS_INVERSIONS_KEY: String = "statistics_intervalsInversion"
    private const val LEGACY_CHORDS_INVERSION_KEY: String = "statistics_chordsInversion"
    private const val LEGACY_CHORDS_COMPARISON_KEY: String = "statistics_chordsComparison"
    private const val LEGACY_SCALES_IDENTIFICATION_KEY: String = "statistics_scalesIdentification"
    private const val LEGACY_SCALES_READING_KEY: String = "statistics_scalesReading"
    private const val LEGACY_SCALES_CONSTRUCTION_KEY: String = "statistics_scalesConstruction"
    private const val LEGACY_CHORDS_IDENTIFICATION_KEY: String = "statistics_chordsRecognition"
    private const val LEGACY_CHORDS_READING_KEY: String = "statistics_chordsReading"
    private const val LEGACY_CHORDS_CONSTRUCTION_KEY: String = "statistics_chordsConstruction"
    private const val LEGACY_ANALYSIS_KEY: String = "statistics_Analysis"
    private const val LEGACY_ANALYSIS_IDENTIFICATION_KEY: String = "statistics_AnalysisIdentification"
    private const val LEGACY_CHORDS_PROGRESSION_KEY: String = "statistics_ChordProgIdentification"
    private const val LEGACY_CADENCES_KEY: String = "statistics_cadences"
    private const val LEGACY_KEY_PERFECT_PITCH_KEY: String = "statistics_perfectPitch"
    private const val LEGACY_KEY_IDENTIFICATION_KEY: String = "statistics_keyIdentification"
    private const val LEGACY_KEY_CLEFS_READING_KEY: String = "statistics_clefsReading"
    private const val LEGACY_KEY_TRANSPOSING_INSTRUMENTS_KEY: String = "statistics_transposingInstruments"

    /**
     * Returns the preference key prefix for a listed activity id, or null for any other id, such
     * as 5, in which case addLegacyStatisticsData returns its input untouched.
     */
    private fun getKey(activityId: Int): String? {

        return when (activityId) {
            1 -> LEGACY_INTERVALS_RECOGNITION_KEY
            2 -> LEGACY_INTERVALS_COMPARISON_KEY
            3 -> LEGACY_INTERVALS_READING_KEY
            4 -> LEGACY_INTERVALS_CONSTRUCTION_KEY
            6 -> LEGACY_INTERVALS_INVERSIONS_KEY
            24 -> LEGACY_CHORDS_INVERSION_KEY
            25 -> LEGACY_CHORDS_COMPARISON_KEY
            10 -> LEGACY_SCALES_IDENTIFICATION_KEY
            11 -> LEGACY_SCALES_READING_KEY
            12 -> LEGACY_SCALES_CONSTRUCTION_KEY
            20 -> LEGACY_CHORDS_IDENTIFICATION_KEY
            21 -> LEGACY_CHORDS_READING_KEY
            22 -> LEGACY_CHORDS_CONSTRUCTION_KEY
            31 -> LEGACY_ANALYSIS_KEY
            32 -> LEGACY_ANALYSIS_IDENTIFICATION_KEY
            33 -> LEGACY_CHORDS_PROGRESSION_KEY
            34 -> LEGACY_CADENCES_KEY
            41 -> LEGACY_KEY_PERFECT_PITCH_KEY
            42 -> LEGACY_KEY_IDENTIFICATION_KEY
            43 -> LEGACY_KEY_CLEFS_READING_KEY
            44 -> LEGACY_KEY_TRANSPOSING_INSTRUMENTS_KEY

            else -> null
        }
    }

    /**
     * Reads the legacy array for activityId and merges its counts into currentData, which is
     * mutated and returned. An existing entry gets the correct and wrong counts added through two
     * addOverallValues calls. A missing entry is created and seeded with setOverallCount(correct,
     * correct + wrong), so {3,1} gives 3 out of 4.
     */
    fun addLegacyStatisticsData(activityId: Int, currentData: HashMap<String, Statistics>): HashMap<String, Statistics> {
        val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Global.appContext)

        var key: String? = getKey(activityId)
        if (key == null) return currentData

        // Legacy keys were stored with the locale appended
        var key1: String = key + Utilities.getLocale(null)
        // Matching uses contains rather than equality, so any stored name that includes key1
        // qualifies; only the first match in the map's iteration order is read, and the method
        // returns right after handling it.
        for (mapEntry in pref.all.entries) {
            if (mapEntry.key.contains(key1)) {
                key1 = mapEntry.key
                // A matching entry whose stored string is null ends the merge with currentData
                // unchanged.
                var db: String? = pref.getString(key1, null) ?: return currentData

                AppLog.debug("Before adding legacy <$currentData>")
                try {
                    val jo: JSONArray = JSONArray(db)
                    print(jo.toString())
                    // Element 0 holds the activity-wide totals and is merged even when both counts
                    // are zero, unlike the per-answer elements below.
                    if (jo.length() > 0) {
                        val result: LegacyStatistics.LegacyResult = LegacyResult(jo.optString(0))
                        // getStatisticsData puts the overall entry in before calling here, so on
                        // that path this add branch is the one taken.
                        if (currentData.containsKey(Global.resources.getString(R.string.overall))) {
                            currentData.get(Global.resources.getString(R.string.overall))!!.addOverallValues(result.correct, true)
                            currentData.get(Global.resources.getString(R.string.overall))!!.addOverallValues(result.wrong, false)
                        } else {
                            currentData.put(Global.resources.getString(R.string.overall), Statistics(Global.resources.getString(R.string.overall)))
                            currentData.get(Global.resources.getString(R.string.overall))!!.setOverallCount(result.correct, result.correct + result.wrong)
                        }
                    }
                    // Per-answer elements start at index 1; those whose correct and wrong counts
                    // sum to zero are skipped, so no empty entries are created.
                    for (i in 1 until jo.length()) {
                        val result: LegacyStatistics.LegacyResult = LegacyResult(jo.optString(i))
                        AppLog.debug(result.toString())
                        if (result.wrong + result.correct != 0) {
                            if (currentData.containsKey(result.name)) {
                                currentData.get(result.name)!!.addOverallValues(result.correct, true)
                                currentData.get(result.name)!!.addOverallValues(result.wrong, false)
                            } else {
                                currentData.put(result.name, Statistics(result.name))
                                currentData.get(result.name)!!.setOverallCount(result.correct, result.correct + result.wrong)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                AppLog.debug("After adding legacy <$currentData>")
                return currentData
            }
        }

        // No underneath stats
        return currentData
    }

    // Parses a legacy entry of the form "[name]{correct,wrong}"
    private class LegacyResult(result: String) {
        var name: String
        var correct: Int = 0
        var wrong: Int = 0

        /**
         * Takes the text between the first '[' and the first ']' as the name, between '{' and the
         * first ',' as correct, and between that ',' and '}' as wrong, so "[Fifth]{7,2}" gives
         * name Fifth, correct 7, wrong 2. A missing delimiter or non-numeric count throws, and the
         * caller's catch absorbs it.
         */
        init {
            name = result.substring(result.indexOf("[") + 1, result.indexOf("]"))
            correct = result.substring(result.indexOf("{") + 1, result.indexOf(",")).toInt()
            wrong = result.substring(result.indexOf(",") + 1, result.indexOf("}")).toInt()
        }

        override fun toString(): String {
            return "[name: <$name> | correct: <$correct> | wrong <$wrong>]"
        }
    }

}
