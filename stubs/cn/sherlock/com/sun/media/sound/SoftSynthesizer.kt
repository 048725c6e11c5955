// A small stand-in for the Android port of Gervill's SoftSynthesizer (the library is not served):
// it hands on to the JDK's software synthesizer, Gervill itself.
package cn.sherlock.com.sun.media.sound

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.util.Collections
import java.util.Enumeration
import java.util.concurrent.TimeUnit
import javax.sound.midi.MidiChannel
import javax.sound.midi.MidiMessage
import javax.sound.midi.MidiSystem
import javax.sound.midi.MidiUnavailableException
import javax.sound.midi.Receiver
import javax.sound.midi.ShortMessage
import javax.sound.midi.Soundbank
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.Mixer
import javax.sound.sampled.SourceDataLine
import javax.sound.sampled.spi.MixerProvider

/**
 * Unlike Gervill's SoftSynthesizer, which is itself a Synthesizer, this class implements no MIDI
 * interface and offers only channels, receiver, open and loadAllInstruments, each handed to the
 * JDK's synthesizer.
 */
class SoftSynthesizer {
    private val synthesizer = MidiSystem.getSynthesizer()

    /** Note-on messages that have come in through the receiver. */
    @Volatile
    var noteOnCount = 0
        private set

    val channels: Array<MidiChannel> get() = synthesizer.channels

    val receiver: Receiver by lazy {
        val target = synthesizer.receiver
        object : Receiver {
            override fun send(message: MidiMessage, timeStamp: Long) {
                // Gervill's receiver keeps no such count; here each NOTE_ON message, whatever its
                // velocity, is counted before being passed on unchanged.
                if (message is ShortMessage && message.command == ShortMessage.NOTE_ON) noteOnCount++
                target.send(message, timeStamp)
            }

            override fun close() = target.close()
        }
    }

    /**
     * Opens on the default audio device or, where there is none, on a line of SilentMixerProvider,
     * which the sound system finds through the context class loader.
     */
    fun open() {
        try {
            synthesizer.open()
        } catch (e: MidiUnavailableException) {
            val thread = Thread.currentThread()
            val loader = thread.contextClassLoader
            thread.contextClassLoader = object : ClassLoader(SilentMixerProvider::class.java.classLoader) {
                override fun getResources(name: String): Enumeration<URL> =
                    if (name != "META-INF/services/" + MixerProvider::class.java.name) super.getResources(name)
                    else Collections.enumeration(listOf(URL(null, "silent:", object : URLStreamHandler() {
                        override fun openConnection(u: URL) = object : URLConnection(u) {
                            override fun connect() {}
                            override fun getInputStream() = SilentMixerProvider::class.java.name.byteInputStream()
                        }
                    })))
            }
            try {
                synthesizer.open()
            } finally {
                thread.contextClassLoader = loader
            }
        }
    }

    fun loadAllInstruments(soundbank: Soundbank) = synthesizer.loadAllInstruments(soundbank)

    /**
     * One mixer whose lines take the sound at the pace of a real device and drop it, so the
     * synthesizer renders in time where there is no audio device.
     */
    class SilentMixerProvider : MixerProvider() {
        private val info = object : Mixer.Info("Silent", "", "", "") {}

        override fun getMixerInfo() = arrayOf<Mixer.Info>(info)

        override fun getMixer(info: Mixer.Info?): Mixer = proxy { method, _ ->
            when (method.name) {
                "isLineSupported" -> true
                "getMaxLines" -> -1
                "getLine" -> line()
                else -> null
            }
        }

        private fun line(): SourceDataLine {
            var format: AudioFormat? = null
            var bufferSize = 0
            return proxy { method, args ->
                when (method.name) {
                    "open" -> {
                        format = args[0] as AudioFormat
                        bufferSize = args[1] as Int
                        null
                    }
                    "getFormat" -> format
                    "getBufferSize" -> bufferSize
                    "write" -> {
                        val length = args[2] as Int
                        TimeUnit.NANOSECONDS.sleep((length * 1e9 / (format!!.frameSize * format!!.frameRate)).toLong())
                        length
                    }
                    else -> null
                }
            }
        }

        /** Methods the handler leaves out return false, 0 or null. */
        private inline fun <reified T> proxy(crossinline handler: (Method, Array<Any?>) -> Any?): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java), InvocationHandler { _, method, args ->
                handler(method, args ?: arrayOf()) ?: when (method.returnType) {
                    Boolean::class.javaPrimitiveType -> false
                    Int::class.javaPrimitiveType -> 0
                    Long::class.javaPrimitiveType -> 0L
                    Float::class.javaPrimitiveType -> 0f
                    else -> null
                }
            }) as T
    }
}
