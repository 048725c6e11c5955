// A small stand-in for the Android port of Gervill's SF2Soundbank (the library is not served):
// the JDK reads the SoundFont 2 file.
package cn.sherlock.com.sun.media.sound

import java.io.BufferedInputStream
import java.io.InputStream
import javax.sound.midi.MidiSystem
import javax.sound.midi.Soundbank

class SF2Soundbank(stream: InputStream) : Soundbank by MidiSystem.getSoundbank(BufferedInputStream(stream))
