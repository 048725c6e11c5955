/*
 * Lists the strings in data as ranking cards. A tap on a card's text is mapped to a competition id
 * by its adapter position, and that id is passed to the listener. The mapping is by position, not
 * by text, so data must be ordered overall, perfect pitch, clefs, then intervals for taps to match
 * their labels.
 */
package com.fenreria.francisco.eargym.adapters

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.CompetitionSelectionListener
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.R

/**
 *This adapter does not define the data for the ranking. Instead defines the track text view and passes the selected competition to the listener
 *
 */
class RankingAdapter (private val data: ArrayList<String>, var listener: CompetitionSelectionListener)
    : RecyclerView.Adapter<RankingAdapter.RankingViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RankingViewHolder, i: Int) {
        holder.mTextView.text = data[i]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.ranking_card, parent, false)
        return RankingViewHolder(v, listener)
    }

    class RankingViewHolder (itemView: View, var listener: CompetitionSelectionListener)
        : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var mTextView: TextView = itemView.findViewById (R.id.info_text)

        init {
            mTextView.gravity = Gravity.CENTER
            // The click listener is attached to the text view alone, not to itemView.
            mTextView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Positions beyond 3, and NO_POSITION (-1) while the holder is detached, return
            // without notifying the listener.
            val competition = when (adapterPosition) {
                0 -> AppConstants.COMPETITION_RANKING_ID_OVERALL
                1 -> AppConstants.COMPETITION_RANKING_ID_PERFECT_PITCH
                2 -> AppConstants.COMPETITION_RANKING_ID_CLEFS_IDENTIFICATION
                3 -> AppConstants.COMPETITION_RANKING_ID_INTERVALS_IDENTIFICATION
                else -> return
            }
            listener.competitionSelected(competition)
        }

    }

}
