/*
 * Loads an activity's statistics from the database and publishes them in order as LiveData.
 * getData(activityId) stores the id and starts the query, passing this view model as listener. The
 * statisticsDataRetrieved callback then sorts the result by the activity's sorter array and posts
 * it. The id must be set before the callback arrives, because sorting reads it.
 */
package com.fenreria.francisco.eargym.viewmodels.dialogsViewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.callbacks.StatisticsListener
import app.exercise.ActivityCatalog

import chords.Statistics

import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.model.database.AppDatabase
import com.fenreria.francisco.eargym.utils.AppLog

class StatisticsViewModel : ViewModel(), StatisticsListener {

    /**
     * Written only by the listener callback; observers read it through the read-only getData().
     */
    private val statisticsData = MutableLiveData<ArrayList<Statistics>>()
    /**
     * Stays -1 until getData(activityId) runs; getSortedArray uses it to pick the sorter array.
     */
    private var activityId = -1

    // Orders the entries as the activity's sorter array lists them; a left over overall entry goes first
    private fun getSortedArray( data: ArrayList<Statistics>): ArrayList<Statistics>{
        val sorterArray = ActivityCatalog.getSorterArray(activityId)
        val sortedArray = ArrayList<Statistics>()
        AppLog.debug("Data to sort <$data>")
        // With no sorter array, only the overall entry is kept and every other entry is dropped
        // from the result.
        if( sorterArray.isEmpty()){
            data.forEach {
                if( Global.resources.getString(R.string.overall) == it.name){
                    sortedArray.add(it)
                }
            }
        } else {
            // The outer loop runs over the sorter array, so the result follows its order. Data
            // entries whose names match no sorter name are skipped here.
            sorterArray.forEach { sorterChord ->
                data.forEach {
                    if (sorterChord == it.name) {
                        sortedArray.add(it)
                    }
                }
            }

            // This removes the matched entries from the list that was passed in, which is the list
            // the database listener delivered, so the caller's list is changed.
            sortedArray.forEach {
                data.remove(it)
            }

            // Example: sorter [C, G] and data [Overall, G, C, X] give [C, G], with [Overall, X]
            // left over. Overall is then inserted in front to make [Overall, C, G], and X is
            // dropped.
            if( data.size > 0){
                data.forEach {
                    if(Global.resources.getString(R.string.overall) == it.name){
                        sortedArray.add(0, it)
                    }
                }
            }

            AppLog.debug("Unsorted array: $data")
            AppLog.debug("Sorter array: $sorterArray")
            AppLog.debug("Sorted array: $sortedArray")
        }

        return sortedArray
    }

    fun getData() : LiveData<ArrayList<Statistics>>{
        return statisticsData
    }

    /**
     * The result arrives later through statisticsDataRetrieved, not as a return value.
     */
    fun getData(activityId: Int) {
        this.activityId = activityId
        AppDatabase.getStatisticsData(activityId, this)
    }

    override fun statisticsDataRetrieved(overAllData: ArrayList<Statistics>) {
        AppLog.debug("Data received <$overAllData>")
        // postValue can be called from any thread; observers receive the value on the main thread.
        statisticsData.postValue(getSortedArray(overAllData))
    }
}
