package app.exercise

import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.NotesIdsSaveLocation
import com.fenreria.francisco.eargym.AppConstants.Companion.SoundPlayerState

/** Request for the sound player together with the notes and options to play. */
data class AudioDataState(
  var soundPlayerStateRequest: SoundPlayerState = SoundPlayerState.STATE_INITIALIZE
) {
  /**
   * Both lateinit properties must be assigned before this state is read; reading either earlier
   * throws UninitializedPropertyAccessException.
   */
  lateinit var type: ChordType
  lateinit var notesIdsSaveLocation: NotesIdsSaveLocation
  var notesIdsArray: IntArray? = null
  var customChord: IntArray? = null
  var playWrongAnswerPossible: Boolean = true
  var customNote: Int = -1
}
