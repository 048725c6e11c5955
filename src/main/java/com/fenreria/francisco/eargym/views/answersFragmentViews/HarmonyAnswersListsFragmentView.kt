/*
 * Shows the answer grid for harmony exercises. A RecyclerView displays one of four chord lists
 * from ChordHarmonyViewModel (major, minor, major 7th, minor 7th), a switch toggles between triad
 * and seventh lists, and a spinner picks an inversion. Tapping a chord stores its text in
 * currentSelection. For chords that take an inversion, the spinner's inversion is recorded in the
 * shared HarmonyChord.currentInversion, and the answer goes to both the host FragmentListener and
 * the view model. Views are bound in onCreateView and the rest is wired in onActivityCreated,
 * while the changeChord and clicked flags decide which spinner events actually send an answer.
 */
package com.fenreria.francisco.eargym.views.answersFragmentViews

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import chords.HarmonyChord

import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.adapters.HarmonyAdapter
import com.fenreria.francisco.eargym.adapters.HarmonyAdapter.OnHarmonyClickListener
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.viewmodels.EarGymViewModelFactory
import com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels.ChordHarmonyViewModel
import com.fenreria.francisco.eargym.views.CalculatorActivityView

import java.util.Objects

class HarmonyAnswersListsFragmentView : Fragment(), OnHarmonyClickListener {
    /**
     * Text of the last tapped chord. It stays null until the first tap, and spinner events are
     * ignored while it is null.
     */
    internal var currentSelection: String? = null
    /**
     * Set in onAttach only when the host implements FragmentListener and cleared in onDetach, so
     * every use is null-safe.
     */
    private var mListener: FragmentListener? = null
    lateinit var viewModel: ChordHarmonyViewModel
    lateinit var recyclerView: RecyclerView
    lateinit var majorAdapter: HarmonyAdapter
    lateinit var minorAdapter: HarmonyAdapter
    lateinit var major7Adapter: HarmonyAdapter
    lateinit var minor7Adapter: HarmonyAdapter
    /**
     * These lists are compared by reference, so currentChords must always hold one of these exact
     * instances.
     */
    lateinit var chordsMajor: ArrayList<SpannableStringBuilder>
    lateinit var chordsMinor: ArrayList<SpannableStringBuilder>
    lateinit var chordsMajor7: ArrayList<SpannableStringBuilder>
    lateinit var chordsMinor7: ArrayList<SpannableStringBuilder>
    lateinit var currentChords: ArrayList<SpannableStringBuilder>
    /**
     * The seventh list has inversion positions 0 to 3, matching the cases setInversion handles.
     */
    lateinit var seventhInversionsAdapter: ArrayAdapter<CharSequence>
    lateinit var triadInversionsAdapter: ArrayAdapter<CharSequence>
    lateinit var simpleSwitch: SwitchCompat
    lateinit var spinner: Spinner
    /**
     * Captured in onCreateView and read once, to pick the spinner's first adapter, so it must be
     * set before setInversionsHandlingLogic runs.
     */
    private var switchState: Boolean? = null
    /**
     * When true, the next spinner selection applies its inversion. The switch handler sets it
     * false so the selection event caused by replacing the spinner adapter is skipped once.
     */
    var changeChord: Boolean = true
    var inversionsEnabled = true
    /**
     * Set on the first chord tap. In the calculator host, spinner changes send nothing until then.
     */
    var clicked = false

    /**
     * Stays -1 until onActivityCreated reads it from the intent. Id 30 makes inversion changes
     * send at once and stops the switch from replacing the spinner adapter.
     */
    var activityId = -1


    /**
     * The host receives this fragment once the view model is set up, and then every answer given.
     */
    interface FragmentListener {
        fun setFragmentListener(fragment: HarmonyAnswersListsFragmentView)
        fun verifyAnswer(answer: String)
    }

    /**
     * Keeps the spinner's entries matched to the chord type: a selection containing "7" needs the
     * seventh list, and any other selection needs the triad list. The adapter is only replaced
     * when it differs, and changeChord is set true so the selection event from the new adapter
     * applies its inversion. It runs after currentSelection is assigned, so the selection is not
     * null here.
     */
    private fun changeInversionsSpinner() {
        when {
            (currentSelection?.contains("7", false) == true && spinner.adapter != seventhInversionsAdapter) -> {
                AppLog.debug("Changing adapter to 7ths")
                changeChord = true
                spinner.adapter = seventhInversionsAdapter
            }
            (!currentSelection!!.contains(
                "7",
                false
            ) && spinner.adapter != triadInversionsAdapter) -> {
                AppLog.debug("Changing adapter to normal")
                changeChord = true
                spinner.adapter = triadInversionsAdapter
            }

        }

    }

    /**
     * Moves the grid between triad and seventh chords of the same quality, keeping major or minor,
     * and swaps the spinner's entries to match unless activityId is 30.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun set7thSwitchHandlingLogic() {
        simpleSwitch.isClickable = false
        // Swallow drags so the switch only toggles through clicks
        simpleSwitch.setOnTouchListener { _, event -> event.actionMasked == MotionEvent.ACTION_MOVE }
        simpleSwitch.setOnClickListener {
            when {
                (simpleSwitch.isChecked && currentChords !== chordsMajor7 && currentChords !== chordsMinor7) -> {
                    if (currentChords === chordsMajor) {
                        recyclerView.swapAdapter(major7Adapter, true)
                        currentChords = chordsMajor7
                    } else {
                        recyclerView.swapAdapter(minor7Adapter, true)
                        currentChords = chordsMinor7
                    }

                    //We dont want to take into account the inversion
                    //when changing between the seventh and normal chord
                    changeChord = false
                    // For activity 30 the spinner keeps its adapter, so changeChord stays false
                    // here.
                    if (activityId == 30) return@setOnClickListener
                    spinner.adapter = seventhInversionsAdapter
                }
                else -> {
                    // Reached when the switch is off or a seventh list is already shown. A seventh
                    // list is swapped for the triad list of the same quality; otherwise the grid
                    // is unchanged.
                    when {
                        currentChords === chordsMajor7 -> {
                            recyclerView.swapAdapter(majorAdapter, true)
                            currentChords = chordsMajor
                            changeChord = false
                        }
                        currentChords === chordsMinor7 -> {
                            recyclerView.swapAdapter(minorAdapter, true)
                            currentChords = chordsMinor
                            changeChord = false
                        }
                    }
                    if (activityId == 30) return@setOnClickListener
                    spinner.adapter = triadInversionsAdapter
                }
            }
        }
    }

/**
 * Turns a spinner position into the figured-bass suffix stored in HarmonyChord.currentInversion,
 * using the switch rather than the selection to tell sevenths from triads. For example, position 2
 * gives "64" with the switch off and "43" with it on, and position 3 always gives "42". Positions
 * outside 0 to 3 change nothing and send nothing.
 */
private fun setInversion(inversion: Int, send: Boolean) {
        AppLog.debug("Setting inversion <$inversion>")
        when (inversion) {
            0 -> {
                HarmonyChord.currentInversion = ""
                if (send) sendAnswer(currentSelection)
            }
            1 -> {
                HarmonyChord.currentInversion =
                    if (!simpleSwitch.isChecked) "6" else "65"
                if (send) sendAnswer(currentSelection)
            }
            2 -> {
                HarmonyChord.currentInversion =
                    if (!simpleSwitch.isChecked) "64" else "43"
                if (send) sendAnswer(currentSelection)
            }
            3 -> {
                HarmonyChord.currentInversion = "42"
                if (send) sendAnswer(currentSelection)
            }
        }
    }

    private fun setInversionsHandlingLogic() {
        spinner.apply {
            adapter = when (switchState!!) {
                true -> seventhInversionsAdapter
                false -> triadInversionsAdapter
            }
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>, view: View?,
                    pos: Int, id: Long
                ) {
                    // Drops spinner events that fire before any chord is tapped, such as the one
                    // after an adapter is set.
                    if (currentSelection == null) return
                    when {
                        (changeChord) -> {
                            // For activity 30, setInversion already sends the answer. Outside the
                            // calculator host nothing more is sent, while the calculator host also
                            // sends through sendAnswer below.
                            setInversion(pos, activityId == 30)
                            if (!(activity is CalculatorActivityView)) return
                        }
                        (activity !is CalculatorActivityView) -> {
                            // Outside the calculator host, the event that follows a switch toggle
                            // is skipped and the flag is rearmed for the next one.
                            changeChord = true
                            return
                        }
                        (!clicked) -> return
                        else -> {
                            // Calculator host after a tap, with changeChord false: applies the
                            // inversion, rearms the flag and falls through to send.
                            setInversion(pos, activityId == 30)
                            changeChord = true
                        }
                    }
                    sendAnswer(currentSelection)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                    // Another interface callback
                }
            }
        }
    }

    fun enableInversions(enabled: Boolean) {
        // INVISIBLE keeps the spinner's space in the layout, so the grid does not shift when it is
        // hidden.
        if (enabled) spinner.visibility = View.VISIBLE
        else spinner.visibility = View.INVISIBLE
    }

    /**
     * Builds the view model, the chord adapters and the spinner adapters before the spinner and
     * switch handlers are installed at the end, since both handlers read them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Requires the launching intent to carry extras. A missing "activity_type" reads as 0.
        val extras = activity?.intent?.extras!!
        activityId = extras.getInt("activity_type")
        mListener?.let {
            it.setFragmentListener(this)
        }

        viewModel =
            EarGymViewModelFactory.obtainViewModel(this, activityId) as ChordHarmonyViewModel
        viewModel.apply {
            onCreate(this@HarmonyAnswersListsFragmentView.activityId, activity?.intent?.extras!!)
            // Each tonality change rebuilds the grid for HarmonyChord.currentTonality and shows
            // the spinner again.
            onTonalityChanged().observe(viewLifecycleOwner) {
                setTonality(HarmonyChord.currentTonality)
                enableInversions(true)
            }
            chordsMajor = majorChordsData
            chordsMinor = minorChordsData
            chordsMajor7 = major7ChordsData
            chordsMinor7 = minor7ChordsData
        }
        currentChords = chordsMajor
        majorAdapter = HarmonyAdapter(chordsMajor, this)
        minorAdapter = HarmonyAdapter(chordsMinor, this)
        major7Adapter = HarmonyAdapter(chordsMajor7, this)
        minor7Adapter = HarmonyAdapter(chordsMinor7, this)

        recyclerView.adapter = majorAdapter
        seventhInversionsAdapter = ArrayAdapter.createFromResource(activity!!,
            R.array.Inversions, android.R.layout.simple_spinner_item)
        triadInversionsAdapter = ArrayAdapter.createFromResource(activity!!,
            R.array.Inversions2, android.R.layout.simple_spinner_item)
        seventhInversionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item)
        triadInversionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item)
        setInversionsHandlingLogic()
        set7thSwitchHandlingLogic()

        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Hosts that do not implement FragmentListener get no verifyAnswer calls.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentListener) mListener = context
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.harmony_answers_lists_fragment_view, container, false)

        // Keeps the fragment instance, and so these fields, across configuration changes.
        retainInstance = true

        recyclerView = rootView.findViewById(R.id.recyclerViewHarmony)
        recyclerView.apply {
            layoutManager = GridLayoutManager(
                this@HarmonyAnswersListsFragmentView.context,
                Utilities.calculateNoOfColumns(Objects.requireNonNull<Context>(this@HarmonyAnswersListsFragmentView.context))
            )
            setHasFixedSize(false)
        }

        simpleSwitch = rootView.findViewById(R.id.switch1)
        switchState = simpleSwitch.isChecked
        spinner = rootView.findViewById(R.id.spinner2)

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()

    }

    /**
     * Drops the reference to the host so a detached fragment no longer holds it.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Records the tapped chord text and clears a leftover "42", which only seventh chords use. It
     * then marks the first tap, sends the answer and finally matches the spinner's entries to the
     * chord type.
     */
    override fun onItemClickList(position: Int) {
        AppLog.debug("Current inversion <${spinner.selectedItemPosition}>")

        // The index is read from currentChords, so it must be the list backing the adapter that
        // reported the tap.
        currentSelection = currentChords[position].toString()
        // A "42" inversion left over from a seventh chord is cleared before a triad can use it.
        if (currentSelection?.contains("7", false) == false &&
            HarmonyChord.currentInversion == "42"
        ) {
            AppLog.debug("Resetting Inversion")
            spinner.setSelection(0)
            setInversion(0, false)
            HarmonyChord.currentInversion = ""
        }
        if (!clicked) clicked = true
        AppLog.debug("Setting current selection <$currentSelection>")
        // The four chords named by R.string.it6, ger6, fr6 and n6 take no inversion and are sent
        // as they are. Any other chord is sent with the inversion the spinner currently shows.
        if (currentSelection != getString(R.string.it6) &&
            currentSelection != getString(R.string.ger6) &&
            currentSelection != getString(R.string.fr6) &&
            currentSelection != getString(R.string.n6)
        ) {
            setInversion(spinner.selectedItemPosition, true)
        } else if (currentSelection == getString(R.string.it6) ||
            currentSelection == getString(R.string.ger6) ||
            currentSelection == getString(R.string.fr6) ||
            currentSelection == getString(R.string.n6)
        ) {
            sendAnswer(currentSelection)
        }
        changeInversionsSpinner()
    }

    /**
     * Hides the spinner for the four special chords and shows it for all others, then forwards the
     * answer to the host and the view model.
     */
    fun sendAnswer(answer: String?) {
        if (inversionsEnabled) {
            when (answer) {
                getString(R.string.ger6) -> spinner.visibility = View.INVISIBLE
                getString(R.string.it6) -> spinner.visibility = View.INVISIBLE
                getString(R.string.n6) -> spinner.visibility = View.INVISIBLE
                getString(R.string.fr6) -> spinner.visibility = View.INVISIBLE
                else -> spinner.visibility = View.VISIBLE
            }
        }
        // A triad still marked with the seventh-only "42" inversion is not sent.
        if (!currentSelection?.contains("7")!! && HarmonyChord.currentInversion == "42")
            return

        AppLog.debug("Will send answer <$answer> to listeners")
        mListener?.verifyAnswer(answer!!)
        viewModel.verifyAnswer(answer!!)
    }

    /**
     * Stores the shared tonality and shows the matching list. A tonality whose text contains the
     * R.string.major string gives major chords and any other gives minor; the switch chooses
     * seventh or triad.
     */
    fun setTonality(tonality: String) {
        AppLog.debug("Setting current tonality <$tonality>")
        if (tonality != HarmonyChord.currentTonality) {
            HarmonyChord.currentTonality = tonality
        }
        when {
            (tonality.contains(getString(R.string.major))) -> {
                when {
                    (simpleSwitch.isChecked) -> {
                        recyclerView.swapAdapter(major7Adapter, true)
                        currentChords = chordsMajor7
                    }
                    else -> {
                        recyclerView.swapAdapter(majorAdapter, true)
                        currentChords = chordsMajor
                    }
                }
            }
            (simpleSwitch.isChecked) -> {
                recyclerView.swapAdapter(minor7Adapter, true)
                currentChords = chordsMinor7
            }
            else -> {
                recyclerView.swapAdapter(minorAdapter, true)
                currentChords = chordsMinor
            }
        }


    }


}
