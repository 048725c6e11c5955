/*
 * Holds the settings of one ear-training exercise as mutable fields with defaults, and lets
 * callers change them through three setConfigurationValue overloads and
 * setMetronomeInstrumentValue. The enum overload dispatches on a constant that is a
 * ConfigurationSelection. The Boolean and Int overloads dispatch on a string key. Every setter
 * ends by logging the whole object through toString. The only state it writes outside itself is
 * Global.currentInstrument, when an instrument is chosen. Default note and tonality names come
 * from Global.resources while the object is being built, so those resources must be available
 * before an instance is created.
 */
package chords

import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.AppConstants.Companion.ButtonType
import com.fenreria.francisco.eargym.AppConstants.Companion.ConfigurationSelection
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction
import com.fenreria.francisco.eargym.AppConstants.Companion.Instrument
import com.fenreria.francisco.eargym.AppConstants.Companion.RhythmInstrument
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.utils.AppLog

class Configuration2 {
    var lowestOctave = 3
    var highestOctave = 5
    /**
     * On a Kotlin property this marks the backing field transient, so Java serialization and any
     * serializer that honours the modifier skip it. It starts empty and nothing in this class
     * assigns it.
     */
    @Transient
    var vexFlowRoots: ArrayList<String> = ArrayList()
    /**
     * Defaults to the seven natural note names, C through B, read as localized strings when the
     * instance is built, so the stored text follows the device language.
     */
    var roots: ArrayList<String> = arrayListOf(Global.resources.getString(R.string.note_C), Global.resources.getString(R.string.note_D), Global.resources.getString(R.string.note_E), Global.resources.getString(R.string.note_F), Global.resources.getString(R.string.note_G), Global.resources.getString(R.string.note_A), Global.resources.getString(R.string.note_B))
    var type: ChordType = ChordType.MELODIC
    var direction: Direction = Direction.ASCENDING

    /**
     * Null is a valid state here, and toString prints it as null rather than as an empty list.
     */
    var customAnswerListData: ArrayList<String>? = null

    var buttonType: ButtonType = ButtonType.DEFAULT
    var shouldShowTutorial = false
    var shouldAutoPlayNext = false
    var shouldAlternateTypeOnRepeat = false
    var instrument = Instrument.PIANO
    var shouldPlaySoundOnCorrect = true
    var shouldShowStave = true
    var tempo = 550
    var maxTries = 1

    var shouldShowNoteSung = true
    /**
     * Starts as null; no setter in this class fills it in.
     */
    var possibleInversions: ArrayList<Int>? = null


    var shouldUseNameAbbreviations = false
    var chordProgressionCount = 4
    /**
     * Defaults to two localized tonality names, read from resources the same way as roots.
     */
    var tonalities: ArrayList<String> = arrayListOf(Global.resources.getString(R.string.tonalityC), Global.resources.getString(R.string.tonalityAm))

    var chordsProgressionChordCount = 4
    var rhythmTempo = 100
    var rhythmInstrument = RhythmInstrument.INSTRUMENT_SIDE_STICK
    var metronomeRhythmInstrument = RhythmInstrument.INSTRUMENT_NONE
    var measureCount = 2
    /**
     * Kept as plain text, and none of the setters here change it.
     */
    var timeSignature = "4/4"

    // The selection is itself the enum constant of the setting it changes
    fun setConfigurationValue(selection: ConfigurationSelection) {
        // Each branch compares the subject against one constant from ChordType, Direction,
        // ButtonType, Instrument or RhythmInstrument, and writes only the field that belongs to
        // that enum. For example, passing Direction.DESCENDING sets direction and leaves type,
        // buttonType and the other fields as they were. A selection that matches no branch changes
        // nothing.
        when (selection) {
            ChordType.MELODIC -> { type = ChordType.MELODIC}
            ChordType.HARMONIC -> { type = ChordType.HARMONIC}
            ChordType.MELODIC_AND_HARMONIC -> { type = ChordType.MELODIC_AND_HARMONIC}

            Direction.ASCENDING -> { direction = Direction.ASCENDING}
            Direction.DESCENDING -> { direction = Direction.DESCENDING}
            Direction.ASCENDING_AND_DESCENDING -> { direction = Direction.ASCENDING_AND_DESCENDING}
            Direction.ASCENDING_OR_DESCENDING -> { direction = Direction.ASCENDING_OR_DESCENDING}

            ButtonType.DEFAULT -> { buttonType = ButtonType.DEFAULT}
            ButtonType.BUBBLE -> { buttonType = ButtonType.BUBBLE }

            // Only the instrument branches also write Global.currentInstrument, so code that reads
            // the global sees the new choice. The other branches touch only this object.
            Instrument.PIANO -> { instrument = Instrument.PIANO; Global.currentInstrument = instrument }
            Instrument.GUITAR -> { instrument = Instrument.GUITAR; Global.currentInstrument = instrument }

            // RhythmInstrument.INSTRUMENT_NONE has no branch in this method, so passing it leaves
            // rhythmInstrument unchanged; only setMetronomeInstrumentValue accepts it.
            RhythmInstrument.INSTRUMENT_HI_TOM -> { rhythmInstrument = RhythmInstrument.INSTRUMENT_HI_TOM }
            RhythmInstrument.INSTRUMENT_SIDE_STICK -> { rhythmInstrument = RhythmInstrument.INSTRUMENT_SIDE_STICK }
            RhythmInstrument.INSTRUMENT_OPEN_TRIANGLE -> { rhythmInstrument = RhythmInstrument.INSTRUMENT_OPEN_TRIANGLE }
            RhythmInstrument.INSTRUMENT_BASS_DRUM -> { rhythmInstrument = RhythmInstrument.INSTRUMENT_BASS_DRUM }
            RhythmInstrument.INSTRUMENT_PEDAL_HI_HAT -> { rhythmInstrument = RhythmInstrument.INSTRUMENT_PEDAL_HI_HAT }
            RhythmInstrument.INSTRUMENT_ACOUSTIC_SNARE -> { rhythmInstrument = RhythmInstrument.INSTRUMENT_ACOUSTIC_SNARE }
            RhythmInstrument.INSTRUMENT_TAMBOURINE -> { rhythmInstrument = RhythmInstrument.INSTRUMENT_TAMBOURINE }
            RhythmInstrument.INSTRUMENT_HI_BONGO -> { rhythmInstrument = RhythmInstrument.INSTRUMENT_HI_BONGO }
        }
        // Runs after every call, including calls that matched no branch, so the log always shows
        // the full state that results.
        AppLog.debug(this.toString())
    }

    /**
     * Keys are matched as exact, case-sensitive strings. A key that is not listed changes nothing
     * and raises no error, though the object is still logged.
     */
    fun setConfigurationValue(newValue: Boolean, configurationOption: String) {
        when (configurationOption) {
            "configuration_alternate_type" -> { shouldAlternateTypeOnRepeat = newValue }
            "configuration_tutorial" -> { shouldShowTutorial = newValue }
            "configuration_show_note_sung" -> { shouldShowNoteSung = newValue }
            "configuration_sound_on_correct" -> { shouldPlaySoundOnCorrect = newValue }
            "configuration_abbreviations" -> { shouldUseNameAbbreviations = newValue }
            "configuration_show_stave" -> { shouldShowStave = newValue }
            "configuration_auto_play_next" -> { shouldAutoPlayNext = newValue }
        }
        AppLog.debug(this.toString())
    }

    /**
     * Values are stored exactly as given, with no range check, so zero or negative numbers reach
     * tempo, maxTries, rhythmTempo or measureCount unchanged.
     */
    fun setConfigurationValue(newValue: Int, configurationOption: String) {
        when (configurationOption) {
            "configuration_rhythm_tempo" -> { rhythmTempo = newValue }
            "configuration_max_tries" -> { maxTries = newValue }
            "configuration_tempo" -> { tempo = newValue }
            "configuration_measure_count" -> { measureCount = newValue }
        }
        AppLog.debug(this.toString())
    }

    /**
     * Uses the same constants as the rhythm branches of the enum overload, but writes
     * metronomeRhythmInstrument instead. It also accepts INSTRUMENT_NONE, which is this field's
     * default.
     */
    fun setMetronomeInstrumentValue(selection: ConfigurationSelection) {
        when (selection) {
            RhythmInstrument.INSTRUMENT_HI_TOM -> { metronomeRhythmInstrument = RhythmInstrument.INSTRUMENT_HI_TOM }
            RhythmInstrument.INSTRUMENT_SIDE_STICK -> { metronomeRhythmInstrument = RhythmInstrument.INSTRUMENT_SIDE_STICK }
            RhythmInstrument.INSTRUMENT_OPEN_TRIANGLE -> { metronomeRhythmInstrument = RhythmInstrument.INSTRUMENT_OPEN_TRIANGLE }
            RhythmInstrument.INSTRUMENT_BASS_DRUM -> { metronomeRhythmInstrument = RhythmInstrument.INSTRUMENT_BASS_DRUM }
            RhythmInstrument.INSTRUMENT_PEDAL_HI_HAT -> { metronomeRhythmInstrument = RhythmInstrument.INSTRUMENT_PEDAL_HI_HAT }
            RhythmInstrument.INSTRUMENT_ACOUSTIC_SNARE -> { metronomeRhythmInstrument = RhythmInstrument.INSTRUMENT_ACOUSTIC_SNARE }
            RhythmInstrument.INSTRUMENT_TAMBOURINE -> { metronomeRhythmInstrument = RhythmInstrument.INSTRUMENT_TAMBOURINE }
            RhythmInstrument.INSTRUMENT_HI_BONGO -> { metronomeRhythmInstrument = RhythmInstrument.INSTRUMENT_HI_BONGO }
            RhythmInstrument.INSTRUMENT_NONE -> { metronomeRhythmInstrument = RhythmInstrument.INSTRUMENT_NONE }
        }
        AppLog.debug(this.toString())
    }

    /**
     * Builds one "label: <value>" line per field, with lists printed in the usual bracketed
     * ArrayList form. For example, the default lowestOctave of 3 gives "Lowest Octave: <3>". The
     * transient vexFlowRoots is included, and the lines do not follow the order in which the
     * fields are declared.
     */
    override fun toString(): String {
        var string = "Configuration: \n"
        string += "Lowest Octave: <" + lowestOctave + ">\n"
        string += "Highest Octave: <" + highestOctave + ">\n"
        string += "Roots: <" + roots + ">\n"
        string += "VexFlow Roots: <" + vexFlowRoots + ">\n"
        string += "Type: <" + type + ">\n"
        string += "Direction: <" + direction + ">\n"

        string += "Button type: <" + buttonType + ">\n"
        string += "shouldShowTutorial: <" + shouldShowTutorial + ">\n"
        string += "shouldPlaySoundOnCorrect: <" + shouldPlaySoundOnCorrect + ">\n"
        string += "shouldAutoPlayNext: <" + shouldAutoPlayNext + ">\n"
        string += "shouldAlternateTypeOnRepeat: <" + shouldAlternateTypeOnRepeat + ">\n"
        string += "shouldUseNameAbbreviations: <" + shouldUseNameAbbreviations + ">\n"
        string += "shouldShowStave: <" + shouldShowStave + ">\n"
        string += "Tempo: <" + tempo + ">\n"
        string += "Max. tries: <" + maxTries + ">\n"

        string += "shouldShowNoteSung: <" + shouldShowNoteSung + ">\n"

        string += "possibleInversions: <" + possibleInversions + ">\n"
        string += "customAnswerListData: <" + customAnswerListData + ">\n"
        string += "tonalities: <" + tonalities + ">\n"
        string += "chordProgressionCount: <" + chordProgressionCount + ">\n"

        string += "chordsProgressionChordCount: <" + chordsProgressionChordCount + ">\n"
        string += "rhythmTempo: <" + rhythmTempo + ">\n"
        string += "measureCount: <" + measureCount + ">\n"
        string += "timeSignature: <" + timeSignature + ">\n"
        string += "instrument: <" + instrument + ">\n"
        string += "rhythmInstrument: <" + rhythmInstrument + ">\n"
        string += "metronomeRhythmInstrument: <" + metronomeRhythmInstrument + ">\n"

        return string
    }
}
