// A small stand-in for TarsosDSP's Android input stream (not served with TarsosDSP): the bytes come
// from an AudioRecord that the caller has started.
package be.tarsos.dsp.io.android

import android.media.AudioRecord
import be.tarsos.dsp.io.TarsosDSPAudioFormat
import be.tarsos.dsp.io.TarsosDSPAudioInputStream

class AndroidAudioInputStream(
    private val audioRecord: AudioRecord?,
    private val format: TarsosDSPAudioFormat
) : TarsosDSPAudioInputStream {

    /** Blocks until the bytes are recorded; a recorder error ends the stream (-1). */
    override fun read(b: ByteArray, off: Int, len: Int): Int = audioRecord!!.read(b, off, len).coerceAtLeast(-1)

    override fun skip(n: Long): Long = read(ByteArray(n.toInt()), 0, n.toInt()).toLong()

    override fun close() {
        audioRecord!!.stop()
        audioRecord.release()
    }

    override fun getFormat() = format

    /** Unknown: the recording has no end. */
    override fun getFrameLength() = -1L
}
