package com.fenreria.francisco.eargym.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.Utilities
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry

import chords.Statistics

import java.util.ArrayList

/**
 * Each card shows a session chart, replaced by an image when there is no session data, and an
 * overall chart below it.
 */
class StatisticsAdapter(private val data: ArrayList<Statistics>) : RecyclerView.Adapter<StatisticsAdapter.StatisticsViewHolder>() {

    class StatisticsViewHolder(val convertView: View) : RecyclerView.ViewHolder(convertView)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatisticsViewHolder {

        val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.statistics_layout, parent, false)

        return StatisticsViewHolder(layoutView)

    }

    override fun onBindViewHolder(holder: StatisticsViewHolder, position: Int) {

        // Looked up on every bind rather than cached in the holder.
        val chart = holder.convertView.findViewById<PieChart>(R.id.chart)

        // adjusting height of the chart if we are in a tablet
        if (Utilities.isTablet())
            // 140 is in pixels, because layout params are not scaled to dp.
            chart?.layoutParams?.height = 140

        // set chart for session statistics
        // if there's no data we place an image
        // to prevent the chart from using the default texts
        // we remove the text and add an 'image'
        if (!data[position].hasSessionData()) {
            // doesn't have session data
            addNoDataImage(chart, holder)
        } else {
            // has session data
            removeNoDataImage(chart, holder)
            // session statistics
            setChart(chart, position, true)
        }

        // setting the textViews below the chart
        setText(holder, data[position])

        // set chart for overall statistics
        val chart2 = holder.convertView.findViewById<PieChart>(R.id.chart2)

        // adjusting height of the chart if we are in a tablet
        if (Utilities.isTablet())
            chart2.layoutParams.height = 140

        // there will be not session data, overall statistics only
        setChart(chart2, position, false)

    }

    // session will be true only when we are adding session data
    private fun setChart(chart: PieChart, position: Int, session: Boolean) {

        // show the values as percentages
        chart.setUsePercentValues(true)

        // no description text
        chart.setDescription(null)

        // don't show the 'legend' (list of what each color corresponds to)
        chart.legend.setEnabled(false)

        // draw a hole in the center of the chart to make it look like a thin circle
        chart.setDrawHoleEnabled(true)

        // size of the inner hole
        chart.setHoleRadius(2f)

        // size of the transparent circle
        chart.setTransparentCircleRadius(4f)

        // start drawing at 0º
        chart.setRotationAngle(0f)

        // enable rotation of the chart by touch
        chart.setRotationEnabled(true)

        // adding data to the chart
        addData(chart, position, session)
    }

    /**
     * INVISIBLE rather than GONE keeps the chart's space reserved, so the card keeps its size.
     */
    private fun addNoDataImage(chart: PieChart?, holder: StatisticsViewHolder) {
            chart?.visibility = View.INVISIBLE
            val v = holder.convertView.findViewById<ImageView>(R.id.no_data)
            // Throws if the layout has no no_data view.
            v!!.visibility = View.VISIBLE
    }

    /**
     * Needed because holders are reused, so a card that showed the image must hide it again.
     */
    private fun removeNoDataImage(chart: PieChart?, holder: StatisticsViewHolder) {
            chart?.visibility = View.VISIBLE
            val v = holder.convertView.findViewById<ImageView>(R.id.no_data)
            v!!.visibility = View.INVISIBLE
    }

    /**
     * Builds two slices, correct and 100 - correct. For example, 75 correct gives slices of 75 and
     * 25, which sum to 100, so the shares shown are 75% and 25%.
     */
    private fun addData(chart: PieChart, position: Int, session: Boolean) {
        // position will let us use the data at that moment
        // session will indicate if we are working with the statistics of just this session

        // adding those values to an array (wrong is 100 - correct)
        val yVals = ArrayList<PieEntry>()

        // The overall chart, or a card without session data, uses the overall percentage. When
        // hasSessionData() is true, sessionPercentCorrect must be non-null or the !! throws.
        val correct = if (!session || !data[position].hasSessionData())
            data[position].overallPercentageCorrect
        else
            data[position].sessionPercentCorrect!!

        // we are setting that the entry has the category position
        // we are setting the value to the percentage of correct answers
        yVals.add(PieEntry(correct, position.toFloat()))

        // we are setting the value to the percentage of wrong answers
        // as they are directly related
        val wrong = 100f - if (!session || !data[position].hasSessionData())
            // This must pick the same source as correct above, or the two slices will not sum to
            // 100.
            data[position].overallPercentageCorrect
        else
            data[position].sessionPercentCorrect!!

        yVals.add(PieEntry(wrong, position.toFloat()))

        // create pie data set to add into the chart
        val dataSet = PieDataSet(yVals, "Session statistics")
        dataSet.setSliceSpace(0f)        // space between entries
        dataSet.setSelectionShift(0f)
        dataSet.setDrawValues(false)                 // don't show value text

        // colors: correct is green, wrong is red
        val colors = ArrayList<Int>()
        // Colors go to entries in order, so green marks the correct slice and red the wrong one,
        // matching the add order above.
        colors.add(AppConstants.ATTR_COLOR_GREEN)
        colors.add(AppConstants.ATTR_COLOR_RED)

        dataSet.setColors(colors)

        val pieData = PieData(dataSet)

        // setting the data
        chart.data = pieData

        chart.highlightValues(null)
        chart.invalidate()

        chart.spin(1500, 0F, -360F, Easing.EaseInOutQuad)
    }

    /**
     * The session texts and their color squares are toggled together so they never show without
     * each other.
     */
    private fun setResultsTextVisibility(holder: StatisticsViewHolder, visibility: Int) {

        holder.convertView.findViewById<TextView>(R.id.session_correct).visibility = visibility
        holder.convertView.findViewById<TextView>(R.id.session_wrong).visibility = visibility
        holder.convertView.findViewById<ImageView>(R.id.square_green_session).visibility = visibility
        holder.convertView.findViewById<ImageView>(R.id.square_red_session).visibility = visibility

    }

    fun setText(holder: StatisticsViewHolder, data: Statistics) {

        holder.convertView.findViewById<TextView>(R.id.title).text = data.name

        val resources = Global.resources

        // we set the session results (if existent) and the overall and they are in textViews (below chart)
        if (data.hasSessionData()) {

            // Visibility is set in both branches because a recycled holder may keep the previous
            // card's state.
            setResultsTextVisibility(holder, View.VISIBLE)

            val sCorrect  = holder.convertView.findViewById<TextView>(R.id.session_correct)

            // The second argument picks session (true) or overall (false), and the third picks
            // correct (true) or wrong (false), as the target views show.
            sCorrect.text = data.getStatisticsText(resources, true, true)

            val sWrong  = holder.convertView.findViewById<TextView>(R.id.session_wrong)
            sWrong.text = data.getStatisticsText(resources,true, false)

        } else {

            setResultsTextVisibility(holder, View.INVISIBLE)

        }

        val beginCorrect = holder.convertView.findViewById<TextView>(R.id.overall_correct)
        // The overall texts are always filled, whether or not session data exists.
        beginCorrect.text = data.getStatisticsText(resources, false, true)

        val beginWrong = holder.convertView.findViewById<TextView>(R.id.overall_wrong)
        beginWrong.text = data.getStatisticsText(resources,false, false)

    }
}
