// A small stand-in for JFugue's Player (the library is not served). It reads the tokens Rhythm and
// Pattern write (T tempo, V voice, L layer, [DRUM]duration, R rest; durations h q i s, dotted ".",
// triplet "*") and sends the notes, in time, to the synthesizer installed in MidiSystem.
package org.jfugue.player

import jp.kshoji.javax.sound.midi.MidiSystem
import org.jfugue.pattern.Pattern
import java.util.concurrent.TimeUnit
import javax.sound.midi.ShortMessage

class Player {

    /** Returns when the last note has ended. */
    fun play(pattern: Pattern) {
        var tempo = 120
        var voice = 0
        var layer = ""
        val layerTimes = HashMap<String, Double>()
        // Times are in whole notes.
        val events = ArrayList<Pair<Double, ShortMessage>>()
        for (token in pattern.toString().split(' ').filter { it.isNotEmpty() }) {
            when (token[0]) {
                'T' -> tempo = token.substring(1).toInt()
                'V' -> voice = token.substring(1).toInt()
                'L' -> layer = token
                else -> {
                    val start = layerTimes["$voice$layer"] ?: 0.0
                    val end = start + duration(token.substringAfter(']', token.substring(1)))
                    layerTimes["$voice$layer"] = end
                    if (token[0] == '[') {
                        val key = DRUMS.getValue(token.substring(1, token.indexOf(']')))
                        events.add(start to ShortMessage(ShortMessage.NOTE_ON, voice, key, 64))
                        events.add(end to ShortMessage(ShortMessage.NOTE_OFF, voice, key, 0))
                    }
                }
            }
        }
        val receiver = MidiSystem.getSynthesizer().receiver
        val startTime = System.nanoTime()
        // At equal times a note ends before the next one starts.
        for ((time, message) in events.sortedWith(compareBy({ it.first }, { it.second.command == ShortMessage.NOTE_ON }))) {
            TimeUnit.NANOSECONDS.sleep(startTime + (time * 240e9 / tempo).toLong() - System.nanoTime())
            receiver.send(message, -1)
        }
    }

    private fun duration(code: String): Double {
        var length = 1.0 / (1 shl "whqis".indexOf(code[0]))
        if (code.endsWith('.')) length *= 1.5
        if (code.endsWith('*')) length *= 2.0 / 3
        return length
    }

    companion object {
        /** General MIDI percussion keys. */
        private val DRUMS = mapOf(
            "HI_TOM" to 50, "SIDE_STICK" to 37, "OPEN_TRIANGLE" to 81, "BASS_DRUM" to 36,
            "PEDAL_HI_HAT" to 44, "ACOUSTIC_SNARE" to 38, "TAMBOURINE" to 54, "HI_BONGO" to 60
        )
    }
}
