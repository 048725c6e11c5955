/*
 * Holds the staff screen's settings (root, direction, melodic or harmonic type, selection) and
 * turns them into JavaScript calls for a web view staff and into requests for the audio player.
 * Each setter changes one setting and then calls setJsData with the last selection, which rebuilds
 * data and posts one addNotesToStaff call through methodJSCallData. init must run first: it stores
 * the activity id, posts the staff type and reset calls, creates the AudioDataState that playData
 * fills, and loads the default direction and type.
 */
package com.fenreria.francisco.eargym.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import chords.HarmonyChord
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.model.apis.ChordRootResolver
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import app.exercise.ActivityCatalog
import app.exercise.ActivityConfig
import app.exercise.AudioDataState
import app.exercise.GeneratedData
import app.exercise.MusicTheoryData

class StaffViewModel: ViewModel() {
    /**
     * Stays null until setJsData runs with a non-empty selection, and playData returns early while
     * it is null.
     */
    var data: GeneratedData? = null
    private val _methodJSCallData = MutableLiveData<ArrayList<String>>()
    val methodJSCallData: LiveData<ArrayList<String>> = _methodJSCallData
    /**
     * Stays -1 until init runs, and chooses both the generator and the activity 30 branch in
     * setJsData.
     */
    private var activityId = -1
    /**
     * Null until init runs. playData changes this same object and then posts it again.
     */
    var audioPlayerState = MutableLiveData<AudioDataState>()
    private val _webViewStaffData = MutableLiveData<Pair<ArrayList<String>, Boolean>>()
    val audioPlayerStateLiveData: LiveData<AudioDataState>
        get() = audioPlayerState
    val webViewScoreType: LiveData<Pair<ArrayList<String>, Boolean>>
        get() = _webViewStaffData
    /**
     * Kept as letter, optional accidental, slash and octave. setRootAccidental relies on a slash
     * being present.
     */
    var root: String = "c/4"
    var currentSelection = ""
    var currentDirection: AppConstants.Companion.Direction = AppConstants.Companion.Direction.ASCENDING
    var currentType: AppConstants.Companion.ChordType = AppConstants.Companion.ChordType.MELODIC

    fun changeDirection() {
        currentDirection = if (currentDirection == AppConstants.Companion.Direction.ASCENDING)
            AppConstants.Companion.Direction.DESCENDING else AppConstants.Companion.Direction.ASCENDING
        // Redraws with the last selection. Before any selection, setJsData only logs.
        setJsData(currentSelection)
    }

    fun changeType(isMelodic: Boolean) {
        currentType = if (isMelodic)
            AppConstants.Companion.ChordType.MELODIC else AppConstants.Companion.ChordType.HARMONIC
        setJsData(currentSelection)
    }

    fun setRootNote(note: String) {
        root = note
        AppLog.info("Setting root <$root>")
        setJsData(currentSelection)
    }

    fun setRootAccidental(accidental: String) {
        // Keeps the first character and everything from the slash onward, so "c/4" with "#" gives
        // "c#/4", and "c#/4" with "b" gives "cb/4".
        root = root[0].toString() + accidental + root.substring(root.indexOf("/"))
        setJsData(currentSelection)
    }

    fun init(activityId: Int) {
        this.activityId = activityId
        _webViewStaffData.setValue(ActivityCatalog.getWebViewStaffType(activityId))
        _methodJSCallData.setValue(ActivityCatalog.getResetStaffData(activityId))
        audioPlayerState.setValue(AudioDataState())
        currentDirection = ActivityConfig.getDefaultDirection(activityId)
        currentType = ActivityConfig.getDefaultType(activityId)
        // Clears a shared flag on HarmonyChord each time the screen is initialised.
        HarmonyChord.createChordVariations = false
    }

    fun playData() {
        if (data == null) return
        if (audioPlayerState.value != null)
            // Plays the notes from the last setJsData and asks the player to save their ids to the
            // primary location first.
            audioPlayerState.value?.notesIdsArray = data!!.firstArrayNotesIds
        audioPlayerState.value?.notesIdsSaveLocation =
            AppConstants.Companion.NotesIdsSaveLocation.PRIMARY

        audioPlayerState.value?.soundPlayerStateRequest =
            AppConstants.Companion.SoundPlayerState.STATE_SAVE_IDS_AND_PLAY

        audioPlayerState.value?.type = currentType
        if (audioPlayerState.value?.notesIdsArray != null)
            // Uses postValue, so it can be called off the main thread. Nothing is posted when the
            // ids are null.
            audioPlayerState.postValue(audioPlayerState.value)
    }

    fun setJsData(selection: String) {
        currentSelection = selection
        AppLog.info(
            ("Setting Js Data: Selection <" + selection +
                    "> Root <" + root +
                    "> Direction <" + currentDirection +
                    "> Type <" + currentType + ">")
        )
        // The selection is still stored, so later setters can redraw once it is non-empty.
        if (selection.isEmpty()) return
        // Activity 30 builds its root and annotation from the selected harmony chord
        if (activityId != 30) {
            val generatorArray = MusicTheoryData.getArrayGenerator(activityId, selection)
            data = Utilities.getData(generatorArray!!, root, currentDirection, currentType, null)
        } else {
            // Overwrites any root set through setRootNote with one derived from the current
            // tonality and octave.
            root = ChordRootResolver.getRoot(
                HarmonyChord.currentTonality, selection, HarmonyChord.currentOctave
            )
            val generatorArray = MusicTheoryData.getArrayGenerator(activityId, selection)
            data = Utilities.getData(
                generatorArray!!, root, currentDirection, currentType,
                MusicTheoryData.harmonyChords[selection]!!.inversion
            )
            val cn = arrayOf<String?>(
                MusicTheoryData.harmonyChords[selection]!!.vexFlowChordAnnotation
            )
            // Replaces any annotations from getData with the single chord annotation.
            data!!.firstArrayAnnotations = arrayListOf(*cn.requireNoNulls())
        }
        val listToSendToJs = ArrayList<String>()
        if (data == null) return
        // A null annotation list is sent as an empty list.
        listToSendToJs.add(
            "javascript:addNotesToStaff" + Utilities.getJSData(
                data!!.firstVexFlowArrayNotes!!, "blue",
                if (data!!.firstArrayAnnotations == null) ArrayList<String>() else data!!.firstArrayAnnotations!!,
                "1", 1, true
            )
        )
        // setValue requires the main thread, unlike playData's postValue.
        _methodJSCallData.setValue(listToSendToJs)
    }
}
