/*
 * Listens to the microphone, tracks the pitch being sung, and once one pitch is held steady for
 * the length of a progress-bar animation, turns the collected pitches into a note and sends it to
 * the view model along with the notes already accepted. Recording starts only after RECORD_AUDIO
 * is granted. A background dispatcher thread then feeds audio to an FFT_YIN pitch processor, whose
 * handler moves each reading onto the UI thread. The animator works as the hold timer: starting it
 * resets the pitch list, cancelling it voids the attempt, and its end calls evaluatePitches. The
 * view model's LiveData adds correct notes to currentNotes, clears them on reset, and switches the
 * live note label on or off.
 */
package com.fenreria.francisco.eargym.views.answersFragmentViews

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.viewmodels.EarGymViewModelFactory
import com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels.ResetAnswerViewModel
import be.tarsos.dsp.AudioDispatcher
import be.tarsos.dsp.io.TarsosDSPAudioFormat
import be.tarsos.dsp.io.android.AndroidAudioInputStream
import be.tarsos.dsp.pitch.PitchDetectionHandler
import be.tarsos.dsp.pitch.PitchProcessor
import app.exercise.NoteFinder

class SingingFragment: Fragment() {

    lateinit var viewModel: ResetAnswerViewModel
    private lateinit var animation: Animator
    private var progressBarActive = false
    private var canceled = false
    /**
     * Readings gathered during the current hold; the list is replaced when the animation starts
     * and cleared after evaluation.
     */
    var pitches = ArrayList<Float>()
    /**
     * Pitch that started the current hold; later readings must stay within a tolerance of it or
     * the hold is cancelled.
     */
    private var pitchSung = -1f
    private var progressBar: ProgressBar? = null
    private lateinit var notesText: TextView
    private val currentNotes = ArrayList<String>()
    /**
     * Last note produced by evaluation; null after a reset, so the correct-answer observer then
     * adds nothing.
     */
    private var noteSung: String? = ""
    private var showNoteSung = true

    private var dispatcher: AudioDispatcher? = null
    /**
     * Describes the stream to TarsosDSP as 16-bit signed mono little-endian at sampleRate. The
     * safe call skips startRecording when no AudioRecord could be created.
     */
    private fun fromDefaultMicrophone(sampleRate: Int,
                                      audioBufferSize: Int,
                                      bufferOverlap: Int): AudioDispatcher {

        val audioRecord = getAudioRecord()

        val format = TarsosDSPAudioFormat(sampleRate.toFloat(), 16, 1, true, false)
        val audioStream = AndroidAudioInputStream(audioRecord, format)

        audioRecord?.startRecording()

        return AudioDispatcher(audioStream, audioBufferSize, bufferOverlap)
    }

    /**
     * Tries rates, then encodings, then channel masks in the listed order and returns the first
     * record that reaches STATE_INITIALIZED, so 44100 Hz 16-bit mono wins when supported; returns
     * null if none does.
     */
    private fun getAudioRecord(): AudioRecord? {
        for (rate in intArrayOf(44100, 22050, 8000, 11025)) {
            for (encoding in shortArrayOf(AudioFormat.ENCODING_PCM_16BIT.toShort(), AudioFormat.ENCODING_PCM_8BIT.toShort())) {
                for (channelMask in shortArrayOf(AudioFormat.CHANNEL_IN_MONO.toShort(), AudioFormat.CHANNEL_IN_STEREO.toShort())) {
                    try {
                        AppLog.debug("Attempting rate <$rate>  Hz, bits: <$encoding> channel: <$channelMask>")
                        // Takes the larger of the platform minimum and
                        // getSuggestedSampleCount(30), then doubles it, so the buffer is at least
                        // 8192 * 2 = 16384.
                        val maxBufferSize = AudioRecord.getMinBufferSize(rate, channelMask.toInt(), encoding.toInt()).coerceAtLeast(getSuggestedSampleCount(30)) * 2
                        if (maxBufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            val audioRecord = AudioRecord(
                                MediaRecorder.AudioSource.DEFAULT, rate, channelMask.toInt(),
                                encoding.toInt(), maxBufferSize
                            )
                            if (audioRecord.state == AudioRecord.STATE_INITIALIZED) {
                                return audioRecord
                            }
                        }
                    } catch (e: Exception) {
                        AppLog.debug("Exception while finding audio record<$e>")
                    }
                }
            }
        }
        return null
    }

    private fun getSuggestedSampleCount(frameDuration: Int): Int {
        val BASE = 4

        // For frameDuration 30 this is 4410, which the loop raises from 512 through 1024, 2048 and
        // 4096 to 8192.
        val maxSamples = 132300 / frameDuration
        var bestSupportedSampleCount = BASE * 128
        // Smallest power of two, starting at 512, that is not below the max number of samples.
        while (bestSupportedSampleCount < maxSamples) bestSupportedSampleCount = bestSupportedSampleCount shl 1
        return bestSupportedSampleCount
    }

    private fun onPermissionNotGranted() {
        activity?.finish()
    }

    /**
     * Records at once if permission is held, shows an explanation first if the system advises it,
     * and otherwise asks directly; request code 1 is handled in onRequestPermissionsResult.
     */
    private fun requestRecordAudioPermission() {
        when {
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED ->
                startRecording()

            ActivityCompat.shouldShowRequestPermissionRationale(
                activity as Activity,
                Manifest.permission.RECORD_AUDIO
            ) -> {
                showRequestPermissionWithReasonDialog()
            }

            else -> requestPermissions(
                arrayOf(Manifest.permission.RECORD_AUDIO),
                1
            )
        }
    }

    private fun showRequestPermissionWithReasonDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setMessage(R.string.permission_text).setTitle(R.string.permission_title)
        // The OK button repeats the same request with code 1, so the answer still reaches
        // onRequestPermissionsResult.
        builder.setPositiveButton("OK") { dialog, id ->
            requestPermissions(
                arrayOf(Manifest.permission.RECORD_AUDIO),
                1
            )
        }
        val dialog = builder.create()
        dialog?.show()
    }

    private fun startRecording() {
        val sampleRate = 44100
        // 5376 samples, about 122 ms at 44100 Hz per pitch estimate, with no overlap between
        // buffers.
        val bufferSize = 1024 * 5 + 256
        val overlap = 0
        dispatcher = fromDefaultMicrophone(
            sampleRate,
            bufferSize, overlap
        )
        val pdh = PitchDetectionHandler { res, _ ->
            val pitchInHz = res.pitch
            activity?.runOnUiThread {
                // Only readings between 65.41 and 987.77 Hz count. Anything outside, including the
                // negative value given when no pitch is found, cancels a running hold.
                if (pitchInHz > 65.41 && pitchInHz < 987.77) {
                    // The first in-range reading with no hold running starts the timer and becomes
                    // the reference pitch; it is not added to pitches.
                    if (!progressBarActive && !animation.isRunning) {
                        animation.start()
                        pitchSung = pitchInHz
                    } else {
                        pitches.add(pitchInHz)
                        // The tolerance widens with frequency. For a reference of 440 Hz it is 15,
                        // so 452 is kept but 460 (above 455) cancels.
                        val tolerance = when {
                            pitchInHz > 700 -> 40
                            pitchInHz > 500 -> 25
                            pitchInHz > 200 -> 15
                            else -> 10
                        }
                        // Cancelling sets canceled through the listener, so the onAnimationEnd
                        // that follows a cancel does not evaluate the note.
                        if (pitchInHz < pitchSung - tolerance || pitchInHz > pitchSung + tolerance) {
                            animation.cancel()
                            progressBarActive = false
                        }
                    }
                    AppLog.debug("Pitch received <$pitchInHz>")

                    // The label shows the note for every in-range reading, not just the evaluated
                    // one.
                    if (showNoteSung) {
                        notesText.text = NoteFinder.getNote(pitchInHz)
                    }
                } else {
                    if (progressBarActive) {
                        animation.cancel()
                        progressBarActive = false
                    }
                }
            }

        }
        // The same buffer size as the dispatcher, so each dispatched buffer yields one estimate.
        val processor = PitchProcessor(
            PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, sampleRate.toFloat(),
            bufferSize, pdh
        )
        dispatcher?.addAudioProcessor(processor)
        // The dispatcher runs on its own thread until onDestroy stops it.
        val audioThread = Thread(dispatcher, "Audio Dispatcher")
        audioThread.start()
    }

    /**
     * Runs when the hold animation ends. It clears progressBarActive first, then does nothing more
     * for a cancelled hold.
     */
    fun evaluatePitches(){
        try {
            progressBarActive = false
            if(!canceled) {
                noteSung = NoteFinder.getNotes(pitches)
                pitches.clear()
                AppLog.debug("Received the note <$noteSung> Current notes <$currentNotes>")
                noteSung?.let {
                    val auxNotes = ArrayList(currentNotes)
                    // Drops the last character of the note and passes the octave separately, then
                    // appends the first converted element to a copy. currentNotes grows only when
                    // the observer reports the answer correct.
                    auxNotes.add(Utilities.convertToVexFlow(it.substring(0, it.length - 1), Utilities.extractOctave(it).toString())[0])
                    viewModel.verifyAnswer(auxNotes)
                }
            }
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun initializeProgressBar(){
        // Fills the bar from 0 to 100 in 1.5 s; this is how long a pitch must be held.
        animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100)
        animation.duration = 1500L
        animation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                // Marks the hold as active and starts a fresh pitch list, so readings from earlier
                // attempts are not evaluated.
                progressBarActive = true
                pitches = ArrayList()
                canceled = false
            }

            // This is also called after a cancel, and evaluatePitches uses canceled to tell the
            // two cases apart.
            override fun onAnimationEnd(animator: Animator) {
                evaluatePitches()
                progressBar!!.progress = 0
            }

            override fun onAnimationCancel(animator: Animator) {
                progressBar!!.progress = 0
                canceled = true
            }

            override fun onAnimationRepeat(animator: Animator) {}
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host activity's intent must carry extras; otherwise the !! throws.
        val activityType = requireActivity().intent.extras!!.getInt("activity_type")
        viewModel = EarGymViewModelFactory.obtainViewModel(this, activityType) as ResetAnswerViewModel
        requestRecordAudioPermission()
        // Adds the last sung note only when the answer is correct and a note exists.
        viewModel.isUserAnswerCorrect.observe(viewLifecycleOwner, {
            AppLog.debug("Answer is correct? -> <$it> Note sung: <$noteSung>")
            noteSung?.let { note ->
                if(it) {
                    currentNotes.add(note)
                }
            }
        })
        viewModel.listenForReset()
        viewModel.isReset.observe(viewLifecycleOwner, {
            AppLog.debug("Resetting singing data")
            noteSung = null
            currentNotes.clear()

        })
        viewModel.isShowNotesSung.observe(viewLifecycleOwner, {
            AppLog.debug("Should show notes sung <$it>")
            showNoteSung = it
            // Hiding also blanks any note already displayed.
            if (!showNoteSung) notesText.text = ""
        })

        initializeProgressBar()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.singing_activity_fragment, container, false)
        progressBar = rootView.findViewById(R.id.timeBar)
        notesText = rootView.findViewById(R.id.notes_text)
        progressBar!!.progress = 0

        return rootView
    }

    override fun onDestroy() {
        viewModel.onDestroy()
        // Stopping the dispatcher ends the audio thread started in startRecording.
        dispatcher?.stop()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            1 -> {
                // An empty result, as when the request is interrupted, is treated like a denial
                // and closes the activity.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRecording()
                } else {
                    onPermissionNotGranted()
                }
                return
            }
            else -> {}
        }
    }

}
