// A small stand-in for the javax.sound.midi port for Android (the library is not served): the
// registry of synthesizers that players take theirs from.
package jp.kshoji.javax.sound.midi

import cn.sherlock.com.sun.media.sound.SoftSynthesizer
import javax.sound.midi.MidiUnavailableException

object MidiSystem {
    private val synthesizers = LinkedHashSet<SoftSynthesizer>()

    fun addSynthesizer(synthesizer: SoftSynthesizer) {
        synthesizers.add(synthesizer)
    }

    /** The first synthesizer added. */
    fun getSynthesizer(): SoftSynthesizer = synthesizers.firstOrNull() ?: throw MidiUnavailableException("No synthesizer")
}
