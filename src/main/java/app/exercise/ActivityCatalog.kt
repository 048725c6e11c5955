/*
 * Maps integer activity ids to what the screens need for each exercise: titles, prompt text,
 * capability flags, answer lists, staff setup scripts and storage keys. The string keys in
 * `sections` select a list of ActivityInfo records in getActivities. Each record's activityId is
 * then the key passed to every other lookup here. Most lookups are `when` branches or
 * set-membership tests on that id, so a new activity must be added to each table it belongs in.
 * Several lookups throw IllegalArgumentException for ids they don't list. Strings are read through
 * Global.resources, or through a passed Context, so resources must be available before the object
 * is first touched.
 */
package app.exercise

import android.content.Context
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.Utilities

/**
 * As a Kotlin object, this is initialized once, on first access to any member. At that point
 * `sections` resolves its titles and keeps those strings, so a later change of locale does not
 * refresh them. getActivities, by contrast, reads its strings again on every call.
 */
object ActivityCatalog{

    /**
     * Describes one card in a section list. A null menuLink marks an entry that opens activityLink
     * directly, with no menu screen first. The calculator, ranking and competition entries put -1
     * into the three menu resource fields. Harmony entries 31 to 33 put -2 into menuArrayId.
     * Neither value is a resource id, so code that resolves these fields has to tell the markers
     * apart from real ids.
     */
    data class ActivityInfo (
            val activityId: Int,
            val title: String,
            val description: String,
            val iconId: Int,
            var menuLink: String?,
            var activityLink: String,
            var menuArrayId: Int,
            var menuImageId: Int,
            var menuTextId: Int
    ){
        /**
         * Returning only the title lets a list of these records be shown by any view that renders
         * its items through toString.
         */
        override fun toString(): String {
            return title
        }
    }

    /**
     * The class is generic over both fields, but `sections` uses String for each. nameId is the
     * key that getActivities matches on, and name is the title already resolved from resources.
     */
    class Section<NameId, Name>(var nameId: NameId, var name: Name)

    // Section keys paired with their display titles
    val sections: ArrayList<Section<String, String>> = arrayListOf(
            Section("intervals_section", Global.resources.getString(R.string.intervals)),
            Section("scales_section", Global.resources.getString(R.string.scales)),
            Section("chords_section", Global.resources.getString(R.string.chords)),
            Section("harmony_section", Global.resources.getString(R.string.harmony_analysis)),
            Section("miscellaneous_section", Global.resources.getString(R.string.miscellaneous)),
            Section("competitions_section", Global.resources.getString(R.string.Tab_title5))
    )


    /**
     * Unlike most lookups here, this one uses the caller's Context instead of Global.resources.
     * Competition ids reuse their base activity's title. Ids 7, 26 and 51 have no branch, so
     * asking for their name throws.
     */
    fun getActivityName(context: Context, activityId: Int): String {
        return when(activityId){
            2 -> context.getString(R.string.Intervals_card0_title)
            // Id 54 shares the identification title with id 1. In the same way, 53 pairs with 41
            // and 52 pairs with 43 further down.
            1, 54 -> context.getString(R.string.interval_identification)
            3 -> context.getString(R.string.Intervals_Card3_Title)
            4 -> context.getString(R.string.Intervals_Card4_Title)
            5 -> context.getString(R.string.interval_singing)
            6 -> context.getString((R.string.Intervals_Card5_Title))
            8 -> context.getString(R.string.Intervals_playing_title)
            10 -> context.getString(R.string.scale_identification)
            11 -> context.getString(R.string.title_scales_reading)
            12 -> context.getString(R.string.scale_construction)
            13 -> context.getString(R.string.scale_singing_title)
            14 -> context.getString(R.string.Others_Card1_Title)
            15 -> context.getString(R.string.scales_playing_title)
            20 -> context.getString(R.string.chordIdentification)
            21 -> context.getString(R.string.Chords_Card6_title)
            22 -> context.getString(R.string.Chords_Card3_Title)
            23 -> context.getString(R.string.Chords_Card5_Title)
            24 -> context.getString(R.string.Chords_Card2_Title)
            25 -> context.getString(R.string.Chords_Card4_Title)
            30 -> context.getString(R.string.Harmony_Card1_Title)
            31 -> context.getString(R.string.Harmony_Card2_Title)
            32 -> context.getString(R.string.Harmony_Card3_Title)
            33 -> context.getString(R.string.chord_progressions)
            34 -> context.getString(R.string.cadences)
            42 -> context.getString(R.string.Others_Card2_title)
            41, 53 -> context.getString(R.string.Others_Card3_Title)
            43, 52 -> context.getString(R.string.Others_Card4_Title)
            44 -> context.getString(R.string.other_title_transposingInstrument)
            45 -> context.getString(R.string.sight_reading_Title)
            60 -> context.getString(R.string.rhythm_identification_card_title)
            else -> throw IllegalArgumentException()
        }
    }




    /**
     * Builds the prompt that names the expected answer, for activities whose task needs that
     * detail. It returns an empty string for null data and for every id without a branch. Most
     * branches read firstVexFlowArrayNotes[0][0] as the starting note and firstDirection as the
     * direction, both through `!!`. For the ids handled here, the generator must therefore fill
     * those fields, or the call throws a NullPointerException.
     */
    fun getCustomText(activityId: Int, expectedAnswerData: GeneratedData?): String{

        // Null data short-circuits before any id check, so even a construction id gets an empty
        // string.
        if(expectedAnswerData == null){
            return ""
        }
        else if(isConstructionActivity(activityId)){

            // This test comes before the id 12 branch. A unison answer therefore gets the plain
            // activity_text18 form and never reads firstDirection or the notes array.
            return if(expectedAnswerData.name == Global.resources.getString(R.string.PerfectUnison)){
                Global.resources.getString(R.string.activity_text18,expectedAnswerData.name)
            }else if(activityId == 12){
                Global.resources.getString(
                        R.string.activity_text21,
                        Utilities.convertFromVexFlow(
                                expectedAnswerData.firstVexFlowArrayNotes!![0][0],
                                withOctave = true
                        ),
                        expectedAnswerData.name,
                        Utilities.getDirectionText(expectedAnswerData.firstDirection!!),
                        Global.resources.getString(
                                R.string.scale
                        )
                )
            }else{
                // Ids 4 and 22, and any non-unison answer that is not id 12, get the name sentence
                // with the direction appended in parentheses, in the form "<sentence>
                // (<direction>)".
                Global.resources.getString(R.string.activity_text18,expectedAnswerData.name)+
                        " ("+
                        Utilities.getDirectionText(expectedAnswerData.firstDirection!!)+
                        ")"
            }

        }else if(activityId == 6){
            return Global.resources.getString(R.string.activity_text17,
                    expectedAnswerData.name
            )
        }else if(activityId == 5){

            // Only DESCENDING selects activity_text7. Any other value, null included, selects
            // activity_text6, because an equality test against null is simply false. This branch
            // is the only one here that reads firstDirection without `!!`.
            val finalText: Int = if(expectedAnswerData.firstDirection == Direction.DESCENDING){
                R.string.activity_text7
            }else{
                R.string.activity_text6
            }
            // Both templates take the interval name and then the starting note with its octave, so
            // swapping the template id does not change the argument order.
            return Global.resources.getString(finalText,
                    expectedAnswerData.name,
                    Utilities.convertFromVexFlow(expectedAnswerData.firstVexFlowArrayNotes!![0][0],
                            withOctave = true)
            )

        }else if(activityId == 13){
            // Scale singing puts the word for scale between the name and the direction. The
            // starting note comes last, so the argument order differs from id 12 even though the
            // inputs are similar.
            return Global.resources.getString(R.string.activity_text20,
                    expectedAnswerData.name,
                    Global.resources.getString(R.string.scale),
                    Utilities.getDirectionText(expectedAnswerData.firstDirection!!),
                    Utilities.convertFromVexFlow(expectedAnswerData.firstVexFlowArrayNotes!![0][0],
                            withOctave = true)
            )
        }else if(activityId == 23){

            // Chord singing needs only the chord name and the first note of the first chord, with
            // its octave.
            return Global.resources.getString(R.string.activity_text14,
                    expectedAnswerData.name,
                    Utilities.convertFromVexFlow(expectedAnswerData.firstVexFlowArrayNotes!![0][0],
                            withOctave = true)
            )

        }else if(activityId == 24){

            // Id 24 derives the root from the whole notes array and firstInversion, instead of
            // taking note [0][0]. It is printed without an octave, so the prompt names a pitch
            // class rather than a specific note.
            return Global.resources.getString(R.string.chordInversion,
                    Utilities.convertFromVexFlow
                    (Utilities.getRootFromInversion(expectedAnswerData.firstVexFlowArrayNotes!!,
                            expectedAnswerData.firstInversion!!),
                            withOctave = false),
                    expectedAnswerData.name
            )

        }else if(activityId == 8){
            // Interval playing passes name, direction and starting note, in that order, to
            // intervals_playing_text.
            return Global.resources.getString(R.string.intervals_playing_text,
                   expectedAnswerData.name,
                   Utilities.getDirectionText(expectedAnswerData.firstDirection!!),
                   Utilities.convertFromVexFlow(expectedAnswerData.firstVexFlowArrayNotes!![0][0],
                           withOctave = true)
           )
        }else if(activityId == 15){
            // This branch has the same shape as id 8, differing only in the scale_playing_text
            // template.
            return Global.resources.getString(R.string.scale_playing_text,
                    expectedAnswerData.name,
                    Utilities.getDirectionText(expectedAnswerData.firstDirection!!),
                    Utilities.convertFromVexFlow(expectedAnswerData.firstVexFlowArrayNotes!![0][0],
                            withOctave = true)
            )
        }
        // Ids with no branch, for example 1, 20 or 60, reach this line and get an empty string,
        // the same result as null data.
        return ""
    }

    /**
     * Every id except piano sight reading 45 reports true, including ids that no catalog entry
     * uses.
     */
    fun hasPlayWrongButton(activityId: Int): Boolean{
        return activityId != 45
    }

    /**
     * A new set is built on each call, and membership is then a hash lookup. Competition ids 53
     * and 54 appear next to their base ids 41 and 1, while 52 and its base 43 are both absent.
     */
    fun hasSound(activity: Int): Boolean {
        return activity in setOf(1, 2, 5, 8, 10, 13, 15, 20, 23, 24, 25, 30, 32, 33, 34,
                41, 45, 53, 54, 60)

    }

    /**
     * Lists the harmony ids 32 and 33, cadences 34, key identification 42 and sight reading 45.
     * Every other id returns false.
     */
    fun hasKeyChanges(activity: Int): Boolean {
        return activity in setOf(32, 33, 34, 42, 45)
    }

    /**
     * This method, hasRhythmSound and isRhythmActivity all hold for id 60 alone, so their results
     * currently always agree.
     */
    fun hasTrashIcon(activityId: Int): Boolean {
        return activityId == 60
    }

    fun hasRhythmSound(activity: Int): Boolean {
        return activity in setOf(60)
    }

    /**
     * Ids 8, 15 and 45 are the entries whose cards use the piano icon in getActivities.
     */
    fun isPianoActivity(activityId: Int): Boolean {
        return activityId in setOf(8, 15, 45)
    }

    /**
     * Besides ids 20 to 25, this set includes calculator 26, harmony 30 and cadences 34.
     * getSelectionDefaults tests 34 before this set, so cadences still get their own defaults.
     */
    fun isChordsActivity(activityId: Int): Boolean {
        return activityId in setOf(20, 21, 22, 23, 24, 25, 26, 30, 34)
    }

    /**
     * Covers perfect pitch 41, clefs 43, transposing instrument 44, sight reading 45, and
     * competitions 52 and 53.
     */
    fun isSingleNotesActivity(activityId: Int): Boolean {
        return activityId in setOf(41, 43, 44, 45, 52, 53)
    }

    /**
     * This is the exact negation of isPianoActivity. It is true for any id outside 8, 15 and 45,
     * including unknown ids, so id 45 counts as having sound yet is not a sound question.
     */
    fun isSoundQuestionActivity(activityId: Int): Boolean {
        return !isPianoActivity(activityId)
    }


    /**
     * Only the competition ids 52 to 54 are excluded. Any other integer, including an unknown id,
     * returns true.
     */
    fun isConfigurableActivity(activityId: Int): Boolean {
        return activityId !in setOf(52, 53, 54)
    }

    /**
     * Every id returned by getActivities is listed except 6, 7, 14, 26, 30, 51, 53, 54 and 60.
     */
    fun hasWebView(activityId: Int): Boolean {
        return activityId in setOf(1, 2, 3, 4, 5, 8, 10, 11, 12, 13, 15,
                20, 21, 22, 23, 24, 25, 31, 32, 33, 34, 41, 42, 43, 44, 45, 52)
    }

    /**
     * The range is inclusive, covering 30, 31, 32 and 33. Cadences 34 falls outside it, although
     * getActivities places 34 in the harmony section.
     */
    fun isHarmonyActivity(activityId: Int): Boolean{
        return activityId in (30..33)
    }

    /**
     * This is the only private check. It decides the interval defaults in getSelectionDefaults,
     * which is why calculator 7 and competition 54 get no interval defaults there.
     */
    private fun isIntervalsActivity(activityId: Int): Boolean{
        return activityId in setOf(1, 2, 3, 4, 5, 6, 8)
    }

    /**
     * Calculator 14 sits in the scales section but is not in this set, so getSelectionDefaults
     * gives it an empty list.
     */
    fun isScalesActivity(activityId: Int): Boolean{
        return activityId in setOf(10, 11, 12, 13, 15)
    }

    fun isPremiumActivity(activityId: Int): Boolean{
        return false
    }





    fun isRhythmActivity(activityId: Int): Boolean{
        return activityId == 60
    }



    /**
     * Ids 5, 13 and 23 are the entries that getActivities sends to SingingActivityView.
     */
    fun isSingingActivity(activityId: Int): Boolean{
        return activityId in setOf(5, 13, 23)
    }

    /**
     * Ids 2 and 25 are the entries opened with ComparisonActivityView.
     */
    fun isComparisonActivity(activityId: Int): Boolean{
        return activityId in setOf(2, 25)
    }

    /**
     * Ids 4, 12 and 22 open ConstructionActivityView. The same set selects the construction branch
     * in getCustomText.
     */
    fun isConstructionActivity(activityId: Int): Boolean{
        return activityId in setOf(4, 12, 22)
    }

    /**
     * Clef reading 43, sight reading 45 and competition 52 appear here. Competition 53 does not,
     * although it shares storage with 41.
     */
    fun isClefActivity(activityId: Int): Boolean{
        return activityId in setOf(43, 45, 52)
    }

    /**
     * The set mixes ids from several sections. The order of the literal has no effect on
     * membership.
     */
    fun isReadingActivity(activityId: Int): Boolean{
        return activityId in setOf(3, 11, 21, 31, 52, 43, 44)
    }

    /**
     * The inclusive range covers 52, 53 and 54. Ranking 51 sits in the competitions section but is
     * outside this range.
     */
    fun isCompetitionActivity(activityId: Int): Boolean{
        return activityId in 52..54
    }

    /**
     * The result comes from the first script in getResetStaffData, so it stays in step with that
     * table. Id 43 maps to the "single" script, which is in the set, so the result is false. Id 31
     * maps to createScore(2,"double"), so the result is true. getResetStaffData never throws, so
     * an unknown id falls to its default script and returns true.
     */
    fun isGrandStaff(activityId: Int): Boolean{
        return !(getResetStaffData(activityId)[0] in setOf("javascript:createScore(1,\"single\");",
                "javascript:createScore(1,\"singleTreble\");"))
    }

    /**
     * Only transposing instrument 44 shows the instrument menu. It is also the only id whose
     * getSorterArray answer is the instruments array.
     */
    fun hasInstrumentsMenu(activityId: Int): Boolean{
        return activityId == 44
    }

    /**
     * Returns a string resource id, not the text itself. Id 24 reuses its card title as the
     * prompt, and the competition ids all map to empty_string. Ids 4, 6, 7, 12, 13, 14, 15, 22,
     * 23, 26, 30 and 51 have no branch, so they throw with the id as the message.
     */
    fun getIdentifyTextID(activityId: Int): Int{
        return when(activityId){
            2 -> R.string.activity_text5
            1, 3, 5, 8 -> R.string.interval_activity1
            10, 11 -> R.string.scale_activity1
            20, 21, 31, 32, 33 -> R.string.chord_activity1
            24 -> R.string.Chords_Card2_Title
            25 -> R.string.activity_text13
            42 -> R.string.key_activity1
            34 -> R.string.cadences_activity1
            41, 43 -> R.string.perfectpitch_activity1
            44 -> R.string.activity_text_sounding_note
            45 -> R.string.play_the_note
            60 -> R.string.identify_rhythm
            52, 53, 54 -> R.string.empty_string
            else -> throw IllegalArgumentException(activityId.toString())
        }

    }

    /**
     * Builds a new list on every call and reads every title and description from Global.resources
     * again each time. List order is display order, not id order: id 8 follows 1, and id 32
     * precedes 31. activityLink and menuLink hold fully qualified class names as plain strings. A
     * renamed or moved view class is therefore not caught at compile time.
     */
    fun getActivities(section: String): ArrayList<ActivityInfo>{

        // The section keys must match the nameId values in `sections` character for character. A
        // key that matches no branch yields an empty list rather than an error.
        return when(section){
            "intervals_section" -> arrayListOf(
                            ActivityInfo(
                                    1,
                                    Global.resources.getString(R.string.interval_identification),
                                    Global.resources.getString(R.string.interval_identification_description),
                                    R.drawable.ear,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                                    R.array.Intervalos,
                                    R.drawable.violins,
                                    R.string.Intervals_Menu_Animated_Text
                            ),
                            ActivityInfo(
                                    8,
                                    Global.resources.getString(R.string.Intervals_playing_title),
                                    Global.resources.getString(R.string.Intervals_playing_Description),
                                    R.drawable.piano_icon,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                                    R.array.all_Intervals_without_p1,
                                    R.drawable.violins,
                                    R.string.Intervals_Menu_Animated_Text

                            ),
                            ActivityInfo(
                                    2,
                                    Global.resources.getString(R.string.Intervals_card0_title),
                                    Global.resources.getString(R.string.Intervals_Card0_Description),
                                    R.drawable.comparing,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.ComparisonActivityView",
                                    R.array.Intervalos,
                                    R.drawable.violins,
                                    R.string.Intervals_Menu_Animated_Text
                            ),
                            ActivityInfo(
                                    3,
                                    Global.resources.getString(R.string.Intervals_Card3_Title),
                                    Global.resources.getString(R.string.Intervals_Card3_description),
                                    R.drawable.score,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                                    R.array.All_Intervals,
                                    R.drawable.violins,
                                    R.string.Intervals_Menu_Animated_Text

                            ),
                            ActivityInfo(
                                    4,
                                    Global.resources.getString(R.string.Intervals_Card4_Title),
                                    Global.resources.getString(R.string.Intervals_Card4_description),
                                    R.drawable.construction,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.ConstructionActivityView",
                                    R.array.All_Intervals,
                                    R.drawable.violins,
                                    R.string.Intervals_Menu_Animated_Text

                            ),
                            ActivityInfo(
                                    5,
                                    Global.resources.getString(R.string.interval_singing),
                                    Global.resources.getString(R.string.interval_singing_description),
                                    R.drawable.mic,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.SingingActivityView",
                                    R.array.All_Intervals,
                                    R.drawable.violins,
                                    R.string.Intervals_Menu_Animated_Text

                            ),
                            ActivityInfo(
                                    6,
                                    Global.resources.getString(R.string.Intervals_Card5_Title),
                                    Global.resources.getString(R.string.Intervals_Card5_description),
                                    R.drawable.inversion,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.QuestionsActivityView",
                                    R.array.Intervalos,
                                    R.drawable.violins,
                                    R.string.Intervals_Menu_Animated_Text

                            ),
                            ActivityInfo(
                                    7,
                                    Global.resources.getString(R.string.Intervals_Card_Calculator_Title),
                                    Global.resources.getString(R.string.Intervals_Card5_Calculator_description),
                                    R.drawable.calculator,
                                    null,
                                    "com.fenreria.francisco.eargym.views.CalculatorActivityView",
                                    -1,
                                    -1,
                                    -1
                            )
                            )
            "scales_section" -> arrayListOf(
                            ActivityInfo(
                                    10,
                                    Global.resources.getString(R.string.title_scale_identification),
                                    Global.resources.getString(R.string.description_scale_identification),
                                    R.drawable.ear,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                                    R.array.scales,
                                    R.drawable.guitar,
                                    R.string.scales_menu
                            ),
                            ActivityInfo(
                                    15,
                                    Global.resources.getString(R.string.scales_playing_title),
                                    Global.resources.getString(R.string.scales_playing_Description),
                                    R.drawable.piano_icon,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                                    R.array.scales,
                                    R.drawable.guitar,
                                    R.string.scales_menu
                            ),
                            ActivityInfo(
                                    11,
                                    Global.resources.getString(R.string.title_scales_reading),
                                    Global.resources.getString(R.string.description_scales_reading),
                                    R.drawable.score,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                                    R.array.scales,
                                    R.drawable.guitar,
                                    R.string.scales_menu
                            ),
                            ActivityInfo(
                                    12,
                                    Global.resources.getString(R.string.scale_construction),
                                    Global.resources.getString(R.string.scale_construction_description),
                                    R.drawable.construction,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.ConstructionActivityView",
                                    R.array.scales,
                                    R.drawable.guitar,
                                    R.string.scales_menu
                            ),
                            ActivityInfo(
                                    13,
                                    Global.resources.getString(R.string.scale_singing_title),
                                    Global.resources.getString(R.string.scale_singing_description),
                                    R.drawable.mic,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.SingingActivityView",
                                    R.array.scales,
                                    R.drawable.guitar,
                                    R.string.scales_menu
                            ),
                            ActivityInfo(
                                    14,
                                    Global.resources.getString(R.string.Others_Card1_Title),
                                    Global.resources.getString(R.string.Others_Card1_description),
                                    R.drawable.calculator,
                                    null,
                                    "com.fenreria.francisco.eargym.views.CalculatorActivityView",
                                    -1,
                                    -1,
                                    -1
                            )
                    )
            "chords_section" -> arrayListOf(
                            ActivityInfo(
                                    20,
                                    Global.resources.getString(R.string.chordIdentification),
                                    Global.resources.getString(R.string.ChordsIdentificationDescription),
                                    R.drawable.ear,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                                    R.array.Chords,
                                    R.drawable.vinyl,
                                    R.string.ChordsMenu1
                            ),
                            ActivityInfo(
                                    21,
                                    Global.resources.getString(R.string.Chords_Card6_title),
                                    Global.resources.getString(R.string.Chords_Card6_description),
                                    R.drawable.score,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                                    R.array.Chords,
                                    R.drawable.vinyl,
                                    R.string.ChordsMenu1
                            ),
                            ActivityInfo(
                                    22,
                                    Global.resources.getString(R.string.Chords_Card3_Title),
                                    Global.resources.getString(R.string.Chords_Card3_description),
                                    R.drawable.construction,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.ConstructionActivityView",
                                    R.array.Chords,
                                    R.drawable.vinyl,
                                    R.string.ChordsMenu1
                            ),
                            ActivityInfo(
                                    23,
                                    Global.resources.getString(R.string.Chords_Card5_Title),
                                    Global.resources.getString(R.string.Chords_Card5_description),
                                    R.drawable.mic,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.SingingActivityView",
                                    R.array.Chords,
                                    R.drawable.vinyl,
                                    R.string.ChordsMenu1
                            ),
                            ActivityInfo(
                                    24,
                                    Global.resources.getString(R.string.Chords_Card2_Title),
                                    Global.resources.getString(R.string.Chords_Card2_description),
                                    R.drawable.inversion,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                                    R.array.chords_reduced,
                                    R.drawable.vinyl,
                                    R.string.ChordsMenu1
                            ),
                            ActivityInfo(
                                    25,
                                    Global.resources.getString(R.string.Chords_Card4_Title),
                                    Global.resources.getString(R.string.Chords_Card4_description),
                                    R.drawable.comparing,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.ComparisonActivityView",
                                    R.array.chords_reduced,
                                    R.drawable.vinyl,
                                    R.string.ChordsMenu1
                            ),
                            ActivityInfo(
                                    26,
                                    Global.resources.getString(R.string.chords_Card_Calculator_Title),
                                    Global.resources.getString(R.string.chords_Card5_Calculator_description),
                                    R.drawable.calculator,
                                    null,
                                    "com.fenreria.francisco.eargym.views.CalculatorActivityView",
                                    -1,
                                    -1,
                                    -1
                            )
                    )
            "harmony_section" -> arrayListOf(
                            ActivityInfo(
                                    32,
                                    Global.resources.getString(R.string.Harmony_Card3_Title),
                                    Global.resources.getString(R.string.Harmony_Card3_description),
                                    R.drawable.ear,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.DefaultHarmonyActivityView",
                                    -2,
                                    R.drawable.scorephoto,
                                    R.string.ChordsMenu1
                            ),
                            ActivityInfo(
                                    31,
                                    Global.resources.getString(R.string.Harmony_Card2_Title),
                                    Global.resources.getString(R.string.Harmony_Card2_description),
                                    R.drawable.score,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.DefaultHarmonyActivityView",
                                    -2,
                                    R.drawable.scorephoto,
                                    R.string.ChordsMenu1

                            ),
                            ActivityInfo(
                                    33,
                                    Global.resources.getString(R.string.chord_progressions),
                                    Global.resources.getString(R.string.chord_progressions_description),
                                    R.drawable.score,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.DefaultHarmonyActivityView",
                                    -2,
                                    R.drawable.scorephoto,
                                    R.string.ChordsMenu1
                            ),
                            ActivityInfo(
                                    34,
                                    Global.resources.getString(R.string.cadences),
                                    Global.resources.getString(R.string.Harmony_Card4_description),
                                    R.drawable.ear,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                                    R.array.cadences,
                                    R.drawable.scorephoto,
                                    R.string.activity_text22
                            ),
                            ActivityInfo(
                                    30,
                                    Global.resources.getString(R.string.Harmony_Card1_Title),
                                    Global.resources.getString(R.string.Harmony_Card1_description),
                                    R.drawable.calculator,
                                    null,
                                    "com.fenreria.francisco.eargym.views.CalculatorActivityView",
                                    -1,
                                    -1,
                                    R.string.ChordsMenu1
                            )
                    )
            "miscellaneous_section" -> arrayListOf(
                ActivityInfo(
                    60,
                    Global.resources.getString(R.string.rhythm_identification_card_title), //Title
                    Global.resources.getString(R.string.rhythm_identification_card_description), //Description
                    R.drawable.ear, //icon on Home
                    null, //No Menu
                    "com.fenreria.francisco.eargym.views.RhythmIdentificationActivityView",
                    R.array.notes,
                    R.drawable.trumpet,
                    R.string.notes_Menu_Text
                ),
                    ActivityInfo(
                                    41,
                                    Global.resources.getString(R.string.Others_Card3_Title),
                                    Global.resources.getString(R.string.Others_Card3_description),
                                    R.drawable.ear,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                                    R.array.notes,
                                    R.drawable.trumpet,
                                    R.string.notes_Menu_Text

                            ),
                            ActivityInfo(
                                    42,
                                    Global.resources.getString(R.string.Others_Card2_title),
                                    Global.resources.getString(R.string.Others_Card2_description),
                                    R.drawable.keysignature,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                                    R.array.tonalitiesAllMixed,
                                    R.drawable.trumpet,
                                    R.string.keys_Menu_Text
                            ),
                            ActivityInfo(
                                    43,
                                    Global.resources.getString(R.string.Others_Card4_Title),
                                    Global.resources.getString(R.string.Others_Card4_description),
                                    R.drawable.bassclef,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                                    R.array.notes,
                                    R.drawable.trumpet,
                                    R.string.notes_Menu_Text
                            ),
                    ActivityInfo(
                                    45,
                                    Global.resources.getString(R.string.sight_reading_Title),
                                    Global.resources.getString(R.string.sight_reading_description),
                                    R.drawable.piano_icon,
                                    "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView",
                                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                                    R.array.notes,
                                    R.drawable.trumpet,
                                    R.string.notes_Menu_Text
                            ),
                            ActivityInfo(
                                    44,
                                    Global.resources.getString(R.string.other_title_transposingInstrument),
                                    Global.resources.getString(R.string.others_description_transposingInstrument),
                                    R.drawable.saxophone,
                                    null,
                                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                                    R.array.notes,
                                    -1,
                                    -1
                            )
                    )
            "competitions_section" -> arrayListOf(
                ActivityInfo(
                    53,
                    Global.resources.getString(R.string.challenges_title_1),
                    Global.resources.getString(R.string.competition1_description),
                    R.drawable.ear,
                    null,
                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                    R.array.notes,
                    -1,
                    -1
                ),
                ActivityInfo(
                    52,
                    Global.resources.getString(R.string.competition2_title),
                    Global.resources.getString(R.string.competition2_description),
                    R.drawable.bassclef,
                    null,
                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                    R.array.notes,
                    -1,
                    -1
                ),
                ActivityInfo(
                    54,
                    Global.resources.getString(R.string.competition3_title),
                    Global.resources.getString(R.string.competition3_description),
                    R.drawable.ear,
                    null,
                    "com.fenreria.francisco.eargym.views.DefaultActivityView",
                    R.array.Intervalos,
                    -1,
                    -1
                ),
                    ActivityInfo(
                                    51,
                                    Global.resources.getString(R.string.rankings),
                                    Global.resources.getString(R.string.competition_ranking_description),
                                    R.drawable.ranking,
                                    null,
                                    "com.fenreria.francisco.eargym.views.RankingActivityView",
                                    -1,
                                    -1,
                                    -1
                            )
                    )
            else -> ArrayList()
        }

    }

    /**
     * Returns a mutable copy of the resource array, typed as a read-only List. Ids 24, 25, 31, 32,
     * 33 and 60 get an empty list. Competitions 54, 53 and 52 reuse the arrays of 1, 41 and 43.
     * Ids 7, 14, 26, 30 and 51 are not listed, so they throw with the id as the message.
     */
    fun getSorterArray(activityId: Int): List<String>{
        return when(activityId){
            // Ids 1, 2 and 6 use the same Intervalos array their cards use as menuArrayId.
            // Competition 54 joins them.
            1, 2, 6, 54 -> Global.resources.getStringArray(R.array.Intervalos).toMutableList()

            3, 4, 5, 8 -> Global.resources.getStringArray(R.array.All_Intervals).toMutableList()

            10, 11, 12, 13, 15 -> Global.resources.getStringArray(R.array.scales).toMutableList()

            20, 21, 22, 23 -> Global.resources.getStringArray(R.array.Chords).toMutableList()

            24, 25, 31, 32, 33, 60 -> ArrayList()

            34 -> Global.resources.getStringArray(R.array.cadences).toMutableList()

            41, 45, 53 -> Global.resources.getStringArray(R.array.notes).toMutableList()

            42 -> Global.resources.getStringArray(R.array.tonalitiesAllMixed).toMutableList()

            // Clef reading and its competition sort by the clefs array, not by the notes array
            // their cards carry in menuArrayId.
            43, 52 -> Global.resources.getStringArray(R.array.clefs).toMutableList()

            44 -> Global.resources.getStringArray(R.array.instruments).toMutableList()

            else -> throw IllegalArgumentException(activityId.toString())
        }
    }

    /**
     * Wraps one script string in a single-element list. The strings use the javascript: URL form,
     * which a WebView evaluates as script when it loads them. No id throws: anything unlisted,
     * unknown ids included, falls to the createStaves_IntervalsDouble default.
     */
    fun getResetStaffData(activityId: Int): ArrayList<String>{
        return arrayListOf(when(activityId){

            // Singing ids 5 and 23, calculators 7, 26 and 30, and cadences 34 share the large
            // double staff.
            5, 7, 23, 26, 30, 34 -> "javascript:createScore(1,\"doubleBig\");"

            // These seven ids are exactly the ones getWebViewStaffType marks false. Keeping both
            // lists equal is what links the boolean to the scale staff.
            10, 11, 12, 13, 14, 15, 33 -> "javascript:createScore(1,\"doubleBigScale\");"

            // Only ids 31 and 32 pass 2 as the first argument. Every other createScore call passes
            // 1.
            31, 32 -> "javascript:createScore(2,\"double\");"

            // This script and the "single" script below are the two that isGrandStaff treats as
            // not grand staff.
            42, 44, 45, 52 -> "javascript:createScore(1,\"singleTreble\");"

            43 -> "javascript:createScore(1,\"single\");"

            else -> "javascript:createStaves_IntervalsDouble()"
        })
    }

    /**
     * Reading and construction ids 3, 11, 21, 4, 12 and 22, plus sight reading 45, draw roots from
     * the list with accidentals. Every other id, unknown ids included, uses the plain notes array.
     * The result is a List copy of the resource array.
     */
    fun getRootsArray(activityId: Int): List<String>{
        return Global.resources.getStringArray(when(activityId){
            3, 11, 21,
                4, 12, 22,
                45

                    -> R.array.AllnotesWithAccidentals

            else -> R.array.notes
        }).toList()
    }

    /**
     * Competition ids share keys with their base activity: 54 with 1, 53 with 41, 52 with 43.
     * Their results therefore read and write the same stored entry. The calculator ids 7, 14, 26
     * and 30 throw.
     */
    fun getSharedPrefsKey(activityId: Int): String{
        // Every branch returns an AppConstants key. Two ids that must share stored results
        // therefore have to share a branch, as 1 and 54 do. Ranking 51 has its own key even though
        // it is not a playable exercise.
        return when(activityId){
            1, 54 -> AppConstants.SHARED_PREFS_KEY_INTERVALS_IDENTIFICATION
            10 -> AppConstants.SHARED_PREFS_KEY_SCALES_IDENTIFICATION
            3 -> AppConstants.SHARED_PREFS_KEY_INTERVALS_READING
            11 -> AppConstants.SHARED_PREFS_KEY_SCALES_READING
            20 -> AppConstants.SHARED_PREFS_KEY_CHORDS_IDENTIFICATION
            21 -> AppConstants.SHARED_PREFS_KEY_CHORDS_READING
            4 -> AppConstants.SHARED_PREFS_KEY_INTERVALS_CONSTRUCTION
            12 -> AppConstants.SHARED_PREFS_KEY_SCALES_CONSTRUCTION
            22 -> AppConstants.SHARED_PREFS_KEY_CHORDS_CONSTRUCTION
            5 -> AppConstants.SHARED_PREFS_KEY_INTERVALS_SINGING
            13 -> AppConstants.SHARED_PREFS_KEY_SCALES_SINGING
            23 -> AppConstants.SHARED_PREFS_KEY_CHORDS_SINGING
            6 -> AppConstants.SHARED_PREFS_KEY_INTERVALS_INVERSIONS
            24 -> AppConstants.SHARED_PREFS_KEY_CHORDS_INVERSIONS

            2 -> AppConstants.SHARED_PREFS_KEY_INTERVALS_COMPARISON
            25 -> AppConstants.SHARED_PREFS_KEY_CHORDS_COMPARISON

            32 -> AppConstants.SHARED_PREFS_KEY_ANALYSIS_IDENTIFICATION
            31 -> AppConstants.SHARED_PREFS_KEY_ANALYSIS_READING
            33 -> AppConstants.SHARED_PREFS_KEY_CHORDS_PROGRESSION

            8 -> AppConstants.SHARED_PREFS_KEY_INTERVALS_PLAYING
            15 -> AppConstants.SHARED_PREFS_KEY_SCALES_PLAYING

            42 -> AppConstants.SHARED_PREFS_KEY_KEYS_IDENTIFICATION
            34 -> AppConstants.SHARED_PREFS_KEY_CADENCES

            41, 53 -> AppConstants.SHARED_PREFS_KEY_PERFECT_PITCH

            43, 52 -> AppConstants.SHARED_PREFS_KEY_CLEFS_READING
            45 -> AppConstants.SHARED_PREFS_KEY_PIANO_SIGHT_READING_READING
            60 -> AppConstants.SHARED_PREFS_KEY_RHYTHM_IDENTIFICATION
            44 -> AppConstants.SHARED_PREFS_KEY_TRANSPOSING_INSTRUMENTS_READING
            51 -> AppConstants.SHARED_PREFS_KEY_RANKING
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * The order of the tests matters. Intervals are checked first, then scales, then id 34, then
     * chords. Id 34 is also in the chords set, so the explicit test above the chords test is what
     * gives cadences their own defaults. For id 34 both earlier checks fail and the equality
     * matches, so the result is the five cadence names.
     */
    fun getSelectionDefaults(activityId: Int): ArrayList<String>{
        // Intervals ids 1 to 6 and 8 get all twelve names, from unison up to the major seventh.
        return if(isIntervalsActivity(activityId)){
            arrayListOf(
                    Global.resources.getString(R.string.PerfectUnison),
                    Global.resources.getString(R.string.minorSecond),
                    Global.resources.getString(R.string.MajorSecond),
                    Global.resources.getString(R.string.minorThird),
                    Global.resources.getString(R.string.MajorThird),
                    Global.resources.getString(R.string.PerfectFourth),
                    Global.resources.getString(R.string.Tritone),
                    Global.resources.getString(R.string.PerfectFifth),
                    Global.resources.getString(R.string.minorSixth),
                    Global.resources.getString(R.string.MajorSixth),
                    Global.resources.getString(R.string.minorSeventh),
                    Global.resources.getString(R.string.MajorSeventh)
            )

        }else if(isScalesActivity(activityId)){
            // Scale ids 10 to 13 and 15 get four defaults: major, minor, harmonic major and
            // harmonic minor.
            arrayListOf(
                    Global.resources.getString(R.string.scale_major),
                    Global.resources.getString(R.string.scale_minor),
                    Global.resources.getString(R.string.scale_harmonic_major),
                    Global.resources.getString(R.string.scale_harmonic_minor))
        }else if(activityId == 34){
            arrayListOf(
                    Global.resources.getString(R.string.perfectAuthenticCadence),
                    Global.resources.getString(R.string.imperfectAuthenticCadence),
                    Global.resources.getString(R.string.halfCadence),
                    Global.resources.getString(R.string.plagalCadence),
                    Global.resources.getString(R.string.interruptedCadence)
            )

        }
        else if(isChordsActivity(activityId)){
            // The remaining chord ids 20 to 26 and 30 get the two suspended chords and the four
            // triads.
            arrayListOf(
                Global.resources.getString(R.string.suspendedSecondChord),
                Global.resources.getString(R.string.suspendedfourthChord),
                Global.resources.getString(R.string.minorTriad),
                Global.resources.getString(R.string.MajorTriad),
                Global.resources.getString(R.string.DiminishedTriad),
                Global.resources.getString(R.string.AugmentedTriad))
        }else{
            // Every other id, including the competitions, rhythm 60, key 42 and unknown ids, gets
            // an empty list rather than an exception.
            ArrayList()
        }

    }

    /**
     * Pairs the staff script from getResetStaffData with a flag. The flag is false for ids 10 to
     * 15 and 33, and true for all others. Id 12 yields the doubleBigScale script with false. Id 31
     * yields createScore(2,"double") with true.
     */
    fun getWebViewStaffType(activityId: Int): Pair<ArrayList<String>, Boolean>{
        val staffArray = getResetStaffData(activityId)

        // Because this `when` lists the same ids that map to doubleBigScale, the flag is false
        // exactly when that script is returned. Editing one list without the other breaks that
        // pairing.
        return Pair(staffArray, when(activityId){
            10, 11, 12, 13, 14, 15,
            33 -> false
            else -> true
        })
    }


}
