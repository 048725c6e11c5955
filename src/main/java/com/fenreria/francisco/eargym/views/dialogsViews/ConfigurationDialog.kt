/*
 * Shows a full-screen, non-cancellable settings dialog for one exercise and binds its controls to
 * a ConfigurationDialogViewModel chosen by the activity id from the host activity's intent. The
 * view model's LiveData drives the flow. It first sends the keys of controls to hide, which are
 * removed and have their layout slots handed to a neighbouring view. It then sends a
 * Configuration2, whose values fill the spinners, checkboxes, seek bar and text fields. Each
 * control reports edits back through small listener and function objects. Pressing the positive
 * button asks the view model to validate, and the dialog closes only when that LiveData reports
 * true. Closing detaches the listeners of every tracked view and pops the fragment back stack.
 */
package com.fenreria.francisco.eargym.views.dialogsViews

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import chords.Configuration2
import app.callbacks.SelectionFinishedListener
import app.exercise.ActivityCatalog

import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.customViews.MultiSpinnerView
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.utils.ViewReplacer
import com.fenreria.francisco.eargym.viewmodels.EarGymViewModelFactory
import com.fenreria.francisco.eargym.viewmodels.dialogsViewModels.ConfigurationDialogViewModel

/**
 * Also acts as the SelectionFinishedListener for every MultiSpinnerView it fills, so multi-select
 * results come back through onSelectionFinished.
 */
class ConfigurationDialog : DialogFragment(), SelectionFinishedListener {

    /**
     * Holds -1 until onCreateDialog reads the real id from the intent extras. Every later branch
     * on the activity (the when in setConfigurationValues, the singing and harmony checks, the
     * toast text) depends on it.
     */
    private var activityId: Int = -1

    /**
     * Caches the spinner that setMeasureCounterSpinner builds in place of the roots view. A later
     * configuration emission can then reuse it, because the R.id.roots view has already been
     * swapped out.
     */
    private var measureCountSpinner: Spinner? = null

    /**
     * Holds the views whose listeners dismissDialog must detach. It can contain null, because some
     * setters add findViewById results without a check. The type checks in dismissDialog skip
     * those nulls, and adding a view twice keeps one entry.
     */
    private val currentViews: HashSet<View?> = HashSet()

    lateinit var viewModel: ConfigurationDialogViewModel

    /**
     * Ignores the back key. Together with the setCancelable(false) and
     * setCanceledOnTouchOutside(false) calls, a successful validation followed by dismissDialog is
     * the only path shown that closes the dialog.
     */
    private class NoBackPressDialog(activity: FragmentActivity?) : Dialog(activity!!, R.style.PopTheme) {
        override fun onBackPressed() {}
    }

    /**
     * Reads the activity id, gets its view model, builds the styled dialog with its layout, and
     * then registers the LiveData observers. Views are looked up later through
     * dialog.findViewById, so setContentView must run before any observer delivers.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val intent: Intent? = activity?.intent
        val bundleExtras: Bundle? = if (activity != null && intent != null) intent.extras else null
        // The !! throws if the hosting activity was started without extras. A missing
        // "activity_type" key yields 0 from getInt.
        this.activityId = bundleExtras!!.getInt("activity_type")
        // The factory picks a view model for this activity id, and the cast throws if it is not a
        // ConfigurationDialogViewModel.
        this.viewModel = EarGymViewModelFactory.obtainViewModel(this, activityId) as ConfigurationDialogViewModel
        val dialog = NoBackPressDialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.activity_configuration_dialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // The view model is told about creation before observers are attached. Any values it posts
        // here are still delivered, because LiveData hands the latest value to a new observer once
        // the fragment is started.
        viewModel.onCreatedDialog(context, activityId)
        // The removal observer is registered before the configuration observer. Lifecycle
        // observers are notified in registration order, so on start the pending removals are
        // applied before values are bound to the remaining views.
        handleViewsToRemove()
        handleObservers()


        return dialog
    }

    private fun handleViewsToRemove() {
        // The list is non-null by contract here; a null emission would throw at the !!.
        viewModel.getViewsToRemove().observe(this) {
            removeViews(it!!)
        }
    }

    private fun handleObservers() {
        viewModel.getConfiguration().observe(this) {
            setConfigurationValues(it!!)
        }
        // One LiveData carries both outcomes. true closes the dialog, while false or null shows
        // the error toast and leaves the dialog open for another attempt.
        viewModel.isConfigurationValidated().observe(this) {
            if (it == true)
                dismissDialog ()
            else
                showInvalidConfigurationToast()
        }
    }

    private fun showInvalidConfigurationToast() {
        // Harmony activities and activity 34 get the keys message. Every other activity gets the
        // octaves message.
        val message = if (ActivityCatalog.isHarmonyActivity(activityId) || activityId == 34)
            Global.resources.getString(R.string.invalid_config_keys)
        else Global.resources.getString(R.string.octaves_error)

        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Runs only after validation succeeds. It dismisses the dialog, tells the view model, then
     * detaches the listeners so no spinner, seek bar or multi-spinner can call into the view model
     * afterwards.
     */
    private fun dismissDialog() {
        dismiss()
        viewModel.onDialogClosed()
        // Checkboxes and EditTexts are also in the set, but only SeekBar, Spinner and
        // MultiSpinnerView listeners are cleared here.
        this.currentViews.forEach {
            if (it is SeekBar) {
                it.setOnSeekBarChangeListener(null)
            }
            if (it is Spinner) {
                it.onItemSelectedListener = null
            }
            if (it is MultiSpinnerView)
                it.removeListener()
        }
        this.currentViews.clear()
        val fragmentManager: FragmentManager = requireActivity().supportFragmentManager
        // The count is read once before the loop and each immediate pop removes one entry, so
        // every entry present at the start is popped. That includes the entry that showDialog
        // pushed.
        for (i in 0 until fragmentManager.backStackEntryCount)
            fragmentManager.popBackStackImmediate()

    }

    /**
     * Each known key removes one control or card and, where a neighbour is given, passes the
     * removed view's RelativeLayout params to it, so the neighbour moves into the freed position.
     * For example, "configuration_tutorial" removes showTutorial and showScore takes its params.
     * Unknown keys are ignored.
     */
    private fun removeViews(viewsToRemove: ArrayList<String>) {
        AppLog.debug("Removing views <$viewsToRemove>")
        viewsToRemove.forEach {
            when (it) {
                "configuration_auto_play_next" -> {
                    // The neighbour is looked up before the removal call. That is harmless either
                    // way, since it is a different view from the one being removed.
                    val viewToReplace = dialog?.findViewById<View>(R.id.alternateType)
                    removeCheckBoxView(R.id.playNextImmediately, viewToReplace)
                }
                "configuration_tutorial" -> {
                    val viewToReplace = dialog?.findViewById<View>(R.id.showScore)
                    removeCheckBoxView(R.id.showTutorial, viewToReplace)
                }
                "configuration_roots" ->  {
                    val viewToReplace = dialog?.findViewById<TextView>(R.id.rangeText)
                    removeConfigurationCardView(R.id.rootCard, R.id.rootNotesText, viewToReplace)
                }
                "configuration_direction" -> {
                    val viewToReplace = dialog?.findViewById<TextView>(R.id.rootNotesText)
                    removeConfigurationCardView(R.id.directionCard, R.id.directionText, viewToReplace)
                }
                "configuration_button" -> {
                    val viewToReplace = dialog?.findViewById<RelativeLayout>(R.id.CheckBoxesLayout)
                    removeConfigurationCardView(R.id.buttonsCard, R.id.buttonsText, viewToReplace)
                }
                "configuration_range" -> {
                    val viewToReplace = dialog?.findViewById<TextView>(R.id.buttonsText)
                    removeConfigurationCardView(R.id.octavesCard, R.id.rangeText, viewToReplace)
                }
                "configuration_abbreviations" -> {
                    // With no neighbour passed, the abbreviations checkbox is removed and nothing
                    // is repositioned into its slot.
                    removeCheckBoxView(R.id.nameAbbreviations, null)
                }
                "configuration_alternate_type" -> {
                    val viewToReplace = dialog?.findViewById<View>(R.id.nameAbbreviations)
                    removeCheckBoxView(R.id.alternateType, viewToReplace)
                }
                "configuration_tempo" -> {
                    removeTempoView()
                }
                "configuration_sound_on_correct" -> {
                    val viewToReplace = dialog?.findViewById<View>(R.id.playNextImmediately)
                    removeCheckBoxView(R.id.soundOnCorrect, viewToReplace)
                }
                "configuration_show_stave" -> {
                    val viewToReplace = dialog?.findViewById<View>(R.id.tempo)
                    removeCheckBoxView(R.id.showScore, viewToReplace)
                }
                "configuration_max_tries" -> {
                    // The max-tries field and its label are both removed through the checkbox
                    // helper. It accepts any TextView, which covers the EditText and its label.
                    removeCheckBoxView(R.id.tries_max, null)
                    removeCheckBoxView(R.id.maxTriesText, null)
                }
                "configuration_rhythm_tempo" -> {
                    removeCheckBoxView(R.id.RhythmTempo, null)
                    removeCheckBoxView(R.id.RhythmTempoText, null)
                }
                "configuration_instrument" -> {
                    val viewToReplace = dialog?.findViewById<TextView>(R.id.type)
                    removeConfigurationCardView(R.id.instument_card, R.id.instrument, viewToReplace)
                }
                "configuration_type" -> {
                    val viewToReplace = dialog?.findViewById<TextView>(R.id.directionText)
                    removeConfigurationCardView(R.id.harmonic_melodic_card, R.id.type, viewToReplace)
                }
            }
        }
    }

    /**
     * Removes the tempo label and seek bar, then re-anchors the max-tries label and field so they
     * do not point at the removed tempo views. Each step returns early when its view is missing,
     * and in that case the later repositioning steps are skipped.
     */
    private fun removeTempoView() {
        val tempoTextView = dialog!!.findViewById<TextView>(R.id.tempo) ?: return
        tempoTextView.layoutParams as? RelativeLayout.LayoutParams ?: return
        val tempoView = dialog!!.findViewById<TextView>(R.id.tempo)!!
        val parent = tempoView.parent as? ViewGroup ?: return
        parent.removeView(tempoView)
        val seekBar = dialog!!.findViewById<SeekBar>(R.id.seekBar) ?: return
        val seekBarParent = seekBar.parent as ViewGroup
        seekBarParent.removeView(seekBar)
        val triesMaxText = dialog!!.findViewById<TextView>(R.id.maxTriesText) ?: return
        // New params replace the label's old ones, dropping any rules that pointed at the removed
        // tempo views. The margins are in raw pixels, since setMarginStart and topMargin take
        // pixel values.
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.setMarginStart(35)
        lp.topMargin = 35
        // The label goes below showScore when that checkbox still exists. Otherwise it goes below
        // showTutorial, for example when "configuration_show_stave" was also in the removal list.
        if (dialog!!.findViewById<View>(R.id.showScore) != null)
            lp.addRule (RelativeLayout.BELOW, R.id.showScore)
        else
            lp.addRule (RelativeLayout.BELOW, R.id.showTutorial)
        triesMaxText.layoutParams = lp
        val maxTriesView = dialog!!.findViewById<EditText>(R.id.tries_max) ?: return
        val triesViewLp = maxTriesView.layoutParams as? RelativeLayout.LayoutParams ?: return
        // The field stays on the label's row: it is placed after the label and shares its text
        // baseline.
        triesViewLp.addRule (RelativeLayout.END_OF, R.id.maxTriesText)
        triesViewLp.addRule (RelativeLayout.ALIGN_BASELINE, R.id.maxTriesText)
        maxTriesView.layoutParams = triesViewLp
    }

    /**
     * Removes one view and gives its RelativeLayout params to viewToReplace, so viewToReplace
     * takes over the removed view's rules and margins. It does nothing if the id is not in the
     * dialog.
     */
    private fun removeCheckBoxView(checkBoxId: Int, viewToReplace: View?) {
        val checkBoxView = dialog!!.findViewById<TextView>(checkBoxId) ?: return
        // The cast throws ClassCastException if the view's parent is not a RelativeLayout.
        val top = checkBoxView.layoutParams as RelativeLayout.LayoutParams
        val parent = checkBoxView.parent as ViewGroup
        parent.removeView(checkBoxView)
        viewToReplace?.layoutParams = top
    }

    /**
     * Removes a card together with its title and gives the title's layout params to viewToReplace,
     * usually the next title down. The card is removed before the title's parent is checked, so a
     * title without a ViewGroup parent leaves the card gone but nothing repositioned.
     */
    private fun removeConfigurationCardView(cardViewId: Int, titleViewId: Int, viewToReplace: View?) {
        val cardView = dialog?.findViewById<CardView>(cardViewId) ?: return
        val titleText = dialog?.findViewById<TextView>(titleViewId) ?: return
        // If the title is not laid out in a RelativeLayout, the method returns before removing
        // anything.
        titleText.layoutParams as? RelativeLayout.LayoutParams ?: return
        val parent = cardView.parent as? ViewGroup ?: return
        parent.removeView(cardView)
        val titleParent = titleText.parent as? ViewGroup ?: return
        titleParent.removeView(titleText)
        viewToReplace?.layoutParams = titleText.layoutParams
    }

    /**
     * Binds every control to the emitted configuration. The activity id decides what the shared
     * instrument, type and direction slots show. Later steps then overwrite parts of that: harmony
     * activities and activities 24 and 25 swap the direction spinner for a multi-select. Views
     * removed earlier are skipped, because each setter returns or no-ops when its view is not
     * found.
     */
    private fun setConfigurationValues(configuration: Configuration2) {
        AppLog.debug("Setting views to the configuration <$configuration>")

        if (viewModel.isRootsConfigurableActivity(activityId))
            setRootsSpinner(configuration.roots)
        if (viewModel.isTonalitiesConfigurableActivity(activityId))
            setTonalitiesSpinner(configuration.tonalities)

        // The instrument, harmonic_melodic_spinner and direction slots are reused. Activity 33
        // shows instrument, chord count and direction, activity 60 shows rhythm instrument,
        // metronome instrument and time signature, and every other activity shows instrument,
        // harmonic or melodic type, and direction.
        when (activityId) {
            33 -> {
                setInstrumentSpinner(arrayId = R.array.instrument)
                setSpinner (
                    viewId = R.id.instrument_spinner,
                    method = InstrumentConfigReference(viewModel),
                    savedValue = Utilities.convertConfigurationValueToString(configuration.instrument)
                )
                setChordProgressionSpinner()
                // The adapter for this spinner is installed by setChordProgressionSpinner just
                // above, before the saved count is selected.
                setCountSpinner(R.id.harmonic_melodic_spinner, ChordCountReference(viewModel), configuration.chordProgressionCount.toString())
                setDirectionSpinnerData()
                setSpinner (
                    viewId = R.id.direction,
                    method = DirectionConfigReference(viewModel),
                    savedValue = Utilities.convertConfigurationValueToString(configuration.direction)
                )
            }
            // Activity 60 also turns the roots slot into a measure-count spinner and reads its
            // tempo from an EditText.
            60 -> {
                setRhythmInstrumentSpinner(
                    arrayId = R.array.rhythm_instrument,
                    method = RhythmInstrumentReference (viewModel),
                    savedValue = Utilities.convertConfigurationValueToString(configuration.rhythmInstrument)
                )
                setMetronomeInstrumentSpinner(
                    arrayId = R.array.rhythm_instrument_metronome,
                    method = MetronomeInstrumentReference (viewModel),
                    savedValue = Utilities.convertConfigurationValueToString(configuration.metronomeRhythmInstrument)
                )
                setTimeSignatureSpinner()
                setStringSpinner (
                    viewId = R.id.direction,
                    method = TimeSignatureReference(viewModel),
                    savedValue = configuration.timeSignature
                )
                setRhythmTempoTextListener(R.id.RhythmTempo, configuration.rhythmTempo.toString())
                // When roots are configurable, the roots multi-spinner is filled earlier in this
                // method, and then replaced here for this activity.
                setMeasureCounterSpinner(configuration)
            }
            else -> {
                setInstrumentSpinner(arrayId = R.array.instrument)
                setSpinner (
                    viewId = R.id.instrument_spinner,
                    method = InstrumentConfigReference(viewModel),
                    savedValue = Utilities.convertConfigurationValueToString(configuration.instrument)
                )
                setSpinnerData(R.id.harmonic_melodic_spinner, R.array.harmonic_melodic)
                setSpinner (
                    viewId = R.id.harmonic_melodic_spinner,
                    method = HarmonicMelodicReference(viewModel),
                    savedValue = Utilities.convertConfigurationValueToString(configuration.type)
                )

                setDirectionSpinnerData()
                setSpinner (
                    viewId = R.id.direction,
                    method = DirectionConfigReference(viewModel),
                    savedValue = Utilities.convertConfigurationValueToString(configuration.direction)
                )
            }
        }

        // This runs after the direction spinner was already filled in the when above. The
        // replacement multi-select takes its place, and the old spinner stays tracked so its
        // listener is cleared on dismiss.
        if (ActivityCatalog.isHarmonyActivity(activityId) ||
            activityId == 24 ||
            activityId == 25
            ) replaceDirectionSpinnerForMultiSpinner(configuration)


        // Both octave spinners offer 2 to 5. They share one view model callback and are told apart
        // by spinner id in OctaveSelectionListener.
        setOctaveSpinner (
            activity = activity,
            spinner = dialog?.findViewById<View>(R.id.octavesLower) as? Spinner,
            method = LowerOctaveReference(viewModel),
            data = arrayListOf(2, 3, 4, 5),
            savedValue = configuration.lowestOctave
        )
        setOctaveSpinner (
            activity = activity,
            spinner = dialog?.findViewById<View>(R.id.octavesHigher) as? Spinner,
            method = HigherOctaveReference(viewModel),
            data = arrayListOf(2, 3, 4, 5),
            savedValue = configuration.highestOctave
        )
        // setButtonSpinner installs its own adapter from the same array, replacing the one set
        // here.
        setSpinnerData(R.id.buttonSpinner, R.array.buttonTypes)
        setButtonSpinner(Utilities.convertConfigurationValueToString(configuration.buttonType))

        setMiscOptions(R.id.showTutorial, "configuration_tutorial", configuration.shouldShowTutorial)
        setMiscOptions(R.id.showScore, "configuration_show_stave", configuration.shouldShowStave)
        setMiscOptions(R.id.soundOnCorrect, "configuration_sound_on_correct", configuration.shouldPlaySoundOnCorrect)
        setMiscOptions(R.id.playNextImmediately, "configuration_auto_play_next", configuration.shouldAutoPlayNext)
        setMiscOptions(R.id.alternateType, "configuration_alternate_type", configuration.shouldAlternateTypeOnRepeat)
        // For singing activities the abbreviations checkbox is reused for showing the sung note,
        // under a different key.
        if (ActivityCatalog.isSingingActivity(activityId))
            setMiscOptions(R.id.nameAbbreviations, "configuration_show_note_sung", configuration.shouldShowNoteSung)
        else
            setMiscOptions(R.id.nameAbbreviations, "configuration_abbreviations", configuration.shouldUseNameAbbreviations)

        // Tempo and max tries are applied last. Their setters return quietly when the views were
        // removed.
        setTempoBar(configuration.tempo)
        setMaxTriesConfiguration(configuration.maxTries)
    }

    /**
     * Fills the shared R.id.roots multi-spinner with tonalities and relabels its title. Selections
     * come back to onSelectionFinished under "configuration_tonalities".
     */
    private fun setTonalitiesSpinner(loadedTonalities: ArrayList<String>) {
        val view: View = dialog?.findViewById(R.id.roots) ?: return
        currentViews.add(view)

        val selectedModes: ArrayList<Int> = viewModel.getSelectedModes()
        var dataArray: Array<String> = Global.resources.getStringArray(R.array.tonalitiesAll)
        // Only major selected gives the major list, and only minor selected gives the minor list.
        // Both or neither give the full list.
        if (selectedModes.contains(AppConstants.MAJOR_MODE_ID) && !selectedModes.contains(AppConstants.MINOR_MODE_ID)) dataArray = Global.resources.getStringArray(R.array.tonalitiesMajor)
        if (!selectedModes.contains(AppConstants.MAJOR_MODE_ID) && selectedModes.contains(AppConstants.MINOR_MODE_ID)) dataArray = Global.resources.getStringArray(R.array.tonalitiesMinor)

        dialog!!.findViewById<TextView>(R.id.rootNotesText).text = resources.getString(R.string.tonalities)
        (view as MultiSpinnerView).setItems (
            activityId,
            dataArray.asList(),
            loadedTonalities,
            this.getString(R.string.All),
            this,
            "configuration_tonalities"
        )
    }

    /**
     * Looks up the spinner by id and defers to the overload below. It does nothing if the view is
     * absent.
     */
    private fun setCountSpinner(viewId: Int, method: (Int) -> Unit, savedValue: String){
        val spinner: Spinner = dialog!!.findViewById(viewId) ?: return
        setCountSpinner(spinner, method, savedValue)
    }

    private fun setCountSpinner(spinner: Spinner, method: (Int) -> Unit, savedValue: String) {
        currentViews.add(spinner)
        // The listener is attached before the saved value is selected, so the spinner's selection
        // of that value also reaches the view model.
        spinner.onItemSelectedListener = IntSelectionListener (method)
        spinner.setSelection(Utilities.getSpinnerIndexByString(spinner, savedValue))
    }

    /**
     * For activity 60, puts a plain Spinner of measure counts where the roots multi-spinner was,
     * copying its layout params and relabelling the title.
     */
    private fun setMeasureCounterSpinner(configuration: Configuration2) {
        // On the cached path, only the listener and the saved selection are applied. The count is
        // passed as a string and parsed back by IntSelectionListener.
        if (measureCountSpinner != null) {
            setCountSpinner(measureCountSpinner!!, MeasureCountReference(viewModel), configuration.measureCount.toString())
            return
        }

        val oldView = dialog?.findViewById<MultiSpinnerView>(R.id.roots) ?: return
        currentViews.add(oldView)
        val params = oldView.layoutParams
        val newSpinner = Spinner(activity)
        currentViews.add(newSpinner)
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, resources.getStringArray(R.array.measures_count_array))
        dialog!!.findViewById<TextView>(R.id.rootNotesText).text = resources.getString(R.string.measures_count)
        newSpinner.adapter = adapter
        newSpinner.layoutParams = params
        newSpinner.setBackgroundColor(Color.parseColor("#00000000"))
        measureCountSpinner = newSpinner
        // The new spinner is cached before the swap, so a later call takes the cached path instead
        // of looking up R.id.roots.
        ViewReplacer.replaceView(oldView, newSpinner)
    }

    /**
     * Loads this activity's roots into the multi-spinner with the saved roots preselected. Changes
     * return through onSelectionFinished under "configuration_roots".
     */
    private fun setRootsSpinner(loadedRoots: ArrayList<String>) {
        val view = dialog?.findViewById<MultiSpinnerView>(R.id.roots) ?: return
        view.setItems(activityId,
            ActivityCatalog.getRootsArray(activityId),
            loadedRoots,
            this.getString(R.string.All),
            this,
            "configuration_roots"
        )
        currentViews.add(view)
    }

    /**
     * Swaps the direction spinner for a multi-select of inversions that takes over the same layout
     * params, preselected from customAnswerListData. Results return under
     * "configuration_inversions".
     */
    private fun replaceDirectionSpinnerForMultiSpinner(configuration: Configuration2) {
        val oldView = dialog!!.findViewById<Spinner>(R.id.direction) ?: return
        currentViews.add(oldView)
        val params = oldView.layoutParams
        val newView = MultiSpinnerView(requireActivity())
        dialog!!.findViewById<TextView>(R.id.directionText).text = resources.getString(R.string.inversions)
        newView.setItems (
            activityId,
            ArrayList(resources.getStringArray(R.array.Inversions).asList()),
            configuration.customAnswerListData,
            this.getString(R.string.All),
            this,
            "configuration_inversions"
        )
        Utilities.setColorFilter(newView.background, 0)
        newView.layoutParams = params
        ViewReplacer.replaceView(oldView, newView)
    }

    /**
     * Only installs data. The listener and saved selection are set by the setSpinner call that
     * follows it in setConfigurationValues.
     */
    private fun setInstrumentSpinner(arrayId: Int) {
        val spinner: Spinner? = dialog!!.findViewById(R.id.instrument_spinner)
        currentViews.add(spinner)
        val data = resources.getStringArray(arrayId)
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, data)
        spinner?.adapter = adapter
    }

    /**
     * Binds the button-type spinner and also restyles the R.id.buttons layout on every selection:
     * position 0 uses the default_button drawable, and any other position uses bubble_blue.
     */
    private fun setButtonSpinner (savedValue: String?) {
        val layoutView: View = dialog!!.findViewById(R.id.buttons) ?: return
        val spinner: Spinner = dialog?.findViewById(R.id.buttonSpinner) ?: return
        val data = resources.getStringArray(R.array.buttonTypes)
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, data)

        spinner.adapter = adapter
        currentViews.add(spinner)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            @SuppressLint("NewApi")
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The displayed label string is converted to a ConfigurationSelection before it
                // reaches the view model.
                val buttonType: AppConstants.Companion.ConfigurationSelection = Utilities.convertStringToConfigurationValue(parent.getItemAtPosition(position) as String)
                viewModel.onConfigurationSelected(buttonType)

                layoutView.background = ResourcesCompat.getDrawable(resources, if (position == 0) R.drawable.default_button else R.drawable.bubble_blue, null)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        spinner.setSelection(Utilities.getSpinnerIndexByString(spinner, savedValue))
    }

    /**
     * Binds one checkbox to a configuration key. Toggling it reports the new state under that key.
     */
    private fun setMiscOptions(cbId: Int, checkBoxType: String, checked: Boolean) {

        // Relabels the same checkbox for singing activities, so the key passed in and the visible
        // text agree with the show-notes-sung option.
        if (ActivityCatalog.isSingingActivity(activityId) && cbId == R.id.nameAbbreviations) {
            val params: RelativeLayout.LayoutParams = dialog!!.findViewById<View>(cbId)!!.layoutParams as RelativeLayout.LayoutParams
            val cb = dialog!!.findViewById<CheckBox>(cbId)
            cb.text = Global.resources.getString(R.string.show_notes_sung)
            cb.layoutParams = params
        }

        val cb: CompoundButton? = dialog!!.findViewById<CheckBox>(cbId)
        currentViews.add(cb)
        AppLog.info("Setting checkbox <$cb> - <$checkBoxType> - <$checked>")
        // The listener is attached before the saved state is applied. If the saved state differs
        // from the layout default, setting isChecked reports it through onConfigurationSelected.
        cb?.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            viewModel.onConfigurationSelected(isChecked, checkBoxType)
        }
        cb?.isChecked = checked
    }


    /**
     * The watcher is attached before the initial text is set, so setting the saved tempo passes
     * through the same parsing and reporting.
     */
    private fun setRhythmTempoTextListener(viewId: Int, defaultValue: String) {
        val editTextView = dialog?.findViewById<EditText>(viewId) ?: return
        currentViews.add(editTextView)
        editTextView.addTextChangedListener(RhythmTempoWatcher(editTextView, this))
        editTextView.setText(defaultValue)
    }

    /**
     * As with rhythm tempo, setText runs after the watcher is attached, so the saved value is
     * parsed and reported once.
     */
    private fun setMaxTriesConfiguration(numberOfMaxTries: Int) {
        val editTextView = dialog?.findViewById<EditText>(R.id.tries_max) ?: return
        currentViews.add(editTextView)
        editTextView.addTextChangedListener(MaxTriesWatcher(editTextView, this))
        editTextView.setText(numberOfMaxTries.toString())
    }

    /**
     * For activity 60, repurposes the harmonic/melodic spinner as the metronome instrument picker
     * and relabels its title. The saved value is selected after the adapter is installed.
     */
    private fun setMetronomeInstrumentSpinner(arrayId: Int, method: (AppConstants.Companion.ConfigurationSelection) -> Unit, savedValue: String) {
        val rhythmSpinner = dialog!!.findViewById<Spinner>(R.id.harmonic_melodic_spinner)
        currentViews.add(rhythmSpinner)
        val data = resources.getStringArray(arrayId)
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, data)

        rhythmSpinner.onItemSelectedListener = ConfigurationItemListener (method)
        dialog!!.findViewById<TextView>(R.id.type).text = resources.getString(R.string.metronome_instument)
        rhythmSpinner.adapter = adapter
        rhythmSpinner.setSelection(Utilities.getSpinnerIndexByString(rhythmSpinner, savedValue))
    }

    /**
     * For activity 60, fills the instrument spinner with rhythm instruments. The listener is
     * attached before the adapter and the saved selection are applied.
     */
    private fun setRhythmInstrumentSpinner(arrayId: Int, method: (AppConstants.Companion.ConfigurationSelection) -> Unit, savedValue: String) {
        val rhythmSpinner = dialog!!.findViewById<Spinner>(R.id.instrument_spinner)
        currentViews.add(rhythmSpinner)
        val data = resources.getStringArray(arrayId)
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, data)

        rhythmSpinner.onItemSelectedListener = RhythmInstrumentListener (method)
        rhythmSpinner.adapter = adapter
        rhythmSpinner.setSelection(Utilities.getSpinnerIndexByString(rhythmSpinner, savedValue))
    }

    /**
     * For activity 33, repurposes the harmonic/melodic spinner as a chord count picker holding the
     * integers 2 to 8. IntSelectionListener accepts these Int items directly.
     */
    private fun setChordProgressionSpinner() {
        val directionView: Spinner? = dialog!!.findViewById(R.id.harmonic_melodic_spinner)
        currentViews.add(directionView)
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item, arrayListOf(2, 3, 4, 5, 6, 7, 8)
        )

        dialog!!.findViewById<TextView>(R.id.type).text = resources.getString(R.string.chord_count)
        directionView?.adapter = adapter
    }

    /**
     * For activity 60, repurposes the direction spinner as a time-signature picker.
     * setStringSpinner later attaches the listener and the saved value.
     */
    private fun setTimeSignatureSpinner() {
        val directionView: Spinner? = dialog!!.findViewById(R.id.direction)
        currentViews.add(directionView)
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            arrayListOf("2/2", "2/4", "3/4", "4/4", "5/4", "6/4", "2/8", "3/8", "6/8", "9/8")
        )

        dialog!!.findViewById<TextView>(R.id.directionText).text = resources.getString(R.string.time_signature)
        directionView?.adapter = adapter
    }

    /**
     * Which resource array fills the direction spinner is decided by the view model for this
     * activity.
     */
    private fun setDirectionSpinnerData() {
        val directionView: Spinner? = dialog!!.findViewById(R.id.direction)
        currentViews.add(directionView)
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            resources.getStringArray(viewModel.getDirectionOrInversionsArrayId(activityId))
        )
        directionView?.adapter = adapter
    }

    /**
     * Maps a tempo to seek bar progress 0 to 100, inverted, so that a lower tempo value sits
     * further right. The view model receives raw progress only when the user lets go of the bar.
     */
    private fun setTempoBar(defaultTempo: Int) {
        val edSeekBar: SeekBar = dialog?.findViewById(R.id.seekBar) ?: return
        currentViews.add(edSeekBar)
        edSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Only a finished touch reports. Setting progress below in code does not reach the
            // view model, because onStopTrackingTouch fires only for user drags.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                viewModel.onTempoConfigurationChanged(seekBar.progress)
            }
        })
        // Integer arithmetic: tempo 250 gives 100, tempo 550 gives 100 - 300*100/600 = 50, and
        // tempo 850 gives 0. Tempos outside 250 to 850 give values outside 0 to 100.
        val position: Int = 100 - (defaultTempo - 250) * 100 / 600
        AppLog.debug("Loaded progress: <$position>")
        edSeekBar.max = 100
        edSeekBar.progress = position
    }

    private fun setSpinnerData(viewId: Int, arrayId: Int) {
        val spinnerView: Spinner? = dialog!!.findViewById(viewId)
        currentViews.add(spinnerView)
        val data = resources.getStringArray(arrayId)
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, data)
        spinnerView?.adapter = adapter
    }

    /**
     * Installs the Int octave list, attaches the selection listener, and selects the saved octave
     * by integer value. Unlike the other spinners, this one is not added to currentViews.
     */
    private fun setOctaveSpinner(activity: FragmentActivity?,
                                 spinner: Spinner?,
                                 method: (octave: Int, isHigherOctave: Boolean) -> Unit,
                                 data: ArrayList<Int>,
                                 savedValue: Int
                                 ) {
        spinner ?: return
        val adapter = ArrayAdapter(activity as Context, android.R.layout.simple_spinner_item, data)
        // Tablets use the app's own dropdown item layout. Other devices use the platform's simple
        // spinner item.
        if (Utilities.isTablet()) adapter.setDropDownViewResource(R.layout.spinner_layout) else adapter.setDropDownViewResource(android.R.layout.simple_spinner_item)
        spinner.adapter = adapter
        spinner.onItemSelectedListener = OctaveSelectionListener (method, spinner)
        spinner.setSelection(Utilities.getSpinnerIndexByInt(spinner, savedValue))
    }

    /**
     * Attaches a string listener and selects the saved string. The caller must already have set
     * the adapter, as setTimeSignatureSpinner does for the direction spinner.
     */
    private fun setStringSpinner(viewId: Int, method: (value: String) -> Unit, savedValue: String) {
        val spinner: Spinner? = dialog!!.findViewById(viewId)
        spinner ?: return
        currentViews.add(spinner)
        spinner.onItemSelectedListener = StringSelectionListener (method)
        spinner.setSelection(Utilities.getSpinnerIndexByString(spinner, savedValue))
    }

    /**
     * Shared binder for spinners whose items are ConfigurationSelection labels. The adapter is
     * installed beforehand by the matching data setter.
     */
    private fun setSpinner(viewId: Int, method: (AppConstants.Companion.ConfigurationSelection) -> Unit, savedValue: String) {
        val spinner: Spinner? = dialog!!.findViewById(viewId)
        spinner ?: return
        currentViews.add(spinner)
        spinner.onItemSelectedListener = SpinnerConfigurationListener(method)
        spinner.setSelection(Utilities.getSpinnerIndexByString(spinner, savedValue))
    }

    /**
     * Receives results from all multi-spinners in this dialog. The attribute name
     * ("configuration_roots", "configuration_tonalities" or "configuration_inversions") tells the
     * view model which setting changed.
     */
    override fun onSelectionFinished(selectedRoots: ArrayList<String>, attributeName: String) {
        viewModel.onRootsSelected(selectedRoots, attributeName)
    }

    /**
     * Runs each time the dialog starts, after onCreateDialog. The positive button is wired here so
     * it is in place whenever the dialog is visible.
     */
    override fun onStart() {
        super.onStart()

        //Positive Click Code
        viewModel.onDialogShow()
        // Validation is asynchronous from the dialog's point of view. The answer arrives through
        // the isConfigurationValidated observer, which either dismisses the dialog or shows a
        // toast.
        dialog!!.findViewById<Button>(R.id.positiveBtn).setOnClickListener {
            viewModel.onIsConfigurationValid()
        }
    }

    /**
     * Converts the selected rhythm-instrument label to a ConfigurationSelection and passes it on.
     * The parent is asserted non-null.
     */
    private class RhythmInstrumentListener(private val method: (AppConstants.Companion.ConfigurationSelection) -> Unit) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val instrument: String = parent!!.getItemAtPosition(position) as String
            method(Utilities.convertStringToConfigurationValue(instrument))
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Passes the selected item through as a plain string, used for the time signature.
     */
    private class StringSelectionListener(private val method: (value: String) -> Unit) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val value: String = parent!!.getItemAtPosition(position) as String
            method(value)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Reports the selected Int octave together with whether this is the higher-octave spinner,
     * decided from the spinner's view id rather than from the callback.
     */
    private class OctaveSelectionListener(private val method: (octave: Int, isHigherOctave: Boolean) -> Unit, private val spinner: Spinner) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            method(parent!!.getItemAtPosition(position) as Int, spinner.id == R.id.octavesHigher)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Converts the selected label to a ConfigurationSelection and passes it on. It is used for the
     * metronome instrument spinner.
     */
    private class ConfigurationItemListener(private val method: (AppConstants.Companion.ConfigurationSelection) -> Unit) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            method(Utilities.convertStringToConfigurationValue(parent!!.getItemAtPosition(position) as String))
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Removes any fragment still tagged "configuration_dialog" and records that removal on the
     * back stack, so dismissDialog's pops unwind it. It then shows this instance under the same
     * tag.
     */
    fun showDialog(fragmentManager: FragmentManager) {
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        val previousInstance: Fragment? = fragmentManager.findFragmentByTag("configuration_dialog")
        previousInstance?.let { fragmentTransaction.remove(it) }
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
        super.show(fragmentManager, "configuration_dialog")
    }

    /**
     * Forwards a measure count to the view model.
     */
    private class MeasureCountReference(private val receiver: ConfigurationDialogViewModel) : (Int) -> Unit {
        override fun invoke(p1: Int) = receiver.onMeasureCountConfigurationSelected(p1)
    }

    /**
     * Accepts both item types used by count spinners: Int items such as the chord counts 2 to 8,
     * and string items such as the measure-count array, which are parsed with toInt. A non-numeric
     * string throws NumberFormatException.
     */
    private class IntSelectionListener(private val method: (Int) -> Unit) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val value = parent!!.getItemAtPosition(position)
            val isInt = value is Int
            method(if (isInt) value as Int else (value as String).toInt())
        }
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Has the same body as HigherOctaveReference. Which octave changed travels in the Boolean
     * argument.
     */
    private class LowerOctaveReference(private val receiver: ConfigurationDialogViewModel) : (Int, Boolean) -> Unit {
        override fun invoke(p1: Int, p2: Boolean) = receiver.onOctaveSelected(p1, p2)
    }

    private class HigherOctaveReference(private val receiver: ConfigurationDialogViewModel) : (Int, Boolean) -> Unit {
        override fun invoke(p1: Int, p2: Boolean) = receiver.onOctaveSelected(p1, p2)
    }

    /**
     * Converts the selected label string to a ConfigurationSelection. It is used for instrument,
     * harmonic/melodic and direction spinners.
     */
    private class SpinnerConfigurationListener(private val method: (AppConstants.Companion.ConfigurationSelection) -> Unit) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val value = parent!!.getItemAtPosition(position) as String
            method(Utilities.convertStringToConfigurationValue(value))
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Parses the rhythm tempo field on each edit, rewrites invalid input, and reports the result
     * to the owner's view model.
     */
    private class RhythmTempoWatcher(private val editTextView: EditText, private val owner: ConfigurationDialog) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        @SuppressLint("SetTextI18n")
        override fun afterTextChanged(s: Editable) {
            // An empty field is ignored, so clearing the text while typing reports nothing.
            if (editTextView.text.isEmpty()) return
            var rhythmTempoConfig = 1
            try {
                rhythmTempoConfig = s.toString().toInt()
                if (rhythmTempoConfig > 200) rhythmTempoConfig = 100.also { editTextView.setText("100") }
                // Zero or negative input becomes 1. The setText call re-enters this watcher with
                // "1", which reports 1 before the outer call reports 1 as well.
                if (rhythmTempoConfig <= 0) rhythmTempoConfig = 1.also { editTextView.setText("1") }
            } catch (exception: NumberFormatException) {
                // Non-numeric input such as a lone "-" fails toInt. The text is reset to "1" and
                // the initial value of 1 is reported.
                editTextView.setText("1")
            }
            owner.viewModel.onRhythmTempoConfigurationChanged(rhythmTempoConfig)
        }
    }

    /**
     * Keeps max tries between 1 and 100. Out-of-range or unparseable text is rewritten, and the
     * clamped value is sent to the view model.
     */
    private class MaxTriesWatcher(private val editTextView: EditText, private val owner: ConfigurationDialog) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        @SuppressLint("SetTextI18n")
        override fun afterTextChanged(s: Editable) {
            if (editTextView.text.isEmpty()) return
            var maxTries = 1
            try {
                maxTries = s.toString().toInt()
                // For example, "250" becomes 100 and the field is rewritten to "100". That nested
                // edit reports 100, and then this call reports 100 too.
                if (maxTries > 100) maxTries = 100.also { editTextView.setText("100") }
                if (maxTries <= 0) maxTries = 1.also { editTextView.setText("1") }
            } catch (exception: NumberFormatException) {
                editTextView.setText("1")
            }
            owner.viewModel.onMaxTriesConfigurationChanged(maxTries)
        }
    }

    /**
     * Forwards a chord progression count to the view model.
     */
    private class ChordCountReference(private val receiver: ConfigurationDialogViewModel) : (Int) -> Unit {
        override fun invoke(p1: Int) = receiver.onChordCountConfigurationSelected(p1)
    }

    /**
     * Forwards the selected time signature string, such as "3/4", to the view model.
     */
    private class TimeSignatureReference(private val receiver: ConfigurationDialogViewModel) : (String) -> Unit {
        override fun invoke(p1: String) = receiver.onTimeSignatureChanged (p1)
    }

    /**
     * Rhythm instruments go through the same generic onConfigurationSelected as the instrument,
     * type and direction references.
     */
    private class RhythmInstrumentReference(private val receiver: ConfigurationDialogViewModel) : (AppConstants.Companion.ConfigurationSelection) -> Unit {
        override fun invoke(p1: AppConstants.Companion.ConfigurationSelection) = receiver.onConfigurationSelected(p1)
    }

    /**
     * Metronome instruments use a dedicated view model callback rather than the generic one.
     */
    private class MetronomeInstrumentReference(private val receiver: ConfigurationDialogViewModel) : (AppConstants.Companion.ConfigurationSelection) -> Unit {
        override fun invoke(p1: AppConstants.Companion.ConfigurationSelection) = receiver.onMetronomeInstrumentConfigurationSelected(p1)
    }

    /**
     * Forwards an instrument choice to the generic configuration callback.
     */
    private class InstrumentConfigReference(private val receiver: ConfigurationDialogViewModel) : (AppConstants.Companion.ConfigurationSelection) -> Unit {
        override fun invoke(p1: AppConstants.Companion.ConfigurationSelection) = receiver.onConfigurationSelected(p1)
    }

    /**
     * Forwards a harmonic or melodic choice to the generic configuration callback.
     */
    private class HarmonicMelodicReference(private val receiver: ConfigurationDialogViewModel) : (AppConstants.Companion.ConfigurationSelection) -> Unit {
        override fun invoke(p1: AppConstants.Companion.ConfigurationSelection) = receiver.onConfigurationSelected(p1)
    }

    /**
     * Forwards a direction choice to the generic configuration callback.
     */
    private class DirectionConfigReference(private val receiver: ConfigurationDialogViewModel) : (AppConstants.Companion.ConfigurationSelection) -> Unit {
        override fun invoke(p1: AppConstants.Companion.ConfigurationSelection) = receiver.onConfigurationSelected(p1)
    }


}
