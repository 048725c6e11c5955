/*
 * Keeps a process-wide list of selected rhythm codes and shows a non-cancelable dialog of nine
 * toggle buttons for editing it. showRhythmMenu first loads the saved list for the given activity,
 * with this object as the SharedPrefListener, so onSharedPrefLoaded replaces selectedRhythms or
 * onDataNotAvailable appends the two default codes. Each button then gets a click toggle and an
 * initial background read from that list, so the load comes before setUpButton. The Done button
 * checks the selection's size and Utilities.isRhythmSelectionValid, and only then saves the list
 * and hands it to the RhythmAnswersFragment in R.id.container.
 */
package com.fenreria.francisco.eargym.dialogs

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import app.callbacks.SharedPrefListener
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.model.sharedPreferences.SharedPreferencesApi
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.views.answersFragmentViews.RhythmAnswersFragment
import com.fenreria.francisco.eargym.views.resultsFragmentViews.RhythmAnswersResultFragment
import app.exercise.ActivityCatalog
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

object RhythmMenuDialog : SharedPrefListener {

    /**
     * Lives as long as the object, so a selection carries over between dialogs; it is both what
     * the buttons highlight and what Done saves.
     */
    private var selectedRhythms = arrayListOf<String>()

    /**
     * Set two rhythms as default selection.
     */
    private fun setDefaultSelection() {
        // Appends to whatever the list already holds; it is called only when no saved data exists
        // or the saved list is empty.
        selectedRhythms.add("h")
        selectedRhythms.add("q")
    }

    /**
     * Set the click listener.
     */
    private fun setListener(relativeLayout: RelativeLayout, rhythm: String) {
        // Each click flips this code's membership and paints green for selected and transparent
        // for not, so the view keeps matching selectedRhythms.
        relativeLayout.setOnClickListener {
            if (rhythm in selectedRhythms) {
                relativeLayout.setBackgroundColor(Color.TRANSPARENT)
                selectedRhythms.remove(rhythm)
            } else {
                relativeLayout.setBackgroundColor(Color.GREEN)
                selectedRhythms.add(rhythm)
            }
        }
    }

    /**
     * Set the rhythm as selected.
     */
    private fun setSelected(relativeLayout: RelativeLayout, rhythm: String) {
        // Gives the button its starting color from the loaded list, since a freshly inflated
        // layout carries no selection state of its own.
        if (rhythm in selectedRhythms) {
            relativeLayout.setBackgroundColor(Color.GREEN)
        } else {
            relativeLayout.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Set up a button by using it's id and text view id.
     */
    private fun setUpButton(view: View,
                            textViewId: Int,
                            rhythm: String,
                            phoneTextSize: Float,
                            tabletTextSize: Float,
                            layoutId: Int) {
        // The code string itself is the button label, drawn in Global.musicFont; every call here
        // passes 45 for phones and 65 for tablets.
        val textView = view.findViewById<TextView>(textViewId)
        textView.isAllCaps = false
        textView.typeface = Global.musicFont
        textView.text = rhythm
        if (Utilities.isTablet()) {
            textView.textSize = tabletTextSize
        } else {
            textView.textSize = phoneTextSize
        }
        val relativeLayout = view.findViewById<RelativeLayout>(layoutId)
        setListener(relativeLayout, rhythm)
        setSelected(relativeLayout, rhythm)
    }


    override fun onDataNotAvailable() {
        setDefaultSelection()
    }

    override fun onSharedPrefLoaded(key: String, data: Any) {
        // Loads for other keys are ignored, leaving the current list in place.
        if (key == AppConstants.SHARED_PREFS_KEY_RHYTHM_READING) {
            // The loaded list object becomes the one the buttons edit and Done saves; an empty
            // saved list falls back to the defaults.
            selectedRhythms = data as ArrayList<String>
            if (selectedRhythms.isEmpty()) {
                setDefaultSelection()
            }
            AppLog.debug("Selected rhythms <$selectedRhythms>")
        }
    }

    override fun onSharedPrefLoaded(data: Any) {}

    /**
     * Show the rhythm menu.
     * @param activityIndex index of an application activity.
     * @param context context where the dialog will be shown.
     * @param fragmentManager - fragment manager used to get the fragment
     */
    fun showRhythmMenu(activityIndex: Int,
                               context: Context,
                               fragmentManager: FragmentManager) {


        // Precondition: R.id.container must hold a RhythmAnswersFragment, otherwise this cast
        // throws before the dialog appears.
        var rhythmAnswersFragment = fragmentManager.findFragmentById(R.id.container)
                as RhythmAnswersFragment
        var rhythmAnswersResultFragment = fragmentManager.findFragmentById(
                                    R.id.results_container) as RhythmAnswersResultFragment


        val sharedPrefs = SharedPreferencesApi(context, ActivityCatalog.getSharedPrefsKey(activityIndex))
        val type = object : TypeToken<ArrayList<String>>() {}.type
        // Requested before any button is set up because setSelected reads selectedRhythms to pick
        // each initial background; the empty list is the fallback value.
        sharedPrefs.loadObjectSync(AppConstants.SHARED_PREFS_KEY_RHYTHM_READING, arrayListOf<String>(), type, this)
        val builder = AlertDialog.Builder(context)
        // Back and outside taps don't close it, so Done with a valid selection is the only way
        // out.
        builder.setCancelable(false)
        val dialogBoxView = LayoutInflater.from(context).inflate(R.layout.rhythm_menu_dialog, null)
        setUpButton(dialogBoxView, R.id.halfNoteText, "h", 45f, 65f, R.id.halfNoteLayout)
        setUpButton(dialogBoxView, R.id.quarterNoteText, "q", 45f, 65f, R.id.quarterNoteLayout)
        setUpButton(dialogBoxView, R.id.eightNoteText, "e", 45f, 65f, R.id.eightNoteLayout)
        setUpButton(dialogBoxView, R.id.sixteenthNoteText, "s", 45f, 65f, R.id.sixteenthNoteLayout)
        setUpButton(dialogBoxView, R.id.dottedHalfNoteText, "d", 45f, 65f, R.id.dottedHalfNoteLayout)
        setUpButton(dialogBoxView, R.id.dottedQuarterNoteText, "j", 45f, 65f, R.id.dottedQuarterNoteLayout)
        setUpButton(dialogBoxView, R.id.dottedEightNoteText, "i", 45f, 65f, R.id.dottedEightNoteLayout)
        setUpButton(dialogBoxView, R.id.quarterTrioleText, "t", 45f, 65f, R.id.quarterTrioleLayout)
        setUpButton(dialogBoxView, R.id.eightNoteTrioleText, "T", 45f, 65f, R.id.eightNoteTrioleLayout)

        builder.setView(dialogBoxView)
        // A null listener here plus a custom one attached after show keeps the dialog open on
        // invalid input; the button can only be fetched once the dialog is shown.
        builder.setPositiveButton(R.string.done, null)
        val dialog = builder.create()
        dialog.show()
        val okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        okButton.setOnClickListener {
            // Example: ["h"] is rejected with a toast, ["h", "q"] passes this size check, and a
            // list holding "." needs at least three entries, so [".", "h"] is rejected.
            if (selectedRhythms.size >= 2) {
                if (selectedRhythms.contains(".")) {
                    if (selectedRhythms.size < 3) {
                        Toast.makeText(Global.appContext, Global.resources.getString(R.string.invalid_rhythm), Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                }
            } else {
                Toast.makeText(Global.appContext, Global.resources.getString(R.string.invalid_rhythm), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The size check is only a first filter; the object form of the selection must also
            // pass Utilities.isRhythmSelectionValid before anything is saved.
            val rhythmObjectList = Utilities.convertRhythmsStringsToObjects(selectedRhythms)
            if (Utilities.isRhythmSelectionValid(rhythmObjectList)) {
                dialog.dismiss()
                AppLog.debug("Final selection: <$selectedRhythms> ")
                // Saved under the same key the loader reads, then passed to setAdapter of the
                // answers fragment.
                sharedPrefs.saveObject(AppConstants.SHARED_PREFS_KEY_RHYTHM_READING, selectedRhythms)
                rhythmAnswersFragment.setAdapter(selectedRhythms)
            } else {
                Toast.makeText(Global.appContext, Global.resources.getString(R.string.invalid_rhythm), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
