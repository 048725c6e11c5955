/*
 * Centralizes the app's shared constants in one companion object: enums for practice
 * configuration, sound-player commands and on-screen feedback; integer activity ids; string keys
 * for passing values and for stored preferences; single-character rhythm codes; per-drum sample
 * ids; and score-drawing script calls. The compile-time const values are inlined wherever they are
 * used. The plain val and var fields instead run when the companion is first initialized, which
 * reads the current language through LanguageUtils and Global.appContext. Preference keys are
 * built from that language once and never rebuilt, so they keep the prefix that was read at that
 * moment.
 */
package com.fenreria.francisco.eargym

import android.graphics.Color
import com.fenreria.francisco.eargym.utils.LanguageUtils

/**
 * Global constants
 */
class AppConstants {

    /**
     * Reading a const val does not initialize this companion because its value is copied into the
     * caller at compile time. The first read of a non-const field such as a preference key or a
     * color does initialize it, and Global.appContext must already be usable by then because the
     * locale is read during that initialization.
     */
    companion object {

        /**
         * Basic data types
         */
        /**
         * A pair of name and color
         */
        class ButtonChoice<Name, Color>(var name: Name?, var color: Color?) {
            /**
             * Inside ButtonChoice the type parameter Color shadows the imported
             * android.graphics.Color. Printing a choice named "C" with color 5 gives "[C | 5]",
             * and unset fields print as "[null | null]".
             */
            override fun toString(): String {
                return "[$name | $color]"
            }

        }

        /**
         * A selection item
         */
        class SelectionItem<Name, Selected>(var name: Name?, var isSelected: Selected?)


        /**
         * Configuration properties
         */
        /**
         * Base interface for configuration
         */
        interface ConfigurationSelection

        /**
         * Direction options
         */
        enum class Direction : ConfigurationSelection {
            /**
             * Direction, ChordType, ButtonType, Instrument and RhythmInstrument implement the
             * member-less ConfigurationSelection, so a single value typed as that interface can
             * hold any of them. SoundPlayerState, Mode, NotesIdsSaveLocation and InfoTextState do
             * not implement it.
             */
            ASCENDING, //ascending
            DESCENDING, //descending
            ASCENDING_AND_DESCENDING, //ascending and descending
            ASCENDING_OR_DESCENDING //ascending or descending
        }

        /**
         * Chord type options
         */
        enum class ChordType : ConfigurationSelection {
            /**
             * Only the three listed combinations exist, so code that switches on ChordType with a
             * when expression must handle MELODIC_AND_HARMONIC separately from the two single
             * modes.
             */
            MELODIC,
            HARMONIC,
            MELODIC_AND_HARMONIC
        }

        /**
         * Button options
         */
        enum class ButtonType : ConfigurationSelection {
            DEFAULT, //standard button
            BUBBLE //bubble-shaped button
        }

        /**
         * Sound player states
         */
        enum class SoundPlayerState {
            STATE_PREPARE, //prepare the sound player for the current set of arrays
            STATE_PLAY, //standard state - play notes ids from current set of arrays
            STATE_PLAY_FIRST_NOTE, //special state - play only the first note from the current set of arrays
            STATE_PLAY_CORRECT, //special state - play the correct note
            STATE_SAVE_IDS, //special state - save the current set of arrays
            STATE_SAVE_IDS_AND_PLAY, //special state - save the current set of arrays and start playing
            STATE_SAVE_IDS_AND_PLAY_CHORD_PROGRESSION, //special state for chord progressions - save the current set of arrays and start playing
            STATE_INITIALIZE, //special state - initialize the sound player
            STATE_PLAY_CUSTOM_NOTE, //special state - play custom note
            STATE_PLAY_CUSTOM_CHORD, //special state - play custom chord
            STATE_LOCK, //special state - lock the player, prevent interruptions
            STATE_UNLOCK //special state - unlock the player
        }

        /**
         * Notes ids save location
         */
        enum class NotesIdsSaveLocation {
            PRIMARY, //save the array in the primary location
            BACKUP //save the array in the backup location
        }

        /**
         * Modes ids
         */
        enum class Mode {
            /**
             * The ordinals line up with the integer ids further down: MAJOR.ordinal is 0, equal to
             * MAJOR_MODE_ID, and MINOR.ordinal is 1, equal to MINOR_MODE_ID. Reordering these
             * entries would break that match.
             */
            MAJOR, //major
            MINOR //minor
        }

        /**
         * Instruments
         */
        enum class Instrument : ConfigurationSelection {
            PIANO, //piano instrument
            GUITAR //guitar instrument
        }

        /**
         * Rhythm Instruments
         */
        enum class RhythmInstrument(val instrumentString: String) : ConfigurationSelection {
            /**
             * For every entry except INSTRUMENT_NONE, instrumentString reuses one of the
             * INSTRUMENT_* string constants declared lower in this companion. Because those are
             * const values, they are already fixed when the enum entries are created. The literal
             * "NONE" here is not the same string as NO_INSTRUMENT.
             */
            INSTRUMENT_NONE("NONE"), //none
            INSTRUMENT_HI_TOM(AppConstants.INSTRUMENT_HI_TOM), //high tom
            INSTRUMENT_SIDE_STICK(AppConstants.INSTRUMENT_SIDE_STICK), //side stick
            INSTRUMENT_OPEN_TRIANGLE(AppConstants.INSTRUMENT_OPEN_TRIANGLE), //open triangle
            INSTRUMENT_BASS_DRUM(AppConstants.INSTRUMENT_BASS_DRUM), //bass drum
            INSTRUMENT_PEDAL_HI_HAT(AppConstants.INSTRUMENT_PEDAL_HI_HAT), //pedal hi hat
            INSTRUMENT_ACOUSTIC_SNARE(AppConstants.INSTRUMENT_ACOUSTIC_SNARE), //acoustic snare
            INSTRUMENT_TAMBOURINE(AppConstants.INSTRUMENT_TAMBOURINE), //tambourine
            INSTRUMENT_HI_BONGO(AppConstants.INSTRUMENT_HI_BONGO); //hi bongo
        }

        /**
         * Info text states
         */
        enum class InfoTextState {
            START, //standard state when starting screens
            CORRECT_ANSWER, //correct answer state
            PARTIAL_CORRECT_ANSWER, //partial correct answer state (used in activities with more than one question)
            WRONG_ANSWER,  //wrong answer state
            IDENTIFY, //asks user to either identify notes, chords or rhythms
            CUSTOM_TEXT; //custom text

            /**
             * Enum entries are single shared instances, so this var is shared state for the whole
             * process. Text set on CUSTOM_TEXT in one place is seen by every other reader until it
             * is overwritten, and each of the other entries also carries its own copy of the
             * field.
             */
            var customText: String = "" //custom text that can be displayed on the ui
        }

        /**
         * Default no value id
         */
        const val DEFAULT_NO_VALUE_ID = -1 //constant used when no id is given

        /**
         * Application
         */
        const val APP_NAME = "The Ear Gym" //application name

        /**
         * Menu
         */
        //keys
        const val ATTR_MENU_HEADER_TEXT_ID = "header_text_id" //id of title text which will be displayed on the screen
        /**
         * These keys, together with the ATTR_* keys below, are plain strings used to name values.
         * Two keys with the same text would overwrite each other's value if both were stored in
         * the same container.
         */
        const val ATTR_ACTIVITY_TYPE = "activity_type" //id of type of activity for the currently selected activity
        const val ATTR_ACTIVITIES_SECTION = "activities_section" //id of the selected section which includes the selected activity

        //sections from the main menu
        const val ATTR_IMAGE_ID = "image_id" //id of the image that will be displayed on the screen
        /**
         * Pairs with ATTR_USER_SELECTED_ARRAY, whose stored text is "first_selected_array", and
         * with ATTR_USER_SELECTED_ARRAY2, which is declared among the preference keys but is a
         * const and so is not prefixed with the locale.
         */
        const val ATTR_ARRAY_ID = "array_id" //id of the first intervals array
        const val ACTIVITIES_SECTION_INTERVALS = "intervals_section" //[intervals section]
        const val ACTIVITIES_SECTION_SCALES = "scales_section" //[scales section]
        const val ACTIVITIES_SECTION_CHORDS = "chords_section" //[chords section]

        const val ACTIVITIES_SECTION_RHYTHM = "rhythm_section" //[rhythm section]
        const val ACTIVITIES_SECTION_HARMONY = "harmony_section" //[harmony section]
        const val ACTIVITIES_SECTION_MISCELLANEOUS = "miscellaneous_section" //[miscellaneous section] (analysis, perfect pitch, instruments, etc.)
        const val ACTIVITIES_SECTION_COMPETITIONS = "competitions_section" //[competitions section]

        //sections from the activities for intervals section menu
        const val ATTR_ACTIVITY_LINK = "activity_link" //link to the selected activity
        /**
         * Activity ids are grouped by section in tens. Intervals use 1 to 8, scales 10 to 15,
         * chords 20 to 26, analysis and harmony 30 to 34, miscellaneous 41 to 45, competitions 51
         * to 54, and rhythm 60. Across all the ACTIVITY_* ids shown here, no two share a value.
         */
        const val ACTIVITY_INTERVALS_IDENTIFICATION = 1   //Identification activity

        const val ATTR_USER_SELECTED_ARRAY = "first_selected_array" //id of intervals array selected by the user
        const val ATTR_CONFIGURATION_TYPE = "configuration_type" //type of activity configuration

        /**
         * Configuration keys follow the "configuration_" pattern, but the stored text does not
         * always match the constant name. For example, ATTR_CONFIGURATION_NAME_ABBREVIATIONS
         * stores "configuration_abbreviations", so look up the literal rather than deriving it
         * from the name.
         */
        const val ATTR_CONFIGURATION_SOUND_ON_CORRECT = "configuration_sound_on_correct"
        const val ATTR_CONFIGURATION_BUTTON = "configuration_button"
        const val ATTR_CONFIGURATION_TUTORIAL = "configuration_tutorial"


        /**
         * Interface
         */
        const val ACTIVITY_INTERVALS_COMPARISON = 2 //Interval comparison activity
        /**
         * These ids are scattered under the "Interface" heading rather than kept in one block.
         * Their values still fit the per-section tens described above: 2, 3 and 4 for intervals,
         * 10 for scales and 20 for chords.
         */
        const val ACTIVITY_SCALES_IDENTIFICATION = 10 //Scale identification activity
        const val ACTIVITY_CHORDS_IDENTIFICATION = 20 //Chord identification activity
        const val ACTIVITY_INTERVALS_READING = 3 //Intervals reading activity
        const val ACTIVITY_INTERVALS_CONSTRUCTION = 4 //Interval construction activity


        //buttons
        const val ATTR_CONFIGURATION_RANGE = "configuration_range"
        const val ATTR_CONFIGURATION_DIRECTION = "configuration_direction"
        const val ATTR_CONFIGURATION_MAX_TRIES = "configuration_max_tries"

        const val ATTR_CONFIGURATION_TEMPO = "configuration_tempo"
        const val ATTR_CONFIGURATION_TONALITIES = "configuration_tonalities"
        const val ATTR_CONFIGURATION_NAME_ABBREVIATIONS = "configuration_abbreviations"
        const val ATTR_CONFIGURATION_SHOW_NOTE_SUNG = "configuration_show_note_sung"

        const val ATTR_CONFIGURATION_MEASURE_COUNT = "configuration_measure_count"

        const val ATTR_CONFIGURATION_RHYTHM_TEMPO = "configuration_rhythm_tempo"
        const val ATTR_CONFIGURATION_AUTO_PLAY_NEXT = "configuration_auto_play_next"
        const val ATTR_CONFIGURATION_SHOW_STAVE = "configuration_show_stave"


        /**
         * INTERVALS
         */
        //Activity Constants
        const val INTERVALS_COMPARISON_FIRST_USER_OPTION_ID = 1 //this is used to give a unique id to the option
        const val INTERVALS_COMPARISON_SECOND_USER_OPTION_ID = 2 //this is used to give a unique id to the option


        /**
         * SCALES
         */
        const val MAJOR_MODE_ID = 0
        const val MINOR_MODE_ID = 1

        /**
         * Each link is a fully qualified class name held as a plain string. Renaming or moving a
         * view class does not update these strings, so any code that resolves them by name would
         * stop finding the class.
         */
        const val DEFAULT_RANKING_ACTIVITY_LINK = "com.fenreria.francisco.eargym.views.RankingActivityView"
        const val DEFAULT_ACTIVITY_LINK = "com.fenreria.francisco.eargym.views.DefaultActivityView"
        const val DEFAULT_HARMONY_ACTIVITY_LINK = "com.fenreria.francisco.eargym.views.DefaultHarmonyActivityView"
        const val COMPARISON_ACTIVITY_LINK = "com.fenreria.francisco.eargym.views.ComparisonActivityView"
        const val CONSTRUCTION_ACTIVITY_LINK = "com.fenreria.francisco.eargym.views.ConstructionActivityView"
        const val QUESTIONS_ACTIVITY_LINK = "com.fenreria.francisco.eargym.views.QuestionsActivityView"
        const val CALCULATOR_ACTIVITY_LINK = "com.fenreria.francisco.eargym.views.CalculatorActivityView"
        const val SINGING_ACTIVITY_LINK = "com.fenreria.francisco.eargym.views.SingingActivityView"
        const val RHYTHM_ACTIVITY_LINK = "com.fenreria.francisco.eargym.views.RhythmIdentificationActivityView"

        const val DEFAULT_MENU_ACTIVITY_LINK = "com.fenreria.francisco.eargym.views.menusViews.DefaultActivityMenuView"
        const val ATTR_CONFIGURATION_INSTRUMENT = "configuration_instrument"


        /**
         * CHORDS
         */
        const val ATTR_CONFIGURATION_ROOTS = "configuration_roots"
        const val ATTR_CONFIGURATION_INVERSIONS = "configuration_inversions"
        const val ATTR_CONFIGURATION_ALTERNATE_TYPE = "configuration_alternate_type"

        const val CHORDS_COMPARISON_DIFFERENT_ID = 1
        const val CHORDS_COMPARISON_EQUAL_ID = 2

        /**
         * These are figured-bass figures: "6" and "64" mark the first and second inversions of a
         * triad, while "65", "43" and "42" mark the first, second and third inversions of a
         * seventh chord.
         */
        const val FIRST_CHORD_INVERSION = "6"
        const val SECOND_CHORD_INVERSION = "64"
        const val FIRST_7TH_CHORD_INVERSION = "65"
        const val SECOND_7TH_CHORD_INVERSION = "43"
        const val THIRD_7TH_CHORD_INVERSION = "42"


        /**
         * RHYTHM
         */
        const val RHYTHM_DOT = "."

        //time signatures
        const val TIME_SIGNATURE_2_2 = "2/2"
        /**
         * Each signature is written as beats, then a slash, then the beat unit. For example, "6/8"
         * means six eighth-note beats per measure.
         */
        const val TIME_SIGNATURE_2_4 = "2/4"
        const val TIME_SIGNATURE_3_4 = "3/4"
        const val TIME_SIGNATURE_4_4 = "4/4"
        const val TIME_SIGNATURE_5_4 = "5/4"
        const val TIME_SIGNATURE_6_4 = "6/4"
        const val TIME_SIGNATURE_2_8 = "2/8"
        const val TIME_SIGNATURE_3_8 = "3/8"
        const val TIME_SIGNATURE_6_8 = "6/8"
        const val TIME_SIGNATURE_9_8 = "9/8"

        //normal notes
        const val RHYTHM_QUARTER_NOTE = "q"
        const val RHYTHM_HALF_NOTE = "h"
        const val RHYTHM_EIGHTH_NOTE = "e"
        const val RHYTHM_SIXTEENTH_NOTE = "s"

        //normal rests
        const val RHYTHM_QUARTER_REST = "Q"
        const val RHYTHM_HALF_REST = "H"
        const val RHYTHM_EIGHTH_REST = "E"
        const val RHYTHM_SIXTEENTH_REST = "S"

        //slur
        const val RHYTHM_SLUR = "U"

        //double notes
        const val RHYTHM_DOUBLE_EIGHTH_NOTE = "n"
        /**
         * For these grouped-note codes, changing case does not turn a note into a rest. The pairs
         * n and N, m and M, o and O, t and T, and y and Y are different note groups, so never
         * convert a code's case to get its rest.
         */
        const val RHYTHM_DOUBLE_SIXTEENTH_NOTE = "N"
        const val RHYTHM_DOUBLE_SIXTEENTH_EIGHTH_NOTE = "M"
        const val RHYTHM_DOUBLE_EIGHTH_SIXTEENTH_NOTE = "m"

        //other normal notes
        const val RHYTHM_DOTTED_HALF_NOTE = "d"
        const val RHYTHM_DOTTED_QUARTER_NOTE = "j"
        const val RHYTHM_DOTTED_EIGHTH_NOTE = "i"
        const val RHYTHM_DOTTED_EIGHTH_SIXTEENTH_NOTE = "o"
        const val RHYTHM_SIXTEENTH_DOTTED_EIGHTH_NOTE = "O"

        //other normal rests
        const val RHYTHM_DOTTED_HALF_REST = "D"
        const val RHYTHM_DOTTED_QUARTER_REST = "J"
        const val RHYTHM_DOTTED_EIGHTH_REST = "I"

        //triplets and grouped notes
        const val RHYTHM_QUARTER_TRIOLE_NOTE = "t"
        /**
         * T is the eighth-note triplet and t the quarter-note triplet. Y is four eighths and y
         * four sixteenths. These codes and RHYTHM_DOT are matched case-sensitively, like all the
         * other rhythm codes.
         */
        const val RHYTHM_EIGHT_TRIOLE_NOTE = "T"
        const val RHYTHM_QUADRUPLE_EIGHTH_NOTE = "Y"
        const val RHYTHM_QUADRUPLE_SIXTEENTH_NOTE = "y"


        /**
         * COMPETITIONS
         */
        //activities
        const val ACTIVITY_INTERVALS_IDENTIFICATION_COMPETITION = 54
        /**
         * Competition activity ids count down from 54. The order does not follow the ranking ids:
         * perfect pitch is 53, clef reading is 52 and interval identification is 54.
         */
        const val ACTIVITY_PERFECT_PITCH_COMPETITION = 53
        const val ACTIVITY_CLEFS_READING_COMPETITION = 52
        const val ACTIVITY_RANKING = 51

        //rankings
        const val COMPETITION_RANKING_ID_OVERALL = "overall_ranking"
        /**
         * Ranking ids are matched by their exact text. Challenge1Score belongs to perfect pitch,
         * Challenge2Score to clef identification and Challenge3Score to interval identification,
         * while the overall ranking uses a separately named id.
         */
        const val COMPETITION_RANKING_ID_PERFECT_PITCH = "Challenge1Score"
        const val COMPETITION_RANKING_ID_CLEFS_IDENTIFICATION = "Challenge2Score"
        const val COMPETITION_RANKING_ID_INTERVALS_IDENTIFICATION = "Challenge3Score"


        /**
         * RANKINGS
         */
        //dialogs
        const val RANKING_DIALOG_TAG = "ranking_dialog"
        /**
         * These tags name dialogs. Giving two dialogs the same tag would let a lookup by tag
         * return the wrong one.
         */
        const val CONFIGURATION_DIALOG_TAG = "configuration_dialog"
        const val STATISTICS_DIALOG_TAG = "statistics_dialog"

        //keys
        const val AUTH_HAS_LOGIN = "hasLogin"
        /**
         * These keys mix naming styles, for example "hasLogin", "UserName" and "is_premium_user".
         * A value saved under a key can only be read back with exactly the same text, so changing
         * any of these strings leaves previously stored values unreachable.
         */
        const val AUTH_USER_NAME = "UserName"
        const val AUTH_USER_EMAIL = "UserEmail"
        const val IS_PREMIUM_USER = "is_premium_user"
        const val IS_NEW_USER = "is_new_user"
        const val LAUNCH_COUNT = "launchCount"
        const val SHARED_PREFS_INTERVALS_IDENTIFICATION_HIGHSCORE = "intervals_identification_competition_highscore"
        const val SHARED_PREFS_PERFECT_PITCH_COMPETITION_HIGHSCORE = "perfect_pitch_competition_highscore"
        const val SHARED_PREFS_KEY_CLEFS_READING_COMPETITION_HIGHSCORE = "clefs_reading_competition_highscore"
        const val IS_DONATION_DIALOG_SHOWN = "is_donation_dialog_shown"

        //google
        const val RC_SIGN_IN = 1
        const val GOOGLE_SIGN_IN_TOKEN = "YOUR_GOOGLE_SIGN_IN_CLIENT_ID.apps.googleusercontent.com"


        /**
         * Activity ids
         */
        const val ACTIVITY_ANALYSIS_CALCULATOR = 30
        const val ACTIVITY_ANALYSIS_READING = 31
        const val ACTIVITY_ANALYSIS_IDENTIFICATION = 32
        const val ACTIVITY_CHORDS_CALCULATOR = 26
        const val ACTIVITY_CHORDS_COMPARISON = 25
        const val ACTIVITY_CHORDS_INVERSIONS = 24
        const val ACTIVITY_CHORDS_SINGING = 23
        const val ACTIVITY_CHORDS_CONSTRUCTION = 22
        const val ACTIVITY_CHORDS_READING = 21
        const val ACTIVITY_CHORDS_PROGRESSION = 33
        const val ACTIVITY_CADENCES = 34
        const val ACTIVITY_SCALES_CALCULATOR = 14
        const val ACTIVITY_SCALES_PLAYING = 15
        const val ACTIVITY_SCALES_SINGING = 13
        const val ACTIVITY_SCALES_CONSTRUCTION = 12
        const val ACTIVITY_SCALES_READING = 11
        const val ACTIVITY_INTERVALS_CALCULATOR = 7
        const val ACTIVITY_INTERVALS_PLAYING = 8
        const val ACTIVITY_INTERVALS_SINGING = 5
        const val ACTIVITY_INTERVALS_INVERSIONS = 6
        const val ACTIVITY_CLEFS_READING = 43
        const val ACTIVITY_KEYS_IDENTIFICATION = 42
        const val ACTIVITY_PERFECT_PITCH = 41
        const val ACTIVITY_PIANO_READING = 45
        const val ACTIVITY_TRANSPOSING_INSTRUMENTS_READING = 44
        const val ACTIVITY_RHYTHM_IDENTIFICATION = 60


        /**
         * Shared preferences keys
         */
        private val locale = LanguageUtils.getLanguage(Global.appContext)
        /**
         * Unlike the keys that follow, this key is a const with no locale prefix. It therefore
         * refers to the same entry whatever language is active.
         */
        const val ATTR_USER_SELECTED_ARRAY2 = "second_selected_array" //id of intervals array selected by the user

        /**
         * Each key is the language string followed directly by a fixed suffix, with no separator.
         * For a language string L the key is L + "intervals_identification", so progress stored
         * under one language is not found under another. The prefix is read when the companion is
         * first initialized and is never refreshed afterwards. The locale field is declared above
         * these keys because companion initializers run in declaration order.
         */
        val SHARED_PREFS_KEY_INTERVALS_IDENTIFICATION = locale + "intervals_identification"
        val SHARED_PREFS_KEY_INTERVALS_COMPARISON = locale + "intervals_comparison"
        val SHARED_PREFS_KEY_INTERVALS_READING = locale + "intervals_reading"
        val SHARED_PREFS_KEY_INTERVALS_CONSTRUCTION = locale + "intervals_construction"

        val SHARED_PREFS_KEY_INTERVALS_SINGING = locale + "intervals_singing"
        val SHARED_PREFS_KEY_INTERVALS_INVERSIONS = locale + "intervals_inversions"
        val SHARED_PREFS_KEY_INTERVALS_PLAYING = locale + "intervals_playing"
        val SHARED_PREFS_KEY_SCALES_IDENTIFICATION = locale + "scales_identification"
        val SHARED_PREFS_KEY_SCALES_READING = locale + "scales_reading"
        val SHARED_PREFS_KEY_SCALES_CONSTRUCTION = locale + "scales_construction"
        val SHARED_PREFS_KEY_SCALES_SINGING = locale + "scales_singing"
        val SHARED_PREFS_KEY_SCALES_PLAYING = locale + "scales_playing"
        val SHARED_PREFS_KEY_CHORDS_IDENTIFICATION = locale + "chords_identification"
        val SHARED_PREFS_KEY_CHORDS_READING = locale + "chords_reading"
        val SHARED_PREFS_KEY_CHORDS_CONSTRUCTION = locale + "chords_construction"
        val SHARED_PREFS_KEY_CHORDS_SINGING = locale + "chords_singing"
        val SHARED_PREFS_KEY_CHORDS_INVERSIONS = locale + "chords_inversions"
        val SHARED_PREFS_KEY_CHORDS_COMPARISON = locale + "chords_comparison"
        val SHARED_PREFS_KEY_RHYTHM_IDENTIFICATION = locale + "rhythm_identification"
        val SHARED_PREFS_KEY_ANALYSIS_READING = locale + "analysis_reading"
        val SHARED_PREFS_KEY_ANALYSIS_IDENTIFICATION = locale + "analysis_identification"

        /**
         * The locale is a non-const value, so it cannot be folded in at compile time. For that
         * reason every prefixed key in this block is a plain val computed at runtime rather than a
         * const.
         */
        val SHARED_PREFS_KEY_CHORDS_PROGRESSION = locale + "chords_progression"
        val SHARED_PREFS_KEY_CADENCES = locale + "cadences"
        val SHARED_PREFS_KEY_PERFECT_PITCH = locale + "perfect_pitch"
        val SHARED_PREFS_KEY_KEYS_IDENTIFICATION = locale + "keys_identification"

        val SHARED_PREFS_KEY_CLEFS_READING = locale + "clefs_reading"
        /**
         * Built from the same suffix as SHARED_PREFS_KEY_RHYTHM_IDENTIFICATION, so the two keys
         * always produce identical text.
         */
        val SHARED_PREFS_KEY_RHYTHM_READING = locale + "rhythm_identification"
        val SHARED_PREFS_KEY_RHYTHM_READING_MEASURES = locale + "rhythm_identification_measures"
        val SHARED_PREFS_KEY_TRANSPOSING_INSTRUMENTS_READING = locale + "transposing_instruments_reading"
        val SHARED_PREFS_KEY_PIANO_SIGHT_READING_READING = locale + "piano_reading"
        val SHARED_PREFS_KEY_RANKING = locale + "ranking"

        /**
         * The menu-selection keys also carry the locale prefix. A stored menu choice therefore
         * applies only to the language that was active when it was saved.
         */
        val SHARED_PREFS_KEY_MENU_SELECTION1 = locale + "menu_selection1"
        val SHARED_PREFS_KEY_MENU_SELECTION2 = locale + "menu_selection2"



        /**
         * Uses -2 so that it can never be confused with DEFAULT_NO_VALUE_ID, which is -1.
         */
        const val HARMONIES_MENU_ARRAY_ID = -2
        const val NO_INSTRUMENT = "NO_INSTRUMENT"

        /**
         * Rests use ids 1 to 4, which no instrument uses, so the instrument sample ids start at 5.
         */
        const val INSTRUMENT_HALF_REST = 1
        const val INSTRUMENT_QUARTER_REST = 2
        const val INSTRUMENT_EIGHT_REST = 3
        const val INSTRUMENT_SIXTEENTH_REST = 4

        /**
         * Each instrument gets nine consecutive ids, in this order: half, quarter, eighth,
         * sixteenth, quarter triplet, eighth triplet, dotted half, dotted quarter, dotted eighth.
         * The first id for an instrument is 5 + 9 × (its RhythmInstrument ordinal − 1). Hi tom,
         * with ordinal 1, therefore runs from 5 to 13.
         */
        const val INSTRUMENT_HI_TOM = "HI_TOM"
        const val INSTRUMENT_HI_TOM_HALF = 5
        const val INSTRUMENT_HI_TOM_QUARTER = 6
        const val INSTRUMENT_HI_TOM_EIGHT = 7
        const val INSTRUMENT_HI_TOM_SIXTEENTH = 8
        const val INSTRUMENT_HI_TOM_QUARTER_TRIOLE = 9
        const val INSTRUMENT_HI_TOM_EIGHT_TRIOLE = 10
        const val INSTRUMENT_HI_TOM_DOTTED_HALF = 11
        const val INSTRUMENT_HI_TOM_DOTTED_QUARTER = 12
        const val INSTRUMENT_HI_TOM_DOTTED_EIGHT = 13

        const val INSTRUMENT_SIDE_STICK = "SIDE_STICK"
        const val INSTRUMENT_SIDE_STICK_HALF = 14
        const val INSTRUMENT_SIDE_STICK_QUARTER = 15
        const val INSTRUMENT_SIDE_STICK_EIGHT = 16
        const val INSTRUMENT_SIDE_STICK_SIXTEENTH = 17
        const val INSTRUMENT_SIDE_STICK_QUARTER_TRIOLE = 18
        const val INSTRUMENT_SIDE_STICK_EIGHT_TRIOLE = 19
        const val INSTRUMENT_SIDE_STICK_DOTTED_HALF = 20
        const val INSTRUMENT_SIDE_STICK_DOTTED_QUARTER = 21
        const val INSTRUMENT_SIDE_STICK_DOTTED_EIGHT = 22

        const val INSTRUMENT_OPEN_TRIANGLE = "OPEN_TRIANGLE"
        const val INSTRUMENT_OPEN_TRIANGLE_HALF = 23
        const val INSTRUMENT_OPEN_TRIANGLE_QUARTER = 24
        const val INSTRUMENT_OPEN_TRIANGLE_EIGHT = 25
        const val INSTRUMENT_OPEN_TRIANGLE_SIXTEENTH = 26
        const val INSTRUMENT_OPEN_TRIANGLE_QUARTER_TRIOLE = 27
        const val INSTRUMENT_OPEN_TRIANGLE_EIGHT_TRIOLE = 28
        const val INSTRUMENT_OPEN_TRIANGLE_DOTTED_HALF = 29
        const val INSTRUMENT_OPEN_TRIANGLE_DOTTED_QUARTER = 30
        const val INSTRUMENT_OPEN_TRIANGLE_DOTTED_EIGHT = 31

        const val INSTRUMENT_BASS_DRUM = "BASS_DRUM"
        /**
         * Bass drum has ordinal 4 in RhythmInstrument, so its block starts at 5 + 9 × 3 = 32. Its
         * sixteenth is the fourth slot in the block, giving 35.
         */
        const val INSTRUMENT_OPEN_BASS_DRUM_HALF = 32
        const val INSTRUMENT_OPEN_BASS_DRUM_QUARTER = 33
        const val INSTRUMENT_OPEN_BASS_DRUM_EIGHT = 34
        const val INSTRUMENT_OPEN_BASS_DRUM_SIXTEENTH = 35
        const val INSTRUMENT_OPEN_BASS_DRUM_QUARTER_TRIOLE = 36
        const val INSTRUMENT_OPEN_BASS_DRUM_EIGHT_TRIOLE = 37
        const val INSTRUMENT_OPEN_BASS_DRUM_DOTTED_HALF = 38
        const val INSTRUMENT_OPEN_BASS_DRUM_DOTTED_QUARTER = 39
        const val INSTRUMENT_OPEN_BASS_DRUM_DOTTED_EIGHT = 40

        const val INSTRUMENT_PEDAL_HI_HAT = "PEDAL_HI_HAT"
        const val INSTRUMENT_OPEN_PEDAL_HI_HAT_HALF = 41
        const val INSTRUMENT_OPEN_PEDAL_HI_HAT_QUARTER = 42
        const val INSTRUMENT_OPEN_PEDAL_HI_HAT_EIGHT = 43
        const val INSTRUMENT_OPEN_PEDAL_HI_HAT_SIXTEENTH = 44
        const val INSTRUMENT_OPEN_PEDAL_HI_HAT_QUARTER_TRIOLE = 45
        const val INSTRUMENT_OPEN_PEDAL_HI_HAT_EIGHT_TRIOLE = 46
        const val INSTRUMENT_OPEN_PEDAL_HI_HAT_DOTTED_HALF = 47
        const val INSTRUMENT_OPEN_PEDAL_HI_HAT_DOTTED_QUARTER = 48
        const val INSTRUMENT_OPEN_PEDAL_HI_HAT_DOTTED_EIGHT = 49

        const val INSTRUMENT_ACOUSTIC_SNARE = "ACOUSTIC_SNARE"
        const val INSTRUMENT_OPEN_ACOUSTIC_SNARE_HALF = 50
        const val INSTRUMENT_OPEN_ACOUSTIC_SNARE_QUARTER = 51
        const val INSTRUMENT_OPEN_ACOUSTIC_SNARE_EIGHT = 52
        const val INSTRUMENT_OPEN_ACOUSTIC_SNARE_SIXTEENTH = 53
        const val INSTRUMENT_OPEN_ACOUSTIC_SNARE_QUARTER_TRIOLE = 54
        const val INSTRUMENT_OPEN_ACOUSTIC_SNARE_EIGHT_TRIOLE = 55
        const val INSTRUMENT_OPEN_ACOUSTIC_SNARE_DOTTED_HALF = 56
        const val INSTRUMENT_OPEN_ACOUSTIC_SNARE_DOTTED_QUARTER = 57
        const val INSTRUMENT_OPEN_ACOUSTIC_SNARE_DOTTED_EIGHT = 58

        const val INSTRUMENT_TAMBOURINE = "TAMBOURINE"
        const val INSTRUMENT_OPEN_TAMBOURINE_HALF = 59
        const val INSTRUMENT_OPEN_TAMBOURINE_QUARTER = 60
        const val INSTRUMENT_OPEN_TAMBOURINE_EIGHT = 61
        const val INSTRUMENT_OPEN_TAMBOURINE_SIXTEENTH = 62
        const val INSTRUMENT_OPEN_TAMBOURINE_QUARTER_TRIOLE = 63
        const val INSTRUMENT_OPEN_TAMBOURINE_EIGHT_TRIOLE = 64
        const val INSTRUMENT_OPEN_TAMBOURINE_DOTTED_HALF = 65
        const val INSTRUMENT_OPEN_TAMBOURINE_DOTTED_QUARTER = 66
        const val INSTRUMENT_OPEN_TAMBOURINE_DOTTED_EIGHT = 67

        /**
         * Hi bongo has ordinal 8, so its block starts at 5 + 9 × 7 = 68. That makes 76 the highest
         * sample id. A new instrument would continue at 77 only if it were added after HI_BONGO in
         * the enum.
         */
        const val INSTRUMENT_HI_BONGO = "HI_BONGO"
        const val INSTRUMENT_OPEN_HI_BONGO_HALF = 68
        const val INSTRUMENT_OPEN_HI_BONGO_QUARTER = 69
        const val INSTRUMENT_OPEN_HI_BONGO_EIGHT = 70
        const val INSTRUMENT_OPEN_HI_BONGO_SIXTEENTH = 71
        const val INSTRUMENT_OPEN_HI_BONGO_QUARTER_TRIOLE = 72
        const val INSTRUMENT_OPEN_HI_BONGO_EIGHT_TRIOLE = 73
        const val INSTRUMENT_OPEN_HI_BONGO_DOTTED_HALF = 74
        const val INSTRUMENT_OPEN_HI_BONGO_DOTTED_QUARTER = 75
        const val INSTRUMENT_OPEN_HI_BONGO_DOTTED_EIGHT = 76


        /**
         * READING
         */

        //scale reading
        const val ATTR_STAFF_TYPE_GRAND_STAFF_1_MEASURE = "javascript:createScore(1,\"doubleBig\");"
        /**
         * These strings are javascript: URLs that call a createScore function inside the page. The
         * first argument is the measure count and the second is a quoted layout name. The inner
         * quotes are escaped, so the page must provide a function with exactly this name and
         * signature.
         */
        const val ATTR_STAFF_TYPE_SINGLE_STAFF_1_MEASURE = "javascript:createScore(1,\"singleTreble\");"
        const val ATTR_STAFF_TYPE_GRAND_STAFF_BIG_1_MEASURE = "javascript:createScore(1,\"doubleBigScale\");"
        const val ATTR_STAFF_TYPE_GRAND_STAFF_2_MEASURE_HARMONIES = "javascript:createScore(2,\"double\");"
        const val ATTR_STAFF_TYPE_SINGLE_STAFF_2_MEASURE = "javascript:createScore(2,\"single\");"


        //intervals reading
        const val ATTR_STAFF_TYPE_GRAND_STAFF_2_MEASURES = "javascript:createStaves_IntervalsDouble()"

        //CLEF
        const val CLEF_TREBLE = "treble"
        /**
         * Clef names are lower-case strings and some contain a hyphen, such as "baritone-f". They
         * must be spelled exactly as the score-drawing code expects.
         */
        const val CLEF_BASS = "bass"
        const val CLEF_ALTO = "alto"
        const val CLEF_FRENCH = "french"
        const val CLEF_TENOR = "tenor"
        const val CLEF_BARITONE_F = "baritone-f"
        const val CLEF_BARITONE_C = "baritone-c"
        const val CLEF_SUBBASS = "subbass"
        const val CLEF_MEZZO = "mezzo-soprano"
        const val CLEF_SOPRANO = "soprano"

        //colors
        var ATTR_COLOR_GREEN: Int = Color.parseColor("#006400")
        /**
         * These are Android ARGB color ints. The green value comes from Color.parseColor, which
         * runs during companion initialization, so a malformed hex string there would make that
         * initialization fail. The fields are vars, so they can be reassigned.
         */
        var ATTR_COLOR_RED: Int = Color.RED
        var ATTR_COLOR_BLACK: Int = Color.BLACK
        var ATTR_COLOR_BLUE: Int = Color.BLUE

        /**
         * These are CSS color names given to the VexFlow score rendering. They are separate from
         * the ATTR_COLOR_* ints above, which are used for Android views.
         */
        var VEXFLOW_COLOR_GREEN: String = "green"
        var VEXFLOW_COLOR_RED: String = "red"
        var VEXFLOW_COLOR_BLUE: String = "blue"

    }

}
