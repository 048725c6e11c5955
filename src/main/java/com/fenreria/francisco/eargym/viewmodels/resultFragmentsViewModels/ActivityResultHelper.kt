/*
 * Decides, per activity id, how a result screen resets and redraws its staff and what extra info
 * text it shows. Every method reads only the activity id, ActivityCatalog queries, the answer data
 * passed in and shared current values such as HarmonyChord.currentTonality, so the object keeps no
 * state of its own. Staff data is returned as script strings; info text is returned as nullable
 * strings.
 */
package com.fenreria.francisco.eargym.viewmodels.resultFragmentsViewModels

import chords.HarmonyChord
import com.fenreria.francisco.eargym.dialogs.TransposingInstrumentDialog
import com.fenreria.francisco.eargym.model.apis.ChordRootResolver
import com.fenreria.francisco.eargym.model.apis.CompetitionManager
import app.exercise.ActivityCatalog
import app.exercise.GeneratedData

object ActivityResultHelper {

    /**
     * True for every activity except reading, construction and piano activities.
     */
    fun shouldCleanStaffDataOnReset(activityId: Int): Boolean {
        return !(ActivityCatalog.isReadingActivity(activityId) ||
                ActivityCatalog.isConstructionActivity(activityId) ||
                ActivityCatalog.isPianoActivity(activityId))
    }

    fun getCleanStaffDataForReset(activityId: Int): ArrayList<String> {
        // Declared var because the else branch swaps in the catalog's list instead of filling this
        // one.
        var staffData: ArrayList<String> = ArrayList()
        //Generate the answer staff again with the current key if necessary
        if (ActivityCatalog.hasKeyChanges(activityId)) {
            val tonality = ChordRootResolver.getTonalityVexName(HarmonyChord.currentTonality)
            // The setKey command goes first and only the first reset entry follows it, so any
            // further reset entries are left out when the key changes.
            staffData.add("javascript:setKey('${tonality}');")
            staffData.add(ActivityCatalog.getResetStaffData(activityId)[0])
        } else {
            //Use the reset staff data of the activity as it is
            staffData = ActivityCatalog.getResetStaffData(activityId)
        }
        return staffData
    }

    /**Returns null for activities that keep their info text on reset, an empty string otherwise*/
    fun getExtraActivityInfoOnReset(activityId: Int): String? {
        // Competition, harmony, 34 and 44 give null; every other id gives an empty string.
        if (ActivityCatalog.isCompetitionActivity(activityId) || ActivityCatalog.isHarmonyActivity(activityId) || activityId == 34 || activityId == 44) {
            return null
        }
        return ""
    }

    fun shouldUpdateStaff(activityId: Int, userAnswerData: GeneratedData): Boolean {
        // Also true once triesRemaining reaches zero or below, or when the answer is correct,
        // whatever the activity.
        return ActivityCatalog.isSingingActivity(activityId) || ActivityCatalog.isPianoActivity(
            activityId
        ) || activityId == 33 || userAnswerData.triesRemaining <= 0 || userAnswerData.isUserAnswerCorrect
    }

    fun getExtraActivityInfoOnExpectedAnswerGeneration(activityId: Int, expectedAnswerData: GeneratedData): String? {
        // For example, activity 42 gives an empty string, 44 gives the current instrument, a
        // competition activity gives the competition text and any other activity gives the
        // expected answer's tonality.
        return  when (activityId) {
            42 -> ""
            44 -> TransposingInstrumentDialog.currentInstrument
            else -> if (ActivityCatalog.isCompetitionActivity(activityId)) CompetitionManager.getInfoText() else expectedAnswerData.tonality
        }
    }

    fun getExtraActivityInfoAfterUserAnswer(activityId: Int, userAnswerData: GeneratedData): String? {
        // Every activity other than 42 gives null.
        return  when (activityId) {
            42 -> {
                when (userAnswerData.triesRemaining) {
                    // This only triggers when triesRemaining is exactly 0. It reads the tonality
                    // from HarmonyChord, not from userAnswerData.
                    0 -> HarmonyChord.currentTonality
                    else -> null
                }
            }
            else -> null
        }
    }

    fun getMeasureToShowSingleStaffData(activityId: Int): Int {
        // The listed ids and piano activities use measure 1; all others use measure 2.
        return when {
            activityId == 4 ||
            activityId == 22 ||
            activityId == 33 ||
            activityId == 44 ||
            activityId == 52 ||
            activityId == 11 ||
            activityId == 12 ||
            ActivityCatalog.isPianoActivity(activityId) //only one result staff for piano
            -> {
                1
            }
            else -> {
                2
            }
        }
    }
}
