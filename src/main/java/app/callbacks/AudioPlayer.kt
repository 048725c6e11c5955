/*
 * Audio playback contract for chords, single notes by ID or raw ID, a first note and a
 * correct-answer sound, plus note ID setup per save location, melodic delay in milliseconds,
 * locking, a playing flag and teardown.
 */
package app.callbacks

import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.NotesIdsSaveLocation

interface AudioPlayer {

    //API
    fun play(notesSaveLocation: NotesIdsSaveLocation, chordType: ChordType)
    fun playCorrect()
    fun playFirstNote(notesSaveLocation: NotesIdsSaveLocation)
    fun playCustomChord(ids: IntArray?)
    fun playSingleNote(id: Int)
    fun playSingleNoteFromRawId(id: Int)
    fun setVariablesByID(newIDs: IntArray,  notesSaveLocation: NotesIdsSaveLocation)
    fun setMelodicDelay(milliseconds: Int)
    fun lockAudioPlayer()
    fun unlockAudioPlayer()
    val isPlaying: Boolean
    fun destroy()

}
