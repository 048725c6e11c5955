/*
 * Callback delivering a list of retrieved Statistics objects.
 */
package app.callbacks

import chords.Statistics

interface StatisticsListener {
    fun statisticsDataRetrieved(statisticsObjects: ArrayList<Statistics>)
}
