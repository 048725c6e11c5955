/*
 * Holds the configuration-dialog settings for one exercise activity as a LiveData Configuration2.
 * onCreatedDialog builds per-activity defaults, opens that activity's shared preferences and
 * requests the stored copy, which arrives through onSharedPrefLoaded or onDataNotAvailable and is
 * filtered by setConfiguration before publishing. The UI handlers then change fields of the
 * current value in place, and onIsConfigurationValid rebuilds vexFlowRoots before asking the
 * AnswerService to judge it, with the answer coming back through configurationValid or
 * configurationInvalid. onDialogClosed saves the value and hands it to the AnswerService, so
 * onCreatedDialog must run first.
 */
package com.fenreria.francisco.eargym.viewmodels.dialogsViewModels

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

import chords.Configuration2

import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.ConfigurationSelection
import com.fenreria.francisco.eargym.model.sharedPreferences.SharedPreferencesApi

import app.callbacks.AnswerService
import app.callbacks.ConfigurationListener
import app.callbacks.SharedPrefListener
import app.exercise.ActivityCatalog

/**
 * The AnswerService reports which modes are available, validates a configuration and receives the
 * final one; this class serves as its ConfigurationListener and as the SharedPrefListener for
 * loading.
 */
class ConfigurationDialogViewModel(
    private var exerciseGenerator: AnswerService
) : ViewModel(), SharedPrefListener, ConfigurationListener {

    /**
     * Only assigned in onCreatedDialog; calling onDialogClosed earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sharedPrefs: SharedPreferencesApi

    /**
     * Keys of the dialog options to hide, published by onDialogShow.
     */
    private val configurationOptionsToRemove = MutableLiveData<ArrayList<String>>()
    /**
     * Stays -1 until onCreatedDialog, so onDialogShow before that falls to its else branch.
     */
    private var activityId = -1

    /**
     * A var so the overload taking a MutableLiveData can swap it; observers attached to the
     * previous instance see no later values.
     */
    private var configuration = MutableLiveData<Configuration2>()
    /**
     * Holds no value until the AnswerService first calls back with a verdict.
     */
    private val configurationValidated = MutableLiveData<Boolean>()

    /**
     * When the major mode is absent, every tonality that isMinor rejects is dropped; when the
     * minor mode is absent, every minor one is dropped. If neither mode is available, both
     * removals run and the tonality list ends empty.
     */
    private fun removeInvalidTonalities(configuration: Configuration2) {
        val selectedModes = getSelectedModes()

        if (!selectedModes.contains(AppConstants.MAJOR_MODE_ID)) {
            configuration.tonalities.removeAll(NonMinorTonalityPredicate)
        }
        if (!selectedModes.contains(AppConstants.MINOR_MODE_ID)) {
            configuration.tonalities.removeAll(MinorTonalityPredicate)
        }
    }

    /**
     * possibleInversions is rebuilt from customAnswerListData so the numeric and string forms
     * agree, and the value is published last, so observers only ever see the filtered tonalities.
     */
    private fun setConfiguration(configuration: Configuration2) {
        configuration.possibleInversions =
                Utilities.convertInversionsStringsToInt(configuration.customAnswerListData)

        removeInvalidTonalities(configuration)

        this.configuration.value = configuration
    }

    /**
     * Cleared first so that repeated validations do not pile up entries. Each root is converted
     * once per octave from lowestOctave to highestOctave inclusive, so 2 roots over octaves 3..4
     * make 4 converter calls; if lowestOctave is above highestOctave, the range is empty and no
     * roots result.
     */
    private fun setVexFlowRoots() {
        configuration.value!!.vexFlowRoots.clear()
        for ((_, value) in configuration.value!!.roots.withIndex()) {

            for (i in configuration.value!!.lowestOctave..configuration.value!!.highestOctave) {
                configuration.value!!.vexFlowRoots
                    .addAll(Utilities.convertToVexFlow(value, i.toString()))
            }
        }
        AppLog.debug("Converted roots <${configuration.value!!.vexFlowRoots}")
    }

    /**
     * Returns the same object as getConfiguration, but typed as mutable.
     */
    fun getConfigurationModel(): MutableLiveData<Configuration2> {
        return configuration
    }

    /**
     * This and configurationValid use LiveData.setValue, so the AnswerService must call them on
     * the main thread.
     */
    override fun configurationInvalid() {
        AppLog.debug("Configuration Invalid")
        configurationValidated.value = false
    }

    override fun configurationValid() {
        AppLog.debug("Configuration Valid")
        configurationValidated.value = true
    }

    fun getConfiguration(): LiveData<Configuration2> = configuration

    /**
     * Activities 10 to 13 get R.array.direction2 and every other id gets R.array.direction; the
     * parameter shadows the field of the same name.
     */
    fun getDirectionOrInversionsArrayId(activityId: Int): Int {
        return when (activityId) {
            10, 11, 12, 13 -> R.array.direction2
            else -> R.array.direction
        }
    }

    /**
     * Major comes before minor in the list, and the list is empty when the service reports
     * neither.
     */
    fun getSelectedModes() : ArrayList<Int> {
        val modes = ArrayList<Int>()
        if (exerciseGenerator.hasMajorTonalities()) {
            modes.add(AppConstants.MAJOR_MODE_ID)
        }
        if (exerciseGenerator.hasMinorTonalities()) {
            modes.add(AppConstants.MINOR_MODE_ID)
        }

        return modes
    }

    fun getViewsToRemove(): LiveData<ArrayList<String>> {
        return configurationOptionsToRemove
    }

    fun isConfigurationValidated(): LiveData<Boolean> {
        return configurationValidated
    }

    fun isRootsConfigurableActivity(activityId: Int): Boolean {
        return !ActivityCatalog.isHarmonyActivity(activityId)
    }

    fun isTonalitiesConfigurableActivity(activityId: Int): Boolean {
        return ActivityCatalog.isHarmonyActivity(activityId) ||
                activityId == 34
    }

    /**
     * Like the other ?.-guarded handlers, this does nothing before a configuration exists and
     * changes the value in place, so LiveData observers are not notified.
     */
    fun onChordCountConfigurationSelected(selection: Int) {
        AppLog.debug("Chord count changed to <$selection>")
        configuration.value?.chordProgressionCount = selection
    }

    fun onConfigurationSelected(selection: ConfigurationSelection) {
        AppLog.debug("Configuration changed to <$selection>")
        configuration.value?.setConfigurationValue(selection)
    }

    fun onConfigurationSelected(selection: Boolean, configurationOption: String) {
        AppLog.debug("<$configurationOption> configuration changed to <$selection>")
        configuration.value?.setConfigurationValue(selection, configurationOption)
    }

    @SuppressLint("CheckResult")
    fun onCreatedDialog(context: Context?, activityId: Int) {
        this.activityId = activityId

        // A fresh default object per dialog; setValue here also requires the main thread.
        configuration.value = Configuration2()

        // Chord and harmony activities both default to the HARMONIC chord type.
        if (ActivityCatalog.isChordsActivity(activityId) ||
            ActivityCatalog.isHarmonyActivity(activityId)) {
            configuration.value!!.type = (ChordType.HARMONIC)
        }

        // Activities 24 and 25 start with the full Inversions array as answers.
        if (activityId == 24 ||
            activityId == 25) {
            configuration.value!!.customAnswerListData =
                    ArrayList(Global.resources.getStringArray(R.array.Inversions).asList())
        }

        // Harmony activities keep only the first Inversions entry; since this runs after the 24/25
        // branch, it wins for any id matching both.
        if (ActivityCatalog.isHarmonyActivity(activityId)) {
            configuration.value!!.customAnswerListData =
                    ArrayList(Global.resources.getStringArray(R.array.Inversions).asList().subList(0, 1))
        }

        // The preference file is chosen per activity, so each activity keeps its own stored
        // configuration.
        val fileName = ActivityCatalog.getSharedPrefsKey(activityId)
        // A null context throws NullPointerException here, before any loading starts.
        sharedPrefs = SharedPreferencesApi(context!!, fileName)

        // The defaults are filtered before being handed to the loader, so they already match the
        // available modes.
        removeInvalidTonalities(configuration.value!!)

        // The result is delivered to this listener through onSharedPrefLoaded or
        // onDataNotAvailable rather than returned.
        sharedPrefs.loadObjectSync(
            configuration.value!!,
            Configuration2::class.java,
            this
        )
    }

    /**
     * A plain Configuration2 is published here, not the one onCreatedDialog prepared. The loader
     * calls this from its background coroutine, so it is published on the main thread.
     */
    override fun onDataNotAvailable() {
        Handler(Looper.getMainLooper()).post { setConfiguration(Configuration2()) }
    }

    /**
     * Order: persist, pass to the AnswerService, then switch the global instrument; a null
     * configuration throws on the first !!.
     */
    fun onDialogClosed() {
        AppLog.debug("Dialog closed")
        sharedPrefs.saveObject(configuration.value!!)
        exerciseGenerator.setConfiguration(configuration.value!!)
        Global.setCurrentInstrument(configuration.value!!.instrument)
    }

    /**
     * Each branch lists the option keys to hide for that activity id; 8 and 15 share a list, as do
     * 42, 43 and 44, and any unlisted id, including -1, hides only configuration_rhythm_tempo.
     */
    fun onDialogShow() {
        val arrayList: ArrayList<String>
        when (activityId) {
            2 -> arrayList = arrayListOf(
                "configuration_button",
                "configuration_abbreviations",
                "configuration_rhythm_tempo",
                "configuration_max_tries"
            )
            3 -> arrayList = arrayListOf(
                "configuration_instrument",
                "configuration_type",
                "configuration_show_stave",
                "configuration_alternate_type",
                "configuration_rhythm_tempo",
                "configuration_tempo"
            )
            4 -> arrayList = arrayListOf(
                "configuration_instrument",
                "configuration_type",
                "configuration_show_stave",
                "configuration_alternate_type",
                "configuration_button",
                "configuration_abbreviations",
                "configuration_rhythm_tempo",
                "configuration_tempo"
            )
            5 -> arrayList = arrayListOf(
                "configuration_button",
                "configuration_type",
                "configuration_rhythm_tempo",
                "configuration_alternate_type"
            )
            6 -> arrayList = arrayListOf(
                "configuration_instrument",
                "configuration_type",
                "configuration_show_stave",
                "configuration_direction",
                "configuration_roots",
                "configuration_range",
                "configuration_alternate_type",
                "configuration_tutorial",
                "configuration_rhythm_tempo",
                "configuration_tempo"
            )
            8, 15 -> arrayList = arrayListOf(
                "configuration_instrument",
                "configuration_type",
                "configuration_button",
                "configuration_rhythm_tempo",
                "configuration_abbreviations"
            )
            60 -> arrayList = arrayListOf(
                "configuration_range",
                "configuration_button",
                "configuration_abbreviations",
                "configuration_alternate_type",
                "configuration_show_stave",
                "configuration_tempo"
            )
            10 -> arrayList = arrayListOf(
                "configuration_rhythm_tempo",
                "configuration_abbreviations"
            )
            11 -> arrayList = arrayListOf(
                "configuration_instrument",
                "configuration_type",
                "configuration_show_stave",
                "configuration_alternate_type",
                "configuration_abbreviations",
                "configuration_rhythm_tempo",
                "configuration_tempo"
            )
            12 -> arrayList = arrayListOf(
                "configuration_instrument",
                "configuration_type",
                "configuration_show_stave",
                "configuration_alternate_type",
                "configuration_button",
                "configuration_abbreviations",
                "configuration_rhythm_tempo",
                "configuration_tempo"
            )
            13 -> arrayList = arrayListOf(
                "configuration_type",
                "configuration_rhythm_tempo",
                "configuration_alternate_type"
            )
            20 -> arrayList = arrayListOf(
                "configuration_rhythm_tempo",
                "configuration_direction"
            )
            21 -> arrayList = arrayListOf(
                "configuration_instrument",
                "configuration_type",
                "configuration_direction",
                "configuration_show_stave",
                "configuration_alternate_type",
                "configuration_rhythm_tempo",
                "configuration_tempo"
            )
            22 -> arrayList = arrayListOf(
                "configuration_instrument",
                "configuration_type",
                "configuration_direction",
                "configuration_show_stave",
                "configuration_alternate_type",
                "configuration_button",
                "configuration_abbreviations",
                "configuration_rhythm_tempo",
                "configuration_tempo"
            )
            23 -> arrayList = arrayListOf(
                "configuration_button",
                "configuration_type",
                "configuration_direction",
                "configuration_rhythm_tempo",
                "configuration_alternate_type"
            )
            24 -> arrayList = arrayListOf(
                "configuration_rhythm_tempo",
                "configuration_abbreviations"
            )
            25 -> arrayList = arrayListOf(
                "configuration_button",
                "configuration_abbreviations",
                "configuration_rhythm_tempo",
                "configuration_max_tries"
            )
            31 -> arrayList = arrayListOf(
                "configuration_instrument",
                "configuration_type",
                "configuration_range",
                "configuration_show_stave",
                "configuration_button",
                "configuration_abbreviations",
                "configuration_rhythm_tempo",
                "configuration_tempo"
            )
            32 -> arrayList = arrayListOf(
                "configuration_range",
                "configuration_button",
                "configuration_rhythm_tempo",
                "configuration_abbreviations"
            )
            33 -> arrayList = arrayListOf(
                "configuration_range",
                "configuration_button",
                "configuration_alternate_type",
                "configuration_rhythm_tempo",
                "configuration_abbreviations"
            )
            34 -> arrayList = arrayListOf(
                "configuration_type",
                "configuration_direction",
                "configuration_range",
                "configuration_alternate_type",
                "configuration_rhythm_tempo",
                "configuration_abbreviations"
            )
            41 -> arrayList = arrayListOf(
                "configuration_type",
                "configuration_direction",
                "configuration_roots",
                "configuration_alternate_type",
                "configuration_abbreviations",
                "configuration_rhythm_tempo",
                "configuration_tempo"
            )
            42, 43, 44 -> arrayList = arrayListOf(
                "configuration_instrument",
                "configuration_type",
                "configuration_direction",
                "configuration_roots",
                "configuration_range",
                "configuration_alternate_type",
                "configuration_show_stave",
                "configuration_abbreviations",
                "configuration_rhythm_tempo",
                "configuration_tempo"
            )
            45 -> arrayList = arrayListOf(
                "configuration_instrument",
                "configuration_type",
                "configuration_roots",
                "configuration_range",
                "configuration_button",
                "configuration_abbreviations",
                "configuration_alternate_type",
                "configuration_show_stave",
                "configuration_rhythm_tempo",
                "configuration_tempo"
            )
            else -> arrayList = arrayListOf("configuration_rhythm_tempo")
        }
        // Published with setValue, so onDialogShow must run on the main thread.
        configurationOptionsToRemove.value = arrayList
    }

    /**
     * vexFlowRoots is rebuilt first so that the validator sees the current roots and octave range;
     * the verdict comes back through configurationValid or configurationInvalid.
     */
    fun onIsConfigurationValid() {
        this.setVexFlowRoots()
        this.exerciseGenerator.isConfigurationValid(
            this.configuration.value!!,
            this
        )
    }

    /**
     * The generic setter picks the field by the option key string; this one writes the max-tries
     * option.
     */
    fun onMaxTriesConfigurationChanged(progress: Int) {
        AppLog.debug("Max tries changed to <$progress>")
        configuration.value?.setConfigurationValue(progress, "configuration_max_tries")
    }

    fun onMeasureCountConfigurationSelected(measureCount: Int) {
        AppLog.debug("measure count changed to <$measureCount>")
        configuration.value?.setConfigurationValue(measureCount, "configuration_measure_count")
    }

    fun onMetronomeInstrumentConfigurationSelected(selection: ConfigurationSelection) {
        AppLog.debug("Configuration changed to <$selection>")
        configuration.value?.setMetronomeInstrumentValue(selection)
    }

    /**
     * Each end of the range is set separately; if lowestOctave ends above highestOctave,
     * setVexFlowRoots yields no roots.
     */
    fun onOctaveSelected(octave: Int, higherOctave: Boolean) {
        AppLog.debug("Received octave Higher? <$higherOctave> Value <$octave>")
        if (higherOctave) {
            configuration.value!!.highestOctave = octave
        } else {
            configuration.value!!.lowestOctave = octave
        }
    }

    fun onRhythmTempoConfigurationChanged(rhythmTempo: Int) {
        AppLog.debug("Tempo changed to <$rhythmTempo>")
        configuration.value?.setConfigurationValue(rhythmTempo, "configuration_rhythm_tempo")
    }

    /**
     * The attribute name picks which field receives the selection, and any other name is ignored.
     * Roots and tonalities take the list as given, while inversions update both the numeric
     * possibleInversions and the string customAnswerListData, matching what setConfiguration
     * derives on load.
     */
    fun onRootsSelected(selection: ArrayList<String>, attributeName: String) {
        AppLog.debug("Received Multi spinner selection <$selection>")
        if (attributeName == "configuration_roots") {
            configuration.value!!.roots = selection
        }
        if (attributeName == "configuration_inversions") {
            configuration.value!!.possibleInversions =
                    Utilities.convertInversionsStringsToInt(selection)
            configuration.value!!.customAnswerListData = selection
            AppLog.info("Possible inversions selected <${configuration.value!!.possibleInversions}>")
        }
        if (attributeName == "configuration_tonalities") {
            configuration.value!!.tonalities = selection
        }
    }

    override fun onSharedPrefLoaded(data: Any) {
        // Throws ClassCastException if the loader delivers anything other than a Configuration2.
        this.setConfiguration(data as Configuration2)
    }

    /**
     * The keyed load callback is ignored; this model loads only through the unkeyed one.
     */
    override fun onSharedPrefLoaded(key: String, data: Any) {}

    fun onTempoConfigurationChanged(tempo: Int) {
        // With integer division this works out to 850 minus 6 times tempo: 0 gives 850, 50 gives
        // 1100 - 550 = 550, 33 gives 1100 - 448 = 652, 100 gives 250, so a higher slider value
        // stores a smaller number.
        val newTempo = 1100 - (250 + (600 * tempo) / 100)
        AppLog.debug("Tempo changed to <$newTempo>")
        configuration.value?.setConfigurationValue(newTempo, "configuration_tempo")
    }

    fun onTimeSignatureChanged(selection: String) {
        AppLog.debug("Time signature changed to <$selection>")
        // Stored as given, with no check against a list of signatures.
        configuration.value?.timeSignature = selection
    }

    /**
     * Replaces the LiveData object itself; not to be confused with the private overload taking a
     * Configuration2, which filters and then publishes.
     */
    fun setConfiguration(configuration: MutableLiveData<Configuration2>) {
        this.configuration = configuration
    }
}
