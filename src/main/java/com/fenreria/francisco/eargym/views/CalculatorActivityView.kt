/*
 * Runs an exercise screen whose layout, answer-name list and visible controls are chosen by the
 * activity_type id read from the launching intent. Input from the spinners, accidental buttons,
 * direction and play buttons, seek bar and answer list is passed to StaffViewModel, which replies
 * through three LiveData streams. Those replies drive the staff web view and the audio player.
 * Staff changes arrive as javascript URLs run one by one on the web view, and after enough batches
 * the page is instead reloaded from WebViewSetup.sHTML with a rebuilt urls list. jSCallsCount,
 * urls and cleanStaffJSMethodCall are shared by updateStaff and setKey, so both follow the same
 * reload threshold.
 */
package com.fenreria.francisco.eargym.views

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.Spinner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.callbacks.AudioPlayer
import app.callbacks.UserAnswerSelectionListener
import app.exercise.ActivityCatalog
import app.exercise.ActivityConfig
import app.exercise.AudioDataState
import chords.HarmonyChord
import com.fenreria.francisco.eargym.AppConstants.Companion.SoundPlayerState
import com.fenreria.francisco.eargym.BaseActivity
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.adapters.ChoiceAdapter
import com.fenreria.francisco.eargym.audio.DefaultAudioPlayer
import com.fenreria.francisco.eargym.customViews.CustomWebView
import com.fenreria.francisco.eargym.model.apis.ChordRootResolver
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.utils.WebViewSetup
import com.fenreria.francisco.eargym.viewmodels.StaffViewModel
import com.fenreria.francisco.eargym.views.answersFragmentViews.HarmonyAnswersListsFragmentView

class CalculatorActivityView : BaseActivity(), UserAnswerSelectionListener, HarmonyAnswersListsFragmentView.FragmentListener {
    lateinit var activityViewModel: StaffViewModel
    lateinit var webv: CustomWebView
    private var audioPlayer: AudioPlayer? = null
    /**
     * Counts direct staff-update batches since the last full page reload; updateStaff and setKey
     * reset it to 0 when they reload.
     */
    private var jSCallsCount = 0
    private lateinit var callback: HarmonyAnswersListsFragmentView
    /**
     * Javascript calls handed to WebViewSetup.setWebView; updateStaff and setKey clear and refill
     * this same list before reloading the page.
     */
    private var urls = ArrayList<String>()
    /**
     * Stays -1 until onCreate reads activity_type; several branches compare it to 30, which skips
     * the names list and makes the R.id.spinner list tonalities.
     */
    var activityId = -1
    /**
     * First entry of the list posted by webViewScoreType; it is put first in urls on every full
     * reload and run again after setKey.
     */
    private var cleanStaffJSMethodCall: String = ""



    /**
     * Applies a player request from the view model. With no player yet, one is created and that
     * request is dropped. While a sound is playing, STATE_PLAY and STATE_SAVE_IDS_AND_PLAY are
     * ignored rather than queued.
     */
    private fun handleAudioPlayerState(state: AudioDataState) {
        AppLog.debug("Received state <${state.soundPlayerStateRequest}>")

        if (audioPlayer == null) {
            AppLog.debug("audioPlayer not initialized")
            audioPlayer = DefaultAudioPlayer(this)
            return
        } else if (audioPlayer!!.isPlaying && (state.soundPlayerStateRequest == SoundPlayerState.STATE_PLAY || state.soundPlayerStateRequest == SoundPlayerState.STATE_SAVE_IDS_AND_PLAY)) {
            AppLog.debug("audioPlayer is busy!")
            return
        }

        // Only STATE_INITIALIZE and STATE_SAVE_IDS_AND_PLAY are handled here; any other request,
        // including STATE_PLAY on an idle player, throws IllegalArgumentException.
        when (state.soundPlayerStateRequest) {
            SoundPlayerState.STATE_INITIALIZE -> {
                audioPlayer?.destroy()
                audioPlayer = DefaultAudioPlayer(this)
            }
            SoundPlayerState.STATE_SAVE_IDS_AND_PLAY -> {
                // notesIdsArray must be non-null for this request; the ids are stored at
                // notesIdsSaveLocation and then played from that same location.
                audioPlayer!!.setVariablesByID(state.notesIdsArray!!, state.notesIdsSaveLocation)
                audioPlayer!!.play(state.notesIdsSaveLocation,state.type)
            }
            else -> throw IllegalArgumentException()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extras = intent.extras
        // extras!! throws when the intent carries no extras; if the activity_type key is missing,
        // getInt returns 0.
        activityId = extras!!.getInt("activity_type")

        val layout = ActivityConfig.getLayout(activityId)
        setContentView(layout)

        webv = findViewById(R.id.web_view)

        // These controls exist only in some of the layouts ActivityConfig can return, so each
        // lookup may be null and is used through ?.
        val directionButton = findViewById<Button>(R.id.directionButton)
        val doubleFlatButton = findViewById<Button>(R.id.doubleFlat)
        val flatButton = findViewById<Button>(R.id.flat)
        val naturalButton = findViewById<Button>(R.id.natural)
        val sharpButton = findViewById<Button>(R.id.sharp)
        val doubleSharpButton = findViewById<Button>(R.id.doubleSharp)
        val playButton = findViewById<Button>(R.id.play)
        val seekBar = findViewById<SeekBar>(R.id.seekBar)
        seekBar?.max = 100
        val loadingBar = findViewById<LinearLayout>(R.id.loading_bar)


        Utilities.lockOrientation(this)

        // Created before any observer is attached, so the first audio state finds a player and is
        // not dropped.
        audioPlayer = DefaultAudioPlayer(this)

        activityViewModel = ViewModelProvider(this).get(StaffViewModel::class.java)


        // Every id except 30 fills namesList from ActivityConfig; requireNoNulls throws if any
        // name is null.
        if (activityId != 30) {
            val namesList = findViewById<ListView>(R.id.namesList)

            val namesListAdapter = ChoiceAdapter(this, ActivityConfig.getNamesList(activityId).requireNoNulls(), this)
            namesList.adapter = namesListAdapter
        }

        val spinner = findViewById<Spinner>(R.id.typeSpinner)
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.harmonic_melodic2))
        spinner?.adapter = adapter

        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Position 0 of harmonic_melodic2 calls changeType(true); any other position
                // passes false.
                activityViewModel.changeType(position == 0)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        }

        val instrumentSpinner = findViewById<Spinner>(R.id.instrumentSpinner)
        val instrumentAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.instrument))
        instrumentSpinner?.adapter = instrumentAdapter

        instrumentSpinner?.onItemSelectedListener = InstrumentSpinnerListener()


        // Chord activities start on the second type entry, so once the spinner reports that
        // selection the view model receives changeType(false).
        if(ActivityCatalog.isChordsActivity(activityId)) {
            spinner?.setSelection(1)
        }

        if(!ActivityConfig.hasTypeSpinner(activityId)){
            spinner?.visibility = View.INVISIBLE
        }


        setSpinner()

        // Each batch of javascript calls goes to updateStaff, which either runs the calls directly
        // or folds them into a full page reload.
        activityViewModel.methodJSCallData.observe(this, Observer {
            AppLog.debug("Received JS method to calls -> <$it>")

            updateStaff(it)
        })
        activityViewModel.webViewScoreType.observe(this, Observer {
            val disableZoom = it.second
            AppLog.debug("Setting web view -> staff type: <${it.first}> , Disable scrolling <${disableZoom}>")
            // it.first is a list whose first entry is kept as the clean-staff call and queued for
            // the page being set up; it.second turns zoom off.
            cleanStaffJSMethodCall = it.first[0]
            urls.add(it.first[0])
            WebViewSetup.setWebView(disableZoom, webv, loadingBar, urls)

        })
        activityViewModel.audioPlayerStateLiveData.observe(this, Observer {
            handleAudioPlayerState(it)
        })

        activityViewModel.init(activityId)

        // Seek Bar Methods
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Maps progress to a delay. Progress 0 gives 1100 - 250 = 850, 50 gives 1100 -
                // (250 + 300) = 550, and 100 gives 250. Multiplying before dividing keeps the
                // integer result exact. Only a finished touch drag reaches this method, so setting
                // progress to 50 below leaves the player's delay unchanged.
                audioPlayer?.setMelodicDelay(1100 - (250 + seekBar.progress * 600 / 100))
            }
        })
        seekBar?.progress = 50


        // Each accidental button sends its own spelling to setRootAccidental, and the view model
        // applies it to the root note.
        doubleFlatButton?.setOnClickListener { activityViewModel.setRootAccidental("bb") }
        flatButton?.setOnClickListener { activityViewModel.setRootAccidental("b") }
        naturalButton?.setOnClickListener { activityViewModel.setRootAccidental("") }
        sharpButton?.setOnClickListener { activityViewModel.setRootAccidental("#") }
        doubleSharpButton?.setOnClickListener { activityViewModel.setRootAccidental("##") }
        directionButton?.setOnClickListener { activityViewModel.changeDirection() }

        if(!ActivityConfig.hasDirectionButton(activityId)){
            directionButton?.visibility = View.INVISIBLE
        }

        playButton?.setOnClickListener { activityViewModel.playData() }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Nulling the field means a later audio state builds a fresh player instead of using the
        // destroyed one.
        audioPlayer?.destroy()
        audioPlayer = null
    }

    override fun onUserSelectedAnswer(answer: String) {
        AppLog.debug("Received user selection: $answer")

        // set data for the newly selected answer
        activityViewModel.setJsData(answer)
    }

    override fun setFragmentListener(callback: HarmonyAnswersListsFragmentView) {
        // Must run before the tonality spinner reports a selection in activity 30, because
        // callback is lateinit and that listener reads it.
        this.callback = callback
    }


    /**
     * Fills R.id.spinner with all tonalities for activity 30 or with plain note names otherwise.
     * Unlike the other spinners it is used without ?., so every layout must contain it. Android
     * also reports the initial selection, so the listener runs once after layout without any
     * touch.
     */
    private fun setSpinner() {
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = when {
            activityId == 30 -> {
                ArrayAdapter.createFromResource(this, R.array.tonalitiesAll, android.R.layout.simple_spinner_item)
            }
            else -> {
                ArrayAdapter.createFromResource(this, R.array.notesWithoutAccidentals, android.R.layout.simple_spinner_item)

            }
        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item)
        spinner.adapter = adapter


        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (activityId == 30) {
                    // The fragment receives the tonality first, then setKey redraws the key from
                    // HarmonyChord.currentTonality.
                    callback.setTonality(parent.getItemAtPosition(position).toString())
                    setKey()
                } else
                    activityViewModel.setRootNote(Utilities.convertToVexFlow(parent.getItemAtPosition(position).toString(), "4")[0])
            }


            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        }
    }


    /**
     * Runs each call as a javascript URL and counts the batch. Once the count exceeds 15 (the 17th
     * batch, after 16 direct ones), the page is reloaded instead. urls is rebuilt as the
     * clean-staff call followed by this batch, and the count returns to 0. In activity 30 the
     * current tonality is also flagged for WebViewSetup before the reload.
     */
    private fun updateStaff(data: ArrayList<String>) {
        if (jSCallsCount > 15) {
            if(activityId == 30) {
                WebViewSetup.setKey = true
                WebViewSetup.key = HarmonyChord.currentTonality
            }
            // Cleared and refilled in place, so it remains the same list object given to
            // WebViewSetup.setWebView.
            urls.clear()
            if (!urls.contains(cleanStaffJSMethodCall)) {
                urls.add(cleanStaffJSMethodCall)
            }
            urls.addAll(data)
            webv.loadDataWithBaseURL("file:///android_asset/", WebViewSetup.sHTML, "text/html", "utf-8", null)
            jSCallsCount = 0

        } else {
            data.forEach {
                webv.loadUrl(it)
                AppLog.debug("Loading url <$it>")

            }
            jSCallsCount++
        }
    }

    /**
     * Shares the reload threshold with updateStaff. A full reload queues only the clean-staff call
     * and flags the key in WebViewSetup. The direct path sets the key through javascript and then
     * clears the staff, and it does not advance jSCallsCount.
     */
    fun setKey() {
        if (jSCallsCount > 15) {
            urls.clear()
            if (!urls.contains(cleanStaffJSMethodCall)) {
                urls.add(cleanStaffJSMethodCall)
            }
            WebViewSetup.setKey = true
            WebViewSetup.key = HarmonyChord.currentTonality
            webv.loadDataWithBaseURL("file:///android_asset/", WebViewSetup.sHTML, "text/html", "utf-8", null)
            jSCallsCount = 0

        } else {
            // getTonalityVexName turns the current tonality into the string passed to the page's
            // setKey function.
            val str = ChordRootResolver.getTonalityVexName(HarmonyChord.currentTonality)
            webv.loadUrl("javascript:setKey('$str');")
            webv.loadUrl(cleanStaffJSMethodCall)

        }
    }

    /**
     * Chord answers from the fragment take the same route as list answers, through setJsData.
     */
    override fun verifyAnswer(chord: String) {
        activityViewModel.setJsData(chord)
    }
}
