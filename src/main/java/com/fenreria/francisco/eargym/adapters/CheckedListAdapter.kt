package com.fenreria.francisco.eargym.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView

import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.Utilities

// shows a list of checked text items

class CheckedListAdapter(private val context: Context, var selection: MutableList<AppConstants.Companion.SelectionItem<String, Boolean>>) : BaseAdapter() {

    // typeface of application
    private val font: Typeface = Global.getFont()!!

    override fun getCount(): Int {
        return selection.size
    }

    override fun getItem(p0: Int): Any {
        return selection[p0]
    }

    /**
     * Always 0, so ids are never used to tell rows apart.
     */
    override fun getItemId(p0: Int): Long {
        return 0
    }

    /**
     * Inflating with a null parent means the item layout's root layout params are not applied. The
     * matching lint warning is suppressed.
     */
    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val check : CheckedTextView

        // convertView can be a null object, if this is the case
        // then we have to first inflate a view from the xml

        val view : View = convertView  ?:
            // inflate a new view
                LayoutInflater.from(context).inflate(R.layout.checked_list_view_item, null)
        // if it was not null, it has already been initialized but
        // needs the selected flag actualization

        check = view.findViewById(R.id.checkedTextView)

        // if no answer is selected
        if (!selection[position].isSelected!!) {
            // Both branches set the check mark and the checked state because convertView may be a
            // recycled row from another position.
            check.setCheckMarkDrawable(null)
            check.isChecked = false
        } else {
            check.setCheckMarkDrawable(R.drawable.correct)
            check.isChecked = true
        }

        check.text    = selection[position].name
        check.typeface = font
        check.textSize = if(Utilities.isTablet()) 30f else 20f

        return view
    }

    /**
     * This only changes the model and does not notify the adapter. The new state appears on the
     * next getView for that row.
     */
    fun setSelected(position: Int, bool: Boolean) {
        selection[position].isSelected = bool
    }

}
