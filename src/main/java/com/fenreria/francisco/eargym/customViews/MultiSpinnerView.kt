/*
 * Shows a multiple selection in a Spinner's place. setItems stores the items and builds the
 * checked array, one flag per item. The dialog opened by performClick writes each toggle straight
 * into that array, and on any dismissal the text is rebuilt and the selection sent to the
 * listener. Calling setItems again replaces the checked state.
 */
package com.fenreria.francisco.eargym.customViews

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import app.callbacks.SelectionFinishedListener
import com.fenreria.francisco.eargym.utils.AppLog

/**
 * Spinner-looking view for choosing several items. A tap opens a dialog with one checkbox per
 * item; when it closes, the view shows the chosen items (or allText when all are chosen) and
 * reports them, in item order, to the listener under its key.
 */
class MultiSpinnerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Spinner(context, attrs) {

    private var items: List<String> = emptyList()
    private var checked = BooleanArray(0)
    private var allText = ""
    private var key = ""
    private var listener: SelectionFinishedListener? = null

    /**
     * A null selected list means every item is selected.
     */
    fun setItems(
        activityId: Int, items: List<String>, selected: ArrayList<String>?, allText: String,
        listener: SelectionFinishedListener, key: String
    ) {
        AppLog.debug("Multi spinner <$key> for activity <$activityId> selected <$selected>")
        this.items = items
        this.allText = allText
        this.listener = listener
        this.key = key
        // Matching is by string, so with duplicate items every copy of a selected name starts
        // checked.
        checked = BooleanArray(items.size) { selected == null || selected.contains(items[it]) }
        showSelection()
    }

    fun removeListener() {
        listener = null
    }

    override fun performClick(): Boolean {
        // Returns true without calling super, so the Spinner's own dropdown never opens. Toggles
        // are kept even when the dialog is cancelled, since no copy of the old state exists to
        // restore.
        AlertDialog.Builder(context)
            .setMultiChoiceItems(items.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener {
                // Runs for OK, back and outside taps alike; after removeListener the text still
                // updates but nothing is reported.
                showSelection()
                listener?.onSelectionFinished(selection(), key)
            }
            .show()
        return true
    }

    private fun selection(): ArrayList<String> = ArrayList(items.filterIndexed { i, _ -> checked[i] })

    private fun showSelection() {
        val selection = selection()
        // An empty item list also counts as all chosen and shows allText; no checked items gives
        // an empty string.
        val text = if (selection.size == items.size) allText else selection.joinToString(", ")
        // A one-entry adapter only displays the text; the selection itself lives in checked.
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, arrayOf(text))
    }
}
