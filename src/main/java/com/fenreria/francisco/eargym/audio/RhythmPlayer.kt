/*
 * Turns a list of rhythm notes into a JFugue rhythm layer string, optionally adds a metronome
 * layer, and plays the resulting pattern on a background thread. initialize loads a drum sound
 * font into a SoftSynthesizer, registers it with MidiSystem and fills instrumentToRhythmMap with
 * one character per note symbol for each of eight instruments. playSequence maps each note's
 * symbol through the current instrument's entry, adds the metronome and starts playback, and can
 * keep the pattern in currentPattern so that play() can replay it later. tempo, the instrument
 * selections and currentPattern are shared mutable state, read when a sequence is built or a
 * thread runs.
 */
package com.fenreria.francisco.eargym.audio

import android.content.Context
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.utils.AppLog
import cn.sherlock.com.sun.media.sound.SF2Soundbank
import cn.sherlock.com.sun.media.sound.SoftSynthesizer
import app.exercise.MusicTheoryData
import jp.kshoji.javax.sound.midi.MidiSystem
import org.jfugue.pattern.Pattern
import org.jfugue.player.Player
import org.jfugue.rhythm.Rhythm

/**
 * Singleton holding the player state. initialize must run before playSequence, because
 * buildSequence and addMetronome read the lateinit instrumentToRhythmMap.
 */
object RhythmPlayer {

    /**
     * Set only as the last step of initialize, so if anything before it throws (for example,
     * opening the sound font asset), the flag stays false and the next call runs the whole setup
     * again.
     */
    var isInitialized = false
    /**
     * The outer key is an instrument name such as "SIDE_STICK". The inner key is a note's text
     * symbol, and its value is the single character appended to the layer string. Every inner map
     * holds the same thirteen keys: H, Q, E, S, h, q, e, s, t, T, d, j, i.
     */
    lateinit var instrumentToRhythmMap : HashMap<String, HashMap<String, Char>>
    /**
     * Set when a playback thread is started and kept true until its play call returns.
     * playSequence ignores requests while it is set.
     */
    @Volatile
    var isPlayerActive: Boolean = false
    /**
     * buildSequence looks this value up with !!, so it must equal one of the eight keys added in
     * initialize, or building a sequence throws a NullPointerException.
     */
    var currentInstrument: String = AppConstants.Companion.RhythmInstrument.INSTRUMENT_SIDE_STICK.instrumentString
    /**
     * No key "" is ever added to the map, so with this default addMetronome returns without adding
     * a layer until a real instrument key is assigned.
     */
    var currentMetronomeInstrument: String = ""
    /**
     * Applied through setTempo at the moment each playback thread runs.
     */
    var tempo = 100
    /**
     * Replaced only by playSequence with storePattern true, and never cleared here.
     */
    var currentPattern: Pattern? = null


    /**
     * Builds one metronome character per beat for every measure and adds them as a second layer.
     * For example, with measureCount 2 and a time signature of 4 beats, the layer gets 8 copies of
     * the character that the metronome instrument maps to typeOfBeat.
     */
    private fun addMetronome(rhythm: Rhythm) {

        if (instrumentToRhythmMap.get(currentMetronomeInstrument) == null) {
            return
        }

        // If currentTimeSignature has no entry in the map, this is null, and the !! inside the
        // loop throws as soon as measureCount is at least 1.
        val timeSignature = MusicTheoryData.timeSignatureMap[Global.currentTimeSignature]

        var currentMetronomeString = ""

        // The loop variable is unused; the loop only repeats measureCount times. A measureCount of
        // zero or less yields an empty string, which is still passed to rhythm.addLayer.
        for (i in Global.measureCount downTo 1) {
            for (j in 1..timeSignature!!.beats) {
                currentMetronomeString += instrumentToRhythmMap.get(currentMetronomeInstrument)!![timeSignature.typeOfBeat]
            }
        }

        AppLog.debug("Metronome sequence created <$currentMetronomeString>")

        rhythm.addLayer(currentMetronomeString)
    }

    /**
     * Emits one character per note, looked up in the currentInstrument map by the note's
     * textSymbol. For example, the symbols Q, t, h give 1 + 3 + 1 = 5 characters.
     */
    private fun buildSequence(generatedRhythms: ArrayList<MusicTheoryData.RhythmNote>): String {
        AppLog.debug("Sequence created <$generatedRhythms>")

        var s = ""

        for (value in generatedRhythms) {
            // The !! throws if currentInstrument is not a key of instrumentToRhythmMap.
            s += instrumentToRhythmMap.get(currentInstrument)!![value.textSymbol]

            // Special case, triplets
            if (value.textSymbol == "t" || value.textSymbol == "T") {
                // A triplet symbol adds the same character twice more, so each t or T note takes
                // three steps in the layer instead of one.
                s += instrumentToRhythmMap.get(currentInstrument)!![value.textSymbol]
                s += instrumentToRhythmMap.get(currentInstrument)!![value.textSymbol]
            }
        }

        AppLog.debug("Sequence created <$s>")
        return s
    }

    /**
     * Replays the pattern stored by the last playSequence call with storePattern true. It does not
     * check isPlayerActive, so each call starts a new playback thread.
     */
    fun play() {

        if (currentPattern == null) {
            AppLog.debug("null Pattern!")
            return
        }

        // Playback runs on its own thread; isPlayerActive is set before it starts and cleared
        // when the call returns. tempo is read when the thread runs, not when play is called.
        val thread = Thread {
            // currentPattern and tempo are read on the playback thread. A playSequence call that
            // stores a new pattern before this thread runs changes what is played.
            Player().play(currentPattern!!.repeat(1).setTempo(tempo))
            isPlayerActive = false
        }
        isPlayerActive = true
        thread.start()
    }

    /**
     * The flag is set on the calling thread before start, so a playSequence call made right after
     * this one on the same thread already sees the player as active.
     */
    fun play(pattern: Pattern) {
        val thread = Thread {
            Player().play(pattern.repeat(1).setTempo(tempo))
            isPlayerActive = false
        }
        isPlayerActive = true
        thread.start()
    }

    /**
     * Flow: reject the request while a thread is playing, build the note layer from the current
     * instrument, add the metronome layer, optionally keep the pattern, then play it at the
     * current tempo.
     */
    fun playSequence(generatedRhythms: ArrayList<MusicTheoryData.RhythmNote>, storePattern: Boolean) {

        if (isPlayerActive) {
            AppLog.debug("Player is active")
            return
        }

        // Create the sequence
        val s = Rhythm()
                .addLayer(buildSequence(generatedRhythms))

        // Must come before both s.pattern reads, so the stored pattern and the played pattern both
        // include the metronome.
        addMetronome(s)

        // When storePattern is false, currentPattern keeps whatever was stored before, so play()
        // replays the older pattern rather than this one.
        if (storePattern == true) {
            currentPattern = s.pattern
        }

        play(s.pattern)
    }

    /**
     * Performs the synthesizer and map setup once per process. Later calls only reset
     * isPlayerActive.
     */
    fun initialize(context: Context) {
        // Placed before the isInitialized guard, so every call clears the flag, including repeat
        // calls that skip the setup.
        isPlayerActive = false

        if (isInitialized) {
            return
        }

        // Load the drum kit sound font from the assets
        val soundFont = SF2Soundbank(context.assets.open("PNS Drum Kit.SF2"))

        // The synthesizer steps keep this order: open, register the font, set the program, get the
        // receiver, set the volume, then install.
        val synth = SoftSynthesizer()
        // The synthesizer has to be open before the sound font is loaded and before the channel 9
        // program and volume messages are sent.
        synth.open()

        // Register the sound font
        synth.loadAllInstruments(soundFont)

        // Set program 0 on the percussion channel
        synth.channels[9].programChange(0)

        // Get the receiver
        synth.receiver

        // Raise the volume of the percussion channel
        synth.channels[9].controlChange(7, 100)

        // Install the synthesizer
        MidiSystem.addSynthesizer(synth)

        // TODO add more instruments
        instrumentToRhythmMap = HashMap()

        // In every instrument, H, Q, E and S map to the same four characters. The nine other
        // symbols map to a block of consecutive characters that no other instrument uses. HI_TOM
        // uses the block right after those four shared characters.
        instrumentToRhythmMap.put("HI_TOM", HashMap())

        instrumentToRhythmMap.get("HI_TOM")?.put("H", 1.toChar())
        instrumentToRhythmMap.get("HI_TOM")?.put("Q", 2.toChar())
        instrumentToRhythmMap.get("HI_TOM")?.put("E", 3.toChar())
        instrumentToRhythmMap.get("HI_TOM")?.put("S", 4.toChar())
        instrumentToRhythmMap.get("HI_TOM")?.put("h", 5.toChar())
        instrumentToRhythmMap.get("HI_TOM")?.put("q", 6.toChar())
        instrumentToRhythmMap.get("HI_TOM")?.put("e", 7.toChar())
        instrumentToRhythmMap.get("HI_TOM")?.put("s", 8.toChar())
        instrumentToRhythmMap.get("HI_TOM")?.put("t", 9.toChar())
        instrumentToRhythmMap.get("HI_TOM")?.put("T", 10.toChar())
        instrumentToRhythmMap.get("HI_TOM")?.put("d", 11.toChar())
        instrumentToRhythmMap.get("HI_TOM")?.put("j", 12.toChar())
        instrumentToRhythmMap.get("HI_TOM")?.put("i", 13.toChar())

        // From here on, each instrument's nine-symbol block starts one past where the previous
        // instrument's block ended. A new instrument should follow the same pattern to keep its
        // characters distinct.
        instrumentToRhythmMap.put("SIDE_STICK", HashMap())

        instrumentToRhythmMap.get("SIDE_STICK")?.put("H", 1.toChar())
        instrumentToRhythmMap.get("SIDE_STICK")?.put("Q", 2.toChar())
        instrumentToRhythmMap.get("SIDE_STICK")?.put("E", 3.toChar())
        instrumentToRhythmMap.get("SIDE_STICK")?.put("S", 4.toChar())

        instrumentToRhythmMap.get("SIDE_STICK")?.put("h", 14.toChar())
        instrumentToRhythmMap.get("SIDE_STICK")?.put("q", 15.toChar())
        instrumentToRhythmMap.get("SIDE_STICK")?.put("e", 16.toChar())
        instrumentToRhythmMap.get("SIDE_STICK")?.put("s", 17.toChar())
        instrumentToRhythmMap.get("SIDE_STICK")?.put("t", 18.toChar())
        instrumentToRhythmMap.get("SIDE_STICK")?.put("T", 19.toChar())
        instrumentToRhythmMap.get("SIDE_STICK")?.put("d", 20.toChar())
        instrumentToRhythmMap.get("SIDE_STICK")?.put("j", 21.toChar())
        instrumentToRhythmMap.get("SIDE_STICK")?.put("i", 22.toChar())

        instrumentToRhythmMap.put("OPEN_TRIANGLE", HashMap())

        instrumentToRhythmMap.get("OPEN_TRIANGLE")?.put("H", 1.toChar())
        instrumentToRhythmMap.get("OPEN_TRIANGLE")?.put("Q", 2.toChar())
        instrumentToRhythmMap.get("OPEN_TRIANGLE")?.put("E", 3.toChar())
        instrumentToRhythmMap.get("OPEN_TRIANGLE")?.put("S", 4.toChar())

        instrumentToRhythmMap.get("OPEN_TRIANGLE")?.put("h", 23.toChar())
        instrumentToRhythmMap.get("OPEN_TRIANGLE")?.put("q", 24.toChar())
        instrumentToRhythmMap.get("OPEN_TRIANGLE")?.put("e", 25.toChar())
        instrumentToRhythmMap.get("OPEN_TRIANGLE")?.put("s", 26.toChar())
        instrumentToRhythmMap.get("OPEN_TRIANGLE")?.put("t", 27.toChar())
        instrumentToRhythmMap.get("OPEN_TRIANGLE")?.put("T", 28.toChar())
        instrumentToRhythmMap.get("OPEN_TRIANGLE")?.put("d", 29.toChar())
        instrumentToRhythmMap.get("OPEN_TRIANGLE")?.put("j", 30.toChar())
        instrumentToRhythmMap.get("OPEN_TRIANGLE")?.put("i", 31.toChar())

        instrumentToRhythmMap.put("BASS_DRUM", HashMap())

        // BASS_DRUM follows the same layout as the other instruments: the four shared characters
        // first, then its own block of nine.
        instrumentToRhythmMap.get("BASS_DRUM")?.put("H", 1.toChar())
        instrumentToRhythmMap.get("BASS_DRUM")?.put("Q", 2.toChar())
        instrumentToRhythmMap.get("BASS_DRUM")?.put("E", 3.toChar())
        instrumentToRhythmMap.get("BASS_DRUM")?.put("S", 4.toChar())

        instrumentToRhythmMap.get("BASS_DRUM")?.put("h", 32.toChar())
        instrumentToRhythmMap.get("BASS_DRUM")?.put("q", 33.toChar())
        instrumentToRhythmMap.get("BASS_DRUM")?.put("e", 34.toChar())
        instrumentToRhythmMap.get("BASS_DRUM")?.put("s", 35.toChar())
        instrumentToRhythmMap.get("BASS_DRUM")?.put("t", 36.toChar())
        instrumentToRhythmMap.get("BASS_DRUM")?.put("T", 37.toChar())
        instrumentToRhythmMap.get("BASS_DRUM")?.put("d", 38.toChar())
        instrumentToRhythmMap.get("BASS_DRUM")?.put("j", 39.toChar())
        instrumentToRhythmMap.get("BASS_DRUM")?.put("i", 40.toChar())


        instrumentToRhythmMap.put("PEDAL_HI_HAT", HashMap())

        instrumentToRhythmMap.get("PEDAL_HI_HAT")?.put("H", 1.toChar())
        instrumentToRhythmMap.get("PEDAL_HI_HAT")?.put("Q", 2.toChar())
        instrumentToRhythmMap.get("PEDAL_HI_HAT")?.put("E", 3.toChar())
        instrumentToRhythmMap.get("PEDAL_HI_HAT")?.put("S", 4.toChar())

        instrumentToRhythmMap.get("PEDAL_HI_HAT")?.put("h", 41.toChar())
        instrumentToRhythmMap.get("PEDAL_HI_HAT")?.put("q", 42.toChar())
        instrumentToRhythmMap.get("PEDAL_HI_HAT")?.put("e", 43.toChar())
        instrumentToRhythmMap.get("PEDAL_HI_HAT")?.put("s", 44.toChar())
        instrumentToRhythmMap.get("PEDAL_HI_HAT")?.put("t", 45.toChar())
        instrumentToRhythmMap.get("PEDAL_HI_HAT")?.put("T", 46.toChar())
        instrumentToRhythmMap.get("PEDAL_HI_HAT")?.put("d", 47.toChar())
        instrumentToRhythmMap.get("PEDAL_HI_HAT")?.put("j", 48.toChar())
        instrumentToRhythmMap.get("PEDAL_HI_HAT")?.put("i", 49.toChar())

        instrumentToRhythmMap.put("ACOUSTIC_SNARE", HashMap())

        instrumentToRhythmMap.get("ACOUSTIC_SNARE")?.put("H", 1.toChar())
        instrumentToRhythmMap.get("ACOUSTIC_SNARE")?.put("Q", 2.toChar())
        instrumentToRhythmMap.get("ACOUSTIC_SNARE")?.put("E", 3.toChar())
        instrumentToRhythmMap.get("ACOUSTIC_SNARE")?.put("S", 4.toChar())

        instrumentToRhythmMap.get("ACOUSTIC_SNARE")?.put("h", 50.toChar())
        instrumentToRhythmMap.get("ACOUSTIC_SNARE")?.put("q", 51.toChar())
        instrumentToRhythmMap.get("ACOUSTIC_SNARE")?.put("e", 52.toChar())
        instrumentToRhythmMap.get("ACOUSTIC_SNARE")?.put("s", 53.toChar())
        instrumentToRhythmMap.get("ACOUSTIC_SNARE")?.put("t", 54.toChar())
        instrumentToRhythmMap.get("ACOUSTIC_SNARE")?.put("T", 55.toChar())
        instrumentToRhythmMap.get("ACOUSTIC_SNARE")?.put("d", 56.toChar())
        instrumentToRhythmMap.get("ACOUSTIC_SNARE")?.put("j", 57.toChar())
        instrumentToRhythmMap.get("ACOUSTIC_SNARE")?.put("i", 58.toChar())

        instrumentToRhythmMap.put("TAMBOURINE", HashMap())

        instrumentToRhythmMap.get("TAMBOURINE")?.put("H", 1.toChar())
        instrumentToRhythmMap.get("TAMBOURINE")?.put("Q", 2.toChar())
        instrumentToRhythmMap.get("TAMBOURINE")?.put("E", 3.toChar())
        instrumentToRhythmMap.get("TAMBOURINE")?.put("S", 4.toChar())

        instrumentToRhythmMap.get("TAMBOURINE")?.put("h", 59.toChar())
        instrumentToRhythmMap.get("TAMBOURINE")?.put("q", 60.toChar())
        instrumentToRhythmMap.get("TAMBOURINE")?.put("e", 61.toChar())
        instrumentToRhythmMap.get("TAMBOURINE")?.put("s", 62.toChar())
        instrumentToRhythmMap.get("TAMBOURINE")?.put("t", 63.toChar())
        instrumentToRhythmMap.get("TAMBOURINE")?.put("T", 64.toChar())
        instrumentToRhythmMap.get("TAMBOURINE")?.put("d", 65.toChar())
        instrumentToRhythmMap.get("TAMBOURINE")?.put("j", 66.toChar())
        instrumentToRhythmMap.get("TAMBOURINE")?.put("i", 67.toChar())

        // HI_BONGO is the last of the eight instruments, and its block ends the character range
        // used by the map.
        instrumentToRhythmMap.put("HI_BONGO", HashMap())

        instrumentToRhythmMap.get("HI_BONGO")?.put("H", 1.toChar())
        instrumentToRhythmMap.get("HI_BONGO")?.put("Q", 2.toChar())
        instrumentToRhythmMap.get("HI_BONGO")?.put("E", 3.toChar())
        instrumentToRhythmMap.get("HI_BONGO")?.put("S", 4.toChar())

        instrumentToRhythmMap.get("HI_BONGO")?.put("h", 68.toChar())
        instrumentToRhythmMap.get("HI_BONGO")?.put("q", 69.toChar())
        instrumentToRhythmMap.get("HI_BONGO")?.put("e", 70.toChar())
        instrumentToRhythmMap.get("HI_BONGO")?.put("s", 71.toChar())
        instrumentToRhythmMap.get("HI_BONGO")?.put("t", 72.toChar())
        instrumentToRhythmMap.get("HI_BONGO")?.put("T", 73.toChar())
        instrumentToRhythmMap.get("HI_BONGO")?.put("d", 74.toChar())
        instrumentToRhythmMap.get("HI_BONGO")?.put("j", 75.toChar())
        instrumentToRhythmMap.get("HI_BONGO")?.put("i", 76.toChar())

        // Set only after the synthesizer is installed and all eight instrument maps are filled.
        // Later calls therefore return early without reloading the sound font or rebuilding the
        // map.
        isInitialized = true
    }
}
