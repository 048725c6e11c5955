/*
 * Singleton that holds the clef identifiers chosen for a reading exercise and the one currently
 * drawn from them. showClefsMenu loads the stored list through a SharedPreferencesApi keyed per
 * activity, with this object as the listener. The load callbacks either replace clefs or fill in
 * treble, alto and bass. Each row in the dialog toggles one clef in or out of clefs and is tinted
 * green while selected, and Done saves the list only when it is non-empty. setNextClef draws
 * currentClef from clefs, while currentClefName and the octave helpers map clef identifiers to a
 * localized name and an octave range.
 */
package com.fenreria.francisco.eargym.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.callbacks.SharedPrefListener
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.model.sharedPreferences.SharedPreferencesApi
import com.google.gson.reflect.TypeToken
import app.exercise.ActivityCatalog

object ClefSelectorDialog : SharedPrefListener {
    /**
     * Shared mutable list that the row listeners toggle, onSharedPrefLoaded replaces and
     * setNextClef reads; because this is a singleton, its contents outlive each dialog within the
     * process.
     */
    internal var clefs = ArrayList<String>()
    /**
     * Empty until setNextClef runs, and currentClefName throws on the empty value, so read the
     * name only after a clef has been drawn.
     */
    var currentClef = ""

    /**
     * Appends to whatever clefs already holds rather than replacing it.
     */
    private fun setDefaultSelection() {
        clefs.add("treble")
        clefs.add("alto")
        clefs.add("bass")
    }

    // Picks one of the selected clefs at random
    fun setNextClef() {
        // shuffled returns a new list, so the order of clefs itself is untouched; take(1)[0] is
        // its first element.
        currentClef = clefs.shuffled().take(1)[0]
    }

    /**
     * Maps currentClef to its localized string; any id not listed here, including the initial
     * empty string, throws IllegalArgumentException carrying that id.
     */
    val currentClefName
        get() = when (currentClef) {
            "soprano" -> Global.resources.getString(R.string.soprano)
            "subbass" -> Global.resources.getString(R.string.subbass)
            "french" -> Global.resources.getString(R.string.french_violin)
            "treble" -> Global.resources.getString(R.string.treble)
            "alto" -> Global.resources.getString(R.string.alto)
            "bass" -> Global.resources.getString(R.string.bass)
            "tenor" -> Global.resources.getString(R.string.tenor)
            "mezzo-soprano" -> Global.resources.getString(R.string.mezzo)
            "baritone-c" -> Global.resources.getString(R.string.baritone_c)
            "baritone-f" -> Global.resources.getString(R.string.baritone_f)
            else -> throw IllegalArgumentException(currentClef)
        }

    /**
     * Top octave of a clef's range; treble, soprano, french and any unlisted id fall to 5, so
     * "bass" gives 3 and "alto" gives 4.
     */
    fun getMaxClefOctave(clef: String): Int = when (clef) {
        "alto",
        "tenor",
        "mezzo-soprano" -> 4
        "subbass",
        "bass",
        "baritone-c",
        "baritone-f" -> 3
        else -> 5
    }

    /**
     * Always one below getMaxClefOctave for the same id, giving ranges such as bass 2..3, alto
     * 3..4 and treble 4..5.
     */
    fun getMinClefOctave(clef: String): Int = when (clef) {
        "alto",
        "tenor",
        "mezzo-soprano" -> 3
        "subbass",
        "bass",
        "baritone-c",
        "baritone-f" -> 2
        else -> 4
    }

    private fun setListener (layout: RelativeLayout, type:String) {
        // Tapping a selected row removes its clef and clears the tint, and tapping an unselected
        // one adds it and paints it green, so tint and membership stay in step as long as
        // setSelected set the starting tint from the same list.
        layout.setOnClickListener { _ ->
            if (clefs.contains(type)) {
                layout.setBackgroundColor(Color.TRANSPARENT)
                clefs.remove(type)
            } else {
                layout.setBackgroundColor(Color.GREEN)
                clefs.add(type)
            }
        }
    }

    private fun setSelected (layout: RelativeLayout, type:String) {
        val color = if (clefs.contains(type)) Color.GREEN else Color.TRANSPARENT
        layout.setBackgroundColor(color)
    }

    @SuppressLint("InflateParams")
    fun showClefsMenu (activityId: Int, context: Context) {

        // The key comes from the activity id, so each exercise keeps its own clef selection.
        val sharedPrefs = SharedPreferencesApi(
            context,
            ActivityCatalog.getSharedPrefsKey(activityId)
        )
        // Captures the full generic type ArrayList<String>, which erasure would otherwise lose, so
        // the loader can rebuild the list.
        val clefListType = object : TypeToken<ArrayList<String>>(){}.type
        // The row tints below read clefs as it stands when they run, so they show the loaded
        // selection only once a load callback has updated it.
        sharedPrefs.loadObjectSync(AppConstants.SHARED_PREFS_KEY_CLEFS_READING, ArrayList<String>(), clefListType, this)

        val dialogBuilder = AlertDialog.Builder(context)

        // Not cancelable, so Done is the only way out, and Done refuses an empty selection.
        dialogBuilder.setCancelable(false)

        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.clefs_menu_dialog, null)

        dialogView.findViewById<RelativeLayout>(R.id.relativeLayout2).apply {
            setListener(this, "french")
            setSelected(this, "french")
        }
        dialogView.findViewById<RelativeLayout>(R.id.relativeLayout3).apply {
            setListener(this, "mezzo-soprano")
            setSelected(this, "mezzo-soprano")
        }
        dialogView.findViewById<RelativeLayout>(R.id.relativeLayout4).apply {
            setListener(this, "treble")
            setSelected(this, "treble")
        }
        dialogView.findViewById<RelativeLayout>(R.id.relativeLayout5).apply {
            setListener(this, "bass")
            setSelected(this, "bass")
        }
        dialogView.findViewById<RelativeLayout>(R.id.relativeLayout6).apply {
            setListener(this, "soprano")
            setSelected(this, "soprano")
        }
        dialogView.findViewById<RelativeLayout>(R.id.relativeLayout7).apply {
            setListener(this, "subbass")
            setSelected(this, "subbass")
        }
        dialogView.findViewById<RelativeLayout>(R.id.relativeLayout8).apply {
            setListener(this, "alto")
            setSelected(this, "alto")
        }
        dialogView.findViewById<RelativeLayout>(R.id.relativeLayout9).apply {
            setListener(this, "tenor")
            setSelected(this, "tenor")
        }
        dialogView.findViewById<RelativeLayout>(R.id.relativeLayout11).apply {
            setListener(this, "baritone-f")
            setSelected(this, "baritone-f")
        }
        dialogView.findViewById<RelativeLayout>(R.id.relativeLayout12).apply {
            setListener(this, "baritone-c")
            setSelected(this, "baritone-c")
        }

        dialogBuilder.setTitle(R.string.select_clefs)
        dialogBuilder.setView(dialogView)
        // The null listener is replaced after show() by a handler that dismisses only on success,
        // instead of the builder's automatic dismiss.
        dialogBuilder.setPositiveButton(R.string.done, null)

        val alertDialog = dialogBuilder.create()
        alertDialog.show()

        // getButton is called only after show(), and this listener decides whether the dialog
        // closes.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {

            // With an empty selection a toast appears and nothing is saved; otherwise the list is
            // stored under SHARED_PREFS_KEY_CLEFS_READING and the dialog closes.
            if (clefs.size == 0) {
                Toast.makeText(Global.appContext, Global.resources.getString(R.string.toast_clefs), Toast.LENGTH_SHORT).show()
            }
            else {
                sharedPrefs.saveObject(AppConstants.SHARED_PREFS_KEY_CLEFS_READING, clefs)
                alertDialog.dismiss()
            }
        }
    }

    /**
     * The keyless callback does nothing; loading goes through the keyed overload below.
     */
    override fun onSharedPrefLoaded(data: Any) {}

    override fun onSharedPrefLoaded(key: String, data: Any) {
        // Replaces the list object itself, so later toggles edit the loaded list.
        clefs = data as ArrayList<String>
        // Fall back to the default clefs when the stored selection is empty
        if (clefs.isEmpty()) setDefaultSelection()
    }

    /**
     * Nothing stored, so the default trio is appended to the current list.
     */
    override fun onDataNotAvailable() {
        setDefaultSelection()
    }
}
