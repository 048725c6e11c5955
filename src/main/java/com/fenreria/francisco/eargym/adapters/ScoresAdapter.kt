/*
 * Backs the competition ranking list. It copies the given scores, puts an empty placeholder at
 * index 0 for the header, and binds the header with column titles and each later row with rank,
 * name and points. The signed-in user's row is matched against Global's stored email and drawn in
 * the accent color. Its index is kept in positionToScroll, set either as rows are bound or by a
 * full scan in setPositionToScroll.
 */
package com.fenreria.francisco.eargym.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.model.database.firebase.CompetitionScore

/**
 * Shows the competition ranking. Row 0 is bound as a header, so data rows start at adapter
 * position 1.
 */
class ScoresAdapter(scores: ArrayList<CompetitionScore>)
    : RecyclerView.Adapter<ScoresAdapter.RankingViewHolder>() {

    // A copy, so the header row added below stays out of the caller's list
    private val dataSet = ArrayList(scores)

    /**
     * Index of the signed-in user's row. It stays 0 when no row matches.
     */
    var positionToScroll: Int = 0

    init {
        // the first row works as a header
        if (dataSet.isNotEmpty() && dataSet[0].name.isNotEmpty()) {
            // The placeholder has an empty name, so the check keeps a list that already starts
            // with one from getting a second header. An empty list gets no header and shows
            // nothing.
            dataSet.add(0, CompetitionScore("", -1, "", -1))
        }
    }

    /**
     * Every row, header included, uses the ranking_row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.ranking_row, parent, false)
        return RankingViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Counts the header, so a list of three scores reports four rows.
        return dataSet.size
    }

    override fun onBindViewHolder(holder: RankingViewHolder, position: Int) {
        // Row 0 shows the column titles in the accent color; its own data is never displayed.
        if (position == 0) {
            holder.position.text = ""
            holder.name.text = Global.resources.getString(R.string.name)
            holder.name.setTextColor(ContextCompat.getColor(Global.getAppContext(),
                    R.color.colorAccent))
            holder.points.text = Global.resources.getString(R.string.points2)
            holder.points.setTextColor(ContextCompat.getColor(Global.getAppContext(),
                    R.color.colorAccent))
        } else {
            // Checking for an empty email first keeps a missing user email from matching rows
            // whose email is empty.
            if (!Global.getUserEmail().isNullOrEmpty() &&
                    (Global.getUserEmail() == dataSet[position].email)) {
                holder.name.setTextColor(ContextCompat.getColor(Global.getAppContext(),
                        R.color.colorAccent))
                holder.points.setTextColor(ContextCompat.getColor(Global.getAppContext(),
                        R.color.colorAccent))
                // Set during binding, so it only reflects rows that have been bound so far.
                positionToScroll = position
            } else {
                // Colors are reset on every bind because holders are reused, and a recycled
                // highlighted row would otherwise keep the accent color.
                holder.name.setTextColor(Color.BLACK)
                holder.points.setTextColor(Color.BLUE)
            }
            // The rank shown comes from the score itself, not from the row position.
            holder.position.text = dataSet[position].rank.toString()
            holder.name.text = dataSet[position].name
            holder.points.text = dataSet[position].points.toString()
        }
    }

    /**
     * Scans every row, including the header, and with duplicate emails the last match wins. An
     * empty user email matches the header's empty email, which gives 0.
     */
    fun setPositionToScroll() {
        // The header carries an empty email, so a null user email matches no row and
        // positionToScroll keeps its old value. A non-empty email matches only that user's rows.
        dataSet.forEachIndexed { i, mCompetitionScore ->
            if (mCompetitionScore.email == Global.getUserEmail()) {
                positionToScroll = i
            }
        }
    }

    /**
     * Holds the three text views of ranking_row, looked up once per holder.
     */
    class RankingViewHolder(row: View): RecyclerView.ViewHolder(row) {
        var position: TextView = row.findViewById(R.id.position)
        var name: TextView = row.findViewById(R.id.name)
        var points: TextView = row.findViewById(R.id.points)

    }

}
