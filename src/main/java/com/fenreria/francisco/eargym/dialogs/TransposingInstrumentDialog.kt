/*
 * Holds the user's chosen transposing instruments, picks one at random as the current instrument,
 * and shifts a note index by an interval that depends on that instrument. showDialog loads the
 * saved list for the given activity through this listener, presents every name from
 * R.array.instruments as a checkbox with a select-all switch, and saves on Done only when at least
 * one is chosen. setNextInstrument must run on a non-empty list before getTransposedNote, since
 * the shift is chosen by comparing currentInstrument with localized resource strings.
 */
package com.fenreria.francisco.eargym.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import app.callbacks.SharedPrefListener
import app.exercise.ActivityCatalog
import app.exercise.MusicTheoryData
import collections.ArrayUtils
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.model.sharedPreferences.SharedPreferencesApi
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

object TransposingInstrumentDialog : SharedPrefListener {

    /**
     * Names are kept as displayed resource text; the dialog, the loader and setNextInstrument all
     * share this one list.
     */
    var instruments = arrayListOf<String>()
    var currentInstrument = ""

    /**
     * When nothing is saved, the list keeps whatever it already holds.
     */
    override fun onDataNotAvailable() {}

    override fun onSharedPrefLoaded(key: String, data: Any) {
        // Replaces the list for any key, so the loaded list is what the checkboxes start from.
        instruments = data as ArrayList<String>
    }

    override fun onSharedPrefLoaded(data: Any) {}

    /**
     * Gets the id of a transposed note depending on the currently selected instrument.
     *
     * Results below 0 or above 47 are shifted by one octave (12).
     * @param noteIndex - index of the note.
     */
    private fun getTransposedId(noteIndex: Int): Int {
        // Example: clarinet_bb with index 1 gives 1 - 2 = -1, wrapped up to 11; alto_sax with 46
        // gives 49, wrapped down to 37. An instrument matching no case leaves the index unchanged.
        var transposedId = noteIndex
        when (currentInstrument) {
            // Matching uses the string resources in the current locale, so currentInstrument must
            // hold that same text.
            Global.resources.getString(R.string.clarinet_bb),
            Global.resources.getString(R.string.bass_clarinet),
            Global.resources.getString(R.string.trumpet_b),
            Global.resources.getString(R.string.soprano_sax),
            Global.resources.getString(R.string.tenor_sax) -> {
                transposedId -= 2
            }
            Global.resources.getString(R.string.clarinet_a) -> {
                transposedId -= 3
            }
            Global.resources.getString(R.string.alto_flute) -> {
                transposedId -= 5
            }
            Global.resources.getString(R.string.clarinet_eb),
            Global.resources.getString(R.string.alto_sax),
            Global.resources.getString(R.string.baritone_sax) -> {
                transposedId += 3
            }
            Global.resources.getString(R.string.english_horn),
            Global.resources.getString(R.string.french_horn) -> {
                transposedId -= 7
            }
        }
        // A single octave wrap is enough for inputs 0..47, since the shifts range from -7 to +3;
        // inputs further out are not brought into range.
        if (transposedId < 0) {
            transposedId += 12
        }
        if (transposedId > 47) {
            transposedId -= 12
        }
        return transposedId
    }

    /**
     * Gets the transposed note depending of the instrument selected.
     * @param noteIndex - index of the note.
     */
    fun getTransposedNote(noteIndex: Int) : String {
        // The !! throws if MusicTheoryData.notes has no entry for the transposed id.
        return MusicTheoryData.notes[getTransposedId(noteIndex)]!!.name
    }

    /**
     * Sets the next instrument.
     */
    fun setNextInstrument() {
        // random() throws NoSuchElementException on an empty list, so a non-empty selection must
        // be loaded or chosen first.
        currentInstrument = instruments.random()
    }

    /**
     * Show the transposing instruments dialog.
     * @param activityIndex - index of an application activity.
     * @param context - context where the dialog will be shown.
     */
    @SuppressLint("InflateParams")
    fun showDialog(activityIndex: Int, context: Context) {
        val sharedPrefs = SharedPreferencesApi(context, ActivityCatalog.getSharedPrefsKey(activityIndex))
        val type = object : TypeToken<ArrayList<String>>() {}.type
        sharedPrefs.loadObjectSync(AppConstants.SHARED_PREFS_KEY_TRANSPOSING_INSTRUMENTS_READING,
                arrayListOf<String>(), type, this)
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)
        // This local array of all names shadows the field; inside the listeners this.instruments
        // is the selection and instruments is the full list.
        val instruments = Global.resources.getStringArray(R.array.instruments)
        // Every box starts unchecked here; the real checks are applied after show from the loaded
        // selection.
        val checkedItems = BooleanArray(31)
        val dialogBoxView = LayoutInflater.from(context).inflate(R.layout.dialog_box,
                null)
        val title = dialogBoxView.findViewById<TextView>(R.id.title)
        title.setText(R.string.select_instruments)
        builder.setCustomTitle(dialogBoxView)
        // Keeps the selection in step with each tap without adding duplicates.
        builder.setMultiChoiceItems(instruments, checkedItems) { _, which, isChecked ->
            if (!isChecked && instruments[which] in this.instruments) {
                this.instruments.remove(instruments[which])
            } else if (isChecked
                    && instruments[which] !in this.instruments) {
                this.instruments.add(instruments[which])
            }
        }
        builder.setPositiveButton(R.string.done, null)
        val dialog = builder.create()
        dialog.show()
        val okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val listview = dialog.listView
        val listAdapter = dialog.listView.adapter
        // Rows map to array entries by index, so a row is checked exactly when its name is in the
        // loaded selection.
        for (i in 0 until listAdapter.count) {
            if (instruments[i] in this.instruments) {
                listview.setItemChecked(i, true)
            } else {
                listview.setItemChecked(i, false)
            }
        }
        // Replaces the default handler so an empty selection shows a toast and keeps the dialog
        // open.
        okButton.setOnClickListener {
            if (TransposingInstrumentDialog.instruments.isEmpty()) {
                Toast.makeText(context, Global.resources.getString(R.string.error_message2), Toast.LENGTH_SHORT).show()
            } else {
                sharedPrefs.saveObject(AppConstants.SHARED_PREFS_KEY_TRANSPOSING_INSTRUMENTS_READING,
                        this.instruments)
                dialog.dismiss()
            }
        }
        val selectAllSwitch = dialogBoxView.findViewById<SwitchCompat>(
                R.id.switchDB)

        // Checks or unchecks every row to match the switch and adds or removes each name directly,
        // skipping names already in the wanted state.
        selectAllSwitch.setOnClickListener {
            if (selectAllSwitch.isChecked) {
                for (i in 0 until listview.adapter.count) {
                    listview.setItemChecked(i, true)
                    if (instruments[i] !in this.instruments) {
                        this.instruments.add(instruments[i])
                    }
                }
            } else {
                for (i in 0 until listview.adapter.count) {
                    listview.setItemChecked(i, false)
                    if (instruments[i] in this.instruments) {
                        this.instruments.remove(instruments[i])
                    }
                }
            }
        }
    }
}
