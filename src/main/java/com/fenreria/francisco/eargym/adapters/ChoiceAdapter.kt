/*
 * Shows values as a single-choice list. Tapping a row makes its text the selection, marks that row
 * with a green circle once the list refreshes, and passes the selection to the listener. Selection
 * is matched by text, so duplicate strings in values are all marked together.
 */
package com.fenreria.francisco.eargym.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.callbacks.UserAnswerSelectionListener
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.Utilities

class ChoiceAdapter (context: Context, var values: Array<String>, var listener: UserAnswerSelectionListener) : BaseAdapter() {

    private val mInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var selection = ""

    override fun getCount (): Int {return values.size}
    override fun getItem (position: Int): Any? {return null}
    override fun getItemId (position: Int): Long {return 0}

    @SuppressLint("ViewHolder")     // Each row is inflated anew, without a ViewHolder
    override fun getView (position: Int, convertView: View?, parent: ViewGroup): View {

        // convertView is ignored and a fresh row is inflated each time, so no circle state carries
        // over from an earlier position.
        val rowView = mInflater.inflate(R.layout.calculator_list_row, parent, false)
        val textView = rowView.findViewById<TextView>(R.id.name)
        textView.text = values[position]
        if (Utilities.isTablet()) textView.textSize = 24f

        val circle = rowView.findViewById<ImageView>(R.id.circle)
        if (values[position] == selection) circle.setBackgroundResource(R.drawable.circlegreen)

        rowView.setOnClickListener {
            // Selection is updated before notifyDataSetChanged so the redraw marks the new row;
            // only then is the listener told.
            selection = it.findViewById<TextView>(R.id.name).text.toString()
            notifyDataSetChanged()
            listener.onUserSelectedAnswer(selection)
        }

        return rowView
    }
}
