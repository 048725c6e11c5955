/*
 * Shows a scrollable piano keyboard as the answer input for an exercise: key presses go to the
 * view model's verifyAnswer, and the view model's LiveData pushes the expected notes and a signal
 * to reveal the correct key back into the PianoView. A SeekBar with progress from 0 to 100 and two
 * arrow buttons set the horizontal scroll, and the bar drives pianoView.scroll. After a layout
 * change or a new first note, the bar is set again from pianoView.progress. The views are bound in
 * onCreateView before the observers that use pianoView are attached.
 */
package com.fenreria.francisco.eargym.views.answersFragmentViews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.customViews.pianoView.PianoView
import com.fenreria.francisco.eargym.AppConstants.Companion.Instrument
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.viewmodels.EarGymViewModelFactory
import com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels.PianoFragmentViewModel
import app.callbacks.KeyPressListener
import java.util.concurrent.CopyOnWriteArrayList

class PianoFragment : Fragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    KeyPressListener {
    lateinit var viewModel: PianoFragmentViewModel

    private var leftArrow: Button? = null
    private var rightArrow: Button? = null
    var pianoView: PianoView? = null
    private var seekBar: SeekBar? = null

    private var scrollProgress = 0

    private fun updateScrollProgress() {
        // Copies the keyboard's own position into the bar; if the value differs, the SeekBar calls
        // onProgressChanged, which scrolls the keyboard to that same value.
        seekBar!!.progress = pianoView!!.progress
    }

    override fun keyPressed(noteIds: ArrayList<Int>) {
        AppLog.debug("Received piano key press event <$noteIds>")
        // Whether the pressed note ids are right is decided by the view model; nothing is checked
        // here.
        viewModel.verifyAnswer(noteIds)
    }

    override fun onClick(view: View) {
        // The arrow step is derived lazily: the share of the keyboard the view shows, so 1080 px
        // of a 4320 px piano gives 25. A zero width throws ArithmeticException, which is
        // swallowed and leaves 0.
        if (scrollProgress == 0) try {
            scrollProgress = 100 * pianoView!!.measureWidth / pianoView!!.pianoWidth
        } catch (ignored: Exception) {
        }
        when (view.id) {
            // The left arrow moves back one step and stops at 0, so progress 30 with step 25 gives
            // 5, and progress 10 gives 0. With no measured step it jumps straight to the start.
            R.id.iv_left_arrow -> if (scrollProgress == 0) seekBar!!.progress = 0 else seekBar!!.progress =
                if ((seekBar!!.progress - scrollProgress) >= 0) (seekBar!!.progress - scrollProgress) else 0
            // The right arrow mirrors this and stops at 100, so 90 plus 25 gives 100. With a step
            // of 0 it jumps to the end.
            R.id.iv_right_arrow -> if (scrollProgress == 0) seekBar!!.progress = 100 else seekBar!!.progress =
                if ((seekBar!!.progress + scrollProgress) <= 100) (seekBar!!.progress + scrollProgress) else 100
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.piano_fragment_view, container, false)
        // Records piano as the current instrument in global state before the view model is
        // obtained.
        Global.setCurrentInstrument(Instrument.PIANO)

        leftArrow = view.findViewById(R.id.iv_left_arrow)
        rightArrow = view.findViewById(R.id.iv_right_arrow)
        pianoView = view.findViewById(R.id.pv)
        // Key presses on the keyboard arrive in keyPressed.
        pianoView!!.pianoListener = this
        seekBar = view.findViewById(R.id.sb)
        seekBar!!.setOnSeekBarChangeListener(this)
        rightArrow!!.setOnClickListener(this)
        leftArrow!!.setOnClickListener(this)
        // A new measure can move the keyboard to its first key; the bar follows it.
        pianoView!!.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateScrollProgress() }

        // Gives the host activity's repeat button the play drawable.
        requireActivity().findViewById<Button>(R.id.repeat).background =
            ResourcesCompat.getDrawable(resources, R.drawable.play, null)

        // Throws if the activity was started without extras. The same activity type picks the view
        // model and the branches below.
        val activityType = requireActivity().intent.extras!!.getInt("activity_type")
        // The cast throws if the factory returns a different view model for this activity type.
        viewModel = EarGymViewModelFactory.obtainViewModel(this, activityType) as PianoFragmentViewModel

        viewModel.onCreate()

        viewModel.correctAnswerNotes.observe(viewLifecycleOwner) {
            AppLog.debug("Received correct answer notes -> <$it>")
            val correctAnswerNotes = CopyOnWriteArrayList<Int>()
            for (n in it) {
                // Each note is turned into an id for the keyboard with Utilities.getID(n, true)
                // before it is handed to the PianoView.
                val id = Utilities.getID(n, true)
                correctAnswerNotes.add(id)
            }

            pianoView!!.expectedAnswerNotes = correctAnswerNotes

            // For every activity type except 45, the keyboard moves to the first expected note and
            // the bar follows. For 45, the keyboard is cleared instead.
            if (activityType != 45) {
                pianoView!!.updateFirstNote()
                updateScrollProgress()
            } else {
                pianoView!!.clear()
            }
        }

        // Will show answer key
        viewModel.showCorrectAnswer.observe(viewLifecycleOwner) {
            AppLog.debug("Will show correct answer key")
            // Only a true value reveals the key; false changes nothing and hides nothing.
            if (it) {
                pianoView!!.showCorrectAnswer()
            }
        }

        if (activityType == 45) {
            // Activity type 45 draws octave labels; invalidate forces a redraw so they appear.
            pianoView!!.drawOctaveText = true
            pianoView!!.invalidate()
        }

        return view
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Every change of progress scrolls the keyboard to that position, whether it comes from
        // dragging, the arrows or updateScrollProgress.
        pianoView!!.scroll(progress)
    }

    /**
     * Touch start and stop need no handling; only progress changes matter.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
