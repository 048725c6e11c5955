package com.fenreria.francisco.eargym.adapters

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities

class RhythmAdapter(var mData: ArrayList<SpannableStringBuilder>, private val mOnClickListener: OnRhythmClickListener) : RecyclerView.Adapter<RhythmAdapter.RhythmViewHolder>() {

    /**
     * Read from mData each time, so it follows clear() and any other change to the list.
     */
    private val numberOfItems: Int get() = mData.size        // number of items shown in recyclerView

    // inner class to hold a reference to each item of RecyclerView
    inner class RhythmViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var rhythm: TextView = itemView.findViewById(R.id.rhythm)

        init {

            rhythm.typeface = Global.getMusicFont()

            // the height and width are set from the dimension resources
            val param: MarginLayoutParams = rhythm.layoutParams as MarginLayoutParams

            param.height = itemView.resources.getDimension(R.dimen.rhythm_note_height).toInt()
            param.width = itemView.resources.getDimension(R.dimen.rhythm_note_width).toInt()

            // Reassigning layoutParams makes the view request a new layout at the changed size.
            rhythm.layoutParams = param

            rhythm.textSize = if(Utilities.isTablet()) 55f else 45f

            rhythm.setOnClickListener(this)

        }

        override fun onClick(v: View) {

            val clickedPosition = adapterPosition
            if (clickedPosition == RecyclerView.NO_POSITION) return

            // The listener receives the item's text, not its position.
            AppLog.debug("Received item click <" + mData[clickedPosition].toString() + ">")

            mOnClickListener.onItemClickList(mData[clickedPosition].toString())
        }

    }

    // with click listener its easier to send the item lick information
    interface OnRhythmClickListener {

        fun onItemClickList(item: String)

    }

    // each time we create a view from a viewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RhythmViewHolder {

        val v = LayoutInflater.from(parent.context).inflate(R.layout.rhythm_recycler_view_item, parent, false)
        return RhythmViewHolder(v)

    }

    // populating views
    override fun onBindViewHolder(holder: RhythmViewHolder, position: Int) {

        // only bind if texts don't match
        if (holder.rhythm.text != mData[position]) {
            // Only runs when the holder does not already show an equal value.
            holder.rhythm.text = mData[position]
        }

    }

    override fun getItemCount(): Int {
        return numberOfItems
    }

    /**
     * Empties mData and reports every removed item with a single range notification.
     */
    fun clear() {
        // note that this is not very efficient but doesn't need to
        val size = mData.size
        // An empty list sends no notification.
        if (size > 0) {
            for (i in 0 until size) {
                mData.removeAt(0)
            }
            // The size is saved before the loop because mData.size is 0 by this point.
            this.notifyItemRangeRemoved(0, size)
        }
    }

}
