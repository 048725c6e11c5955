/*
 * Shows a list of chord strings in a RecyclerView and reports taps by position. Each new holder
 * styles its chord TextView once, with centered text, a tablet-dependent size and the Rabiohead
 * font, and listens for clicks on the whole item. Binding only swaps the text, and a click passes
 * the holder's position to the listener given at construction.
 */
package com.fenreria.francisco.eargym.adapters

import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities

class HarmonyAdapter(private val mData: ArrayList<SpannableStringBuilder>, private val mOnClickListener: OnHarmonyClickListener ) : RecyclerView.Adapter<HarmonyAdapter.HarmonyViewHolder>() {

    /**
     * Read once at construction, so items later added to or removed from mData do not change the
     * count the RecyclerView sees.
     */
    private val numberOfItems: Int = mData.size        // number of items shown in recyclerView

    // inner class to hold a reference to each item of RecyclerView
    inner class HarmonyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var chord: TextView = itemView.findViewById(R.id.chord)

        init {

            // This runs before any bind, so the logged text is whatever the layout holds, not a
            // chord from mData.
            AppLog.debug("Initializing harmony button for <" + chord.text + ">")

            chord.gravity = Gravity.CENTER
            chord.textSize = if(Utilities.isTablet()) 38f else 30f
            chord.typeface = Global.getRabioheadFont()

            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {

            // This can be RecyclerView.NO_POSITION (-1) while the holder has no data position, and
            // that value is passed on as is.
            val clickedPosition = adapterPosition

            AppLog.debug("Received item click <$clickedPosition>")
            mOnClickListener.onItemClickList(clickedPosition)

        }

    }

    // with click listener its easier to send the item lick information
    interface OnHarmonyClickListener {

        fun onItemClickList(position: Int)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HarmonyViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.harmony_recycler_view_item, parent, false)
        return HarmonyViewHolder(view)

    }

    override fun onBindViewHolder(holder: HarmonyViewHolder, position: Int) {
        holder.chord.text = mData[position]
    }

    override fun getItemCount(): Int {
        return numberOfItems
    }
}
