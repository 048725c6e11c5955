package com.fenreria.francisco.eargym.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.Utilities.Companion.SelectableName
import com.fenreria.francisco.eargym.utils.Utilities.Companion.SelectableSpannableName

/**
 * Checkable rows of the selection menu: the plain names, or when there are none, the spannable
 * ones (harmony numerals).
 */
class SelectionAdapter(
    private var plain: ArrayList<SelectableName>?,
    private var spannable: ArrayList<SelectableSpannableName>?
) : BaseAdapter() {

    fun updateContent(plain: ArrayList<SelectableName>, spannable: ArrayList<SelectableSpannableName>) {
        this.plain = plain
        this.spannable = spannable
        notifyDataSetChanged()
    }

    private fun usesPlain() = !plain.isNullOrEmpty()

    override fun getCount(): Int = if (usesPlain()) plain!!.size else spannable?.size ?: 0

    override fun getItem(position: Int): Any = if (usesPlain()) plain!![position] else spannable!![position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val check = (convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.checked_list_view_item, parent, false)) as CheckedTextView
        val selected: Boolean
        if (usesPlain()) {
            check.text = plain!![position].name
            selected = plain!![position].isSelected
        } else {
            check.text = spannable!![position].name
            selected = spannable!![position].isSelected
        }
        check.checkMarkDrawable = if (selected) check.context.getDrawable(R.drawable.correct) else null
        check.isChecked = selected
        check.typeface = Global.font
        return check
    }
}
