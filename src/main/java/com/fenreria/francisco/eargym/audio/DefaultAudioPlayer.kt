/*
 * Plays note clips through AudioTrack and a feedback sample through SoundPool. setVariablesByID
 * stores a note-id array and empty track slots for the primary or backup set. play and
 * playFirstNote then turn each id into a NoteTrack, which loads the raw clip into a static track.
 * Notes are either started one after another on a handler schedule or released together through a
 * CyclicBarrier. Cancellable steps are posted with the track array as their token, so a new play
 * of the same set removes the earlier one's pending stops and releases. lockAudioPlayer changes
 * only what isPlaying reports.
 */
package com.fenreria.francisco.eargym.audio

import android.annotation.TargetApi
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.SoundPool
import android.os.Build
import android.os.Handler
import android.util.SparseArray
import androidx.core.os.HandlerCompat
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.NotesIdsSaveLocation
import com.fenreria.francisco.eargym.utils.AppLog
import app.callbacks.AudioPlayer
import app.exercise.MusicTheoryData
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.BrokenBarrierException
import java.util.concurrent.CyclicBarrier

class DefaultAudioPlayer internal constructor(context: Context) : AudioPlayer {
    /**
     * Created in init before the correct sample is loaded into it; destroy releases it.
     */
    private lateinit var sounds: SoundPool

    /**
     * One note clip held in a static AudioTrack, built on construction and rebuilt by changeNote
     * from another raw resource.
     */
    internal inner class NoteTrack constructor(noteId: Int) {
        /**
         * Null until prepare builds it; each later prepare releases and replaces it.
         */
        private var at: AudioTrack? = null
        private var audioin: InputStream? = null
        private var buffer: ByteArray? = null
        private var fileLength = 0
        private val sampleRate = 44100
        /**
         * Tells play whether this track has already started and so must be rewound first.
         */
        private var first = true

        /**
         * Loads the clip right away, so constructing a NoteTrack reads the resource and builds its
         * AudioTrack on the calling thread.
         */
        init {
            prepareAudio(noteId)
        }

        private fun prepareAudio(noteId: Int) {
            try {
                val `is` = Global.resources.openRawResource(noteId)
                // available() is taken as the whole clip length; the buffer, the track size and
                // the write all use it.
                fileLength = `is`.available()
                audioin = `is`
                // prepare reads from audioin, so audioin has to be set before the call.
                prepare()
                `is`.close()
            } catch (e: Exception) {
                // Load errors are only logged; the track keeps whatever it held before.
                e.printStackTrace()
            }

        }

        /**
         * Reuses this object for another clip. prepare releases the old AudioTrack and builds a
         * new one, which also revives a track that dispose released.
         */
        internal fun changeNote(noteId: Int) {
            prepareAudio(noteId)
        }

        /**
         * After release the track's state is no longer initialized, so play on a disposed track
         * does nothing until changeNote rebuilds it.
         */
        internal fun dispose() {
            stop()
            at?.release()
            buffer = null
        }

        /**
         * False when no track exists, as when loading failed before any track was built.
         */
        fun isPlaying(): Boolean {
            if (at != null) {
                if (at!!.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    return true
                }
            }
            return false
        }

        /**
         * Does nothing when there is no track or it is not initialized, for example after dispose.
         */
        fun play() {
            if (at != null) {
                if (at!!.getState() == AudioTrack.STATE_INITIALIZED) {
                    // A static track that has played is left at its end. Stopping and reloading
                    // the static data rewinds it so the same note can sound again.
                    if (!first) {
                        at!!.stop()
                        at!!.reloadStaticData()
                    }
                    first = false
                    at!!.play()
                }
            }


        }

        internal fun prepare() {
            // Static mode keeps the whole clip in one buffer sized to the file. At 44100 Hz,
            // stereo, 16-bit, a frame is 4 bytes, so one second takes 176400 bytes.
            buffer = ByteArray(fileLength)

            try {
                audioin!!.read(buffer!!)
                audioin!!.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            AppLog.debug("Creating audio track")
            // A track rebuilt by changeNote releases the one it held, played out or not.
            at?.release()
            var builder:AudioTrack.Builder
            var audioAttributes:AudioAttributes
            var audioFormat:AudioFormat
            // API 26+ applies a performance mode through AudioTrackHelper, 24-25 request low
            // latency with a flag, and 23 uses the builder plainly. Older versions fall back to
            // the stream-type constructor, which predates AudioTrack.Builder.
            if (Build.VERSION.SDK_INT >= 26) {
                audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
                audioFormat = AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(sampleRate)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build()
                // The performance mode is set through AudioTrackHelper, which returns the same
                // builder before build is called.
                at = AudioTrackHelper.applyPerformanceMode(AudioTrack.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .setAudioFormat(audioFormat)
                    .setBufferSizeInBytes(fileLength) , AudioTrack.PERFORMANCE_MODE_LOW_LATENCY).build()
            } else {
                if (Build.VERSION.SDK_INT >= 24) {
                    audioAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setFlags(AudioAttributes.FLAG_LOW_LATENCY).build()
                    audioFormat = AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(sampleRate)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build()
                    builder = AudioTrack.Builder()
                        .setAudioAttributes(audioAttributes)
                        .setTransferMode(AudioTrack.MODE_STATIC)
                        .setAudioFormat(audioFormat)
                        .setBufferSizeInBytes(fileLength)
                    at = builder.build()
                } else if (Build.VERSION.SDK_INT >= 23) {
                    audioAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
                    audioFormat = AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(sampleRate)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build()
                    builder = AudioTrack.Builder()
                        .setAudioAttributes(audioAttributes)
                        .setTransferMode(AudioTrack.MODE_STATIC)
                        .setAudioFormat(audioFormat)
                        .setBufferSizeInBytes(fileLength)
                    at = builder.build()
                } else {
                    // The legacy constructor takes the stream type plus the same rate, channel
                    // mask, encoding and size.
                    at = AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        sampleRate,
                        AudioFormat.CHANNEL_OUT_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        fileLength,
                        AudioTrack.MODE_STATIC
                    )
                }
            }
            // Static mode needs the whole clip written before play, and the write length matches
            // the buffer size given to the builder.
            at!!.write(buffer!!, 0, fileLength)
            at!!.flush()
        }

        fun stop() {
            if (at != null) {
                if (at!!.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    // Pauses rather than stops; play() stops and reloads the data itself before
                    // the next start.
                    at!!.pause()
                }
            }
        }
    }

    /**
     * Called only when the API level is 21 or higher, which matches the annotation.
     */
    @TargetApi(21)
    private fun createNewSoundPool() {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
        // Builder defaults apply here, so this pool plays one stream at a time.
        sounds = SoundPool.Builder()
            .setAudioAttributes(audioAttributes).build()
        sounds.play(soundId, 0f, 0f, 0, 1, 1f)
    }

    private fun createOldSoundPool() {
        // The legacy pool allows up to five streams at once.
        sounds = SoundPool(5, AudioManager.STREAM_MUSIC, 0)
    }

    /**
     * The builder API exists from API 21; older versions use the legacy constructor.
     */
    private fun createSoundPool() {
        if (Build.VERSION.SDK_INT >= 21) {
            createNewSoundPool()
        } else {
            createOldSoundPool()
        }
    }

    /**
     * Id of the correct sample inside sounds, assigned in init.
     */
    private var soundId: Int = 0
    override fun destroy() {
        // Both track sets are disposed and emptied before the pool is released; the pool cannot be
        // used afterwards.
        for (i in mainTracks.indices) {
            if (mainTracks[i] != null) {
                mainTracks[i]?.dispose()
                mainTracks[i] = null
            }
        }
        for (i in backupTracks.indices) {
            if (backupTracks[i] != null) {
                backupTracks[i]?.dispose()
                backupTracks[i] = null
            }
        }
        sounds.release()
    }

    /**
     * True as soon as any track in either set is playing.
     */
    override val isPlaying: Boolean
        get() {
            // While locked, the player reports not playing whatever its tracks are doing.
            if (isLocked) {
                return false
            }

            for (mainTrack in mainTracks) {
                if (mainTrack != null && mainTrack.isPlaying()) {
                    return true
                }
            }

            for (backupTrack in backupTracks) {
                if (backupTrack != null && backupTrack.isPlaying()) {
                    return true
                }
            }
            return false
        }

    /**
     * Only sets the flag. Of the methods here, only isPlaying reads it, so playback goes on.
     */
    override fun lockAudioPlayer() {
        isLocked = true
    }

    /**
     * Reads the id set for the given location, so setVariablesByID must have stored that set
     * first. Its ids are lateinit, and reading an unset one throws.
     */
    override fun play(
        array: NotesIdsSaveLocation,
        type: ChordType
    ) {
        val tracks: Array<NoteTrack?>
        val noteIds: IntArray

        // Any location other than PRIMARY plays the backup set.
        if (array == NotesIdsSaveLocation.PRIMARY) {
            tracks = mainTracks
            noteIds = mainNotes
        } else {
            tracks = backupTracks
            noteIds = backupNotes
        }

        AppLog.debug("will play <" + noteIds.contentToString() + ">")
        // A replay drops what an earlier play of these tracks still has scheduled, its release too.
        handler.removeCallbacksAndMessages(tracks)

        // Scoped to this call, so sharing happens only among repeated ids within one play.
        // Example: ids [40, 44, 40] load two clips, and slots 0 and 2 hold the same NoteTrack.
        val noteCache = SparseArray<NoteTrack>()
        // A failure stops loading the rest; later slots keep their earlier track or stay null.
        try {
            for (i in tracks.indices) {
                // Notes with the same id share one NoteTrack, so a repeated id is loaded only
                // once, and replaying it restarts that shared track.
                if (noteCache.get(noteIds[i]) != null) {
                    tracks[i] = noteCache.get(noteIds[i])
                } else {
                    val rawId = MusicTheoryData.notes[noteIds[i]]!!.rawId
                    if (tracks[i] == null) {
                        // A slot emptied by setVariablesByID gets a new track; a filled slot
                        // reloads its clip in place.
                        tracks[i] = NoteTrack(rawId)
                    } else {
                        tracks[i]!!.changeNote(rawId)
                    }
                    // Maps the id to this slot's object, so later duplicates in the call reuse it.
                    noteCache.put(noteIds[i], tracks[i])
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // MELODIC sounds the notes one at a time; every other type sounds them together.
        when (type) {
            ChordType.MELODIC -> {
                // The thread starts the first note and only posts the rest. The posted steps run
                // later on the handler's looper, not on this thread.
                val chordThread = Thread {
                    tracks[0]?.play()
                    // Starts at one delay step, since the first note was already started directly.
                    var delayIncrement = delayMelodic
                    for (j in 1 until tracks.size) {
                        // Note j starts j * delayMelodic ms after the first and stops note j-1.
                        // With 3 notes and 500 ms they start at 0, 500 and 1000 ms and are
                        // released at 2600 ms.
                        HandlerCompat.postDelayed(handler, {
                            // The null checks cover slots that a load failure left empty.
                            if (tracks[j - 1] != null) {
                                tracks[j - 1]!!.stop()
                            }
                            if (tracks[j] != null) {
                                tracks[j]!!.play()
                            }

                            // The release is posted from the last note's step, so the whole set is
                            // freed (n - 1) times delayMelodic plus 1600 ms after the first note.
                            if (j == tracks.size - 1) {
                                HandlerCompat.postDelayed(handler, {
                                    for (i in tracks) {
                                        i?.dispose()
                                    }
                                }, tracks, (1600).toLong())
                            }
                        }, tracks, delayIncrement.toLong())
                        delayIncrement += delayMelodic
                    }
                    // With a single note the loop posts nothing, so its release is scheduled here
                    // instead.
                    if (tracks.size == 1) {
                        HandlerCompat.postDelayed(handler, {
                            if (tracks[0] != null) {
                                tracks[0]!!.dispose()
                            }
                        }, tracks, (1600).toLong())
                    }
                }
                chordThread.priority = Thread.MAX_PRIORITY
                chordThread.start()
            }
            else -> {
                sounds.play(soundId, 0f, 0f, 0, 1, 1f)
                val chordThread = Thread {
                    // This start step is posted without a token, so a later play of the set cannot
                    // cancel it once posted.
                    handler.postDelayed({
                        // One party per track thread plus this callback. No track starts until all
                        // have arrived, so the notes begin together. This await blocks the
                        // handler's thread until then.
                        val current = CyclicBarrier(tracks.size + 1)
                        for (t in tracks) {
                            // A null slot still gets a thread, which waits at the barrier and
                            // plays nothing, so the party count always matches.
                            val th = ChordTrackThread(current, t)
                            th.start()
                        }
                        try {
                            current.await()
                        } catch (ex: InterruptedException) {
                            ex.printStackTrace()
                        } catch (ex: BrokenBarrierException) {
                            ex.printStackTrace()
                        }
                    }, (50).toLong())
                }
                chordThread.priority = Thread.MAX_PRIORITY
                chordThread.start()
                // join returns once the post is made, not after playback. Release is scheduled for
                // 1650 ms: the 50 ms start delay plus 1600 ms for the notes to ring.
                chordThread.join()

                // Carries the tracks token, so the next play or playFirstNote of the same track
                // array removes this pending release.
                HandlerCompat.postDelayed(handler,
                    {
                        for (i in tracks) {
                            i?.dispose()
                        }
                    }, tracks, (1600 + 50).toLong()
                )
            }
        }

    }

    override fun playCorrect() {
        // Full volume on both channels, played once at normal rate.
        sounds.play(soundId, 1f, 1f, 0, 0, 1f)
    }

    /**
     * Uses tracks of its own, outside the primary and backup sets. Its release is posted without a
     * token, so no replay cancels it.
     */
    override fun playCustomChord(notes: IntArray?) {
        if (notes == null) {
            return
        }
        // One slot per requested note. A load failure breaks out and leaves the later slots null.
        val tracks = arrayOfNulls<NoteTrack>(notes.size)
        for (i in tracks.indices) {
            try {
                if (tracks[i] == null) {
                    val rawId = MusicTheoryData.notes[notes[i]]!!.rawId
                    tracks[i] = NoteTrack(rawId)
                } else {
                    val rawId = MusicTheoryData.notes[notes[i]]!!.rawId
                    tracks[i]!!.changeNote(rawId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                break
            }
        }


        sounds.play(soundId, 0f, 0f, 0, 1, 1f)
        val chordThread = Thread {
            handler.postDelayed({
                // One party per slot's thread plus this callback, so every thread is counted.
                val current = CyclicBarrier(notes.size + 1)
                for (t in tracks) {
                    val th =
                        ChordTrackThread(current, t)
                    th.start()
                }
                try {
                    current.await()
                } catch (ex: InterruptedException) {
                    ex.printStackTrace()
                } catch (ex: BrokenBarrierException) {
                    ex.printStackTrace()
                }
            }, (50).toLong())
        }
        chordThread.priority = Thread.MAX_PRIORITY
        chordThread.start()
        chordThread.join()

        // Released 1650 ms after the call: the 50 ms start delay plus 1600 ms of sound.
        handler.postDelayed(
            {
                for (i in tracks) {
                    i?.dispose()
                }
            }, (1600 + 50).toLong()
        )
    }

    /**
     * Same set choice and cancellation as play, but only slot 0 is started.
     */
    override fun playFirstNote(array: NotesIdsSaveLocation) {
        val tracks: Array<NoteTrack?>
        val noteIds: IntArray

        if (array == NotesIdsSaveLocation.PRIMARY) {
            tracks = mainTracks
            noteIds = mainNotes
        } else {
            tracks = backupTracks
            noteIds = backupNotes
        }
        // Without this, a pending release from an earlier play of the set could dispose the note
        // about to sound.
        handler.removeCallbacksAndMessages(tracks)
        try {
            for (i in tracks.indices) {
                val rawId = MusicTheoryData.notes[noteIds[i]]!!.rawId
                if (tracks[i] == null) {
                    tracks[i] = NoteTrack(rawId)
                } else {
                    tracks[i]!!.changeNote(rawId)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            for (i in tracks.indices) {
                val rawId = MusicTheoryData.notes[noteIds[i]]!!.rawId
                if (tracks[i] == null) {
                    tracks[i] = NoteTrack(rawId)
                } else {
                    tracks[i]!!.changeNote(rawId)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Only the first note sounds; it is released after 900 ms.
        tracks[0]?.play()

        // Posted with the tracks token, so the next play of this set cancels it.
        HandlerCompat.postDelayed(handler,
            { tracks[0]?.dispose() }, tracks, (1000 - 100).toLong()
        )
    }

    override fun playSingleNote(index: Int) {
        // Each call builds a fresh track and releases it 1600 ms later, so calls can overlap.
        val track = NoteTrack(
            MusicTheoryData.notes[index]!!.rawId
        )
        track.play()
        // Posted without a token, so nothing in this class cancels it.
        handler.postDelayed(
            { track.dispose() }, (1600).toLong()
        )
    }

    /**
     * Like playSingleNote, but takes a raw resource id directly and skips the note table.
     */
    override fun playSingleNoteFromRawId(rawId: Int) {
        val track = NoteTrack(rawId)
        track.play()
        handler.postDelayed(
            { track.dispose() }, (1600).toLong()
        )
    }

    /**
     * Takes effect for melodic plays started after this call.
     */
    override fun setMelodicDelay(delay: Int) {
        this.delayMelodic = delay
    }

    override fun setVariablesByID(
        notesIDs: IntArray,
        array: NotesIdsSaveLocation
    ) {
        // Tracks start null and are built from the stored ids on the next play. A location other
        // than PRIMARY or BACKUP changes neither set.
        val newTracks = arrayOfNulls<NoteTrack>(notesIDs.size)

        if (array == NotesIdsSaveLocation.PRIMARY) {
            mainTracks = newTracks
            // The array is kept by reference, so later changes to the caller's array show up in
            // the next play.
            mainNotes = notesIDs
        } else if (array == NotesIdsSaveLocation.BACKUP) {
            backupNotes = notesIDs
            backupTracks = newTracks
        }

        AppLog.debug("Notes Ids: <" + notesIDs.contentToString() + ">")
    }

    /**
     * Clears the flag set by lockAudioPlayer, so isPlaying reports the tracks' state again.
     */
    override fun unlockAudioPlayer() {
        isLocked = false
    }

    /** Note ids of the primary tracks.  */
    private lateinit var mainNotes: IntArray
    /**
     * Starts empty, so destroy before any setVariablesByID finds nothing to dispose. play and
     * playFirstNote still need the ids to be set.
     */
    private var mainTracks: Array<NoteTrack?> = arrayOf()

    /** Note ids of the backup tracks.  */
    private lateinit var backupNotes: IntArray
    private var backupTracks: Array<NoteTrack?> = arrayOf()
    /**
     * Milliseconds between note starts in melodic playback, read when a melodic play begins.
     */
    var delayMelodic = 500
    /**
     * Handler() binds to the looper of the thread that creates this player, so every delayed step,
     * including the barrier wait, runs there rather than on the worker threads.
     */
    private val handler = Handler()

    /**
     * Read only by isPlaying.
     */
    private var isLocked = false

    init {
        // sounds is lateinit, so the pool must exist before the sample is loaded into it.
        createSoundPool()
        // SoundPool loads in the background, so soundId is returned at once, but the sample
        // becomes playable only when loading finishes.
        soundId = sounds.load(context, R.raw.correct, 1)
    }

    /**
     * Thread that plays its chord track once every thread has reached the shared barrier.
     */
    private class ChordTrackThread(
        private val gate: CyclicBarrier,
        private val selectedTrack: NoteTrack?
    ) : Thread() {

        /**
         * If one party's await is interrupted, the barrier breaks. The other waiting threads then
         * get BrokenBarrierException and play nothing.
         */
        override fun run() {
            try {
                gate.await()
                selectedTrack?.play()
            } catch (ex: InterruptedException) {
                ex.printStackTrace()
            } catch (ex: BrokenBarrierException) {
                ex.printStackTrace()
            }

        }
    }
}
