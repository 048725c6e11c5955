/*
 * Defines the Room database holding sessions and their per-question records, together with static
 * helpers that write to it and turn its rows into statistics. Every helper reaches the database
 * through a lazily built shared instance and does its work inside AsyncTask.execute, so results
 * come back through listener callbacks invoked on that background thread. Inserting a session
 * yields an id that insertSessionDataInDB attaches to each answer row. getStatisticsData later
 * reads those rows back through two DAO cursors, merges in legacy preference counts via
 * LegacyStatistics, and hands the callback a list of Statistics. closeConnection drops the
 * instance so the next call rebuilds it.
 */
package com.fenreria.francisco.eargym.model.database

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.os.AsyncTask
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.callbacks.SessionInsertListener
import app.callbacks.StatisticsListener
import chords.Statistics
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.dialogs.ClefSelectorDialog
import com.fenreria.francisco.eargym.dialogs.TransposingInstrumentDialog
import com.fenreria.francisco.eargym.model.apis.LegacyStatistics
import com.fenreria.francisco.eargym.model.database.dao.ActivityDao
import com.fenreria.francisco.eargym.model.database.dao.SessionDao
import com.fenreria.francisco.eargym.utils.AppLog
import entities.ActivitySession
import entities.Session
import app.exercise.ActivityCatalog
import app.exercise.GeneratedData
import java.io.IOException
import java.util.Date

@Database(entities = [Session::class, ActivitySession::class], version = 2, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getSessionDao(): SessionDao
    abstract fun getSessionDataDao(): ActivityDao

    companion object {
        val DATABASE_NAME: String = "TheEarGymDb"
        private var dbInstance: AppDatabase? = null //Singleton to avoid multiple instances

        /**
         * Builds the database on first use and returns that same object on every later call until
         * closeConnection clears it.
         */
        private fun getInstance(context: Context): AppDatabase {
            if (dbInstance == null) {
                dbInstance = Room.databaseBuilder(context, AppDatabase::class.java, DATABASE_NAME).build()
            }
            return dbInstance!!
        }

        /**
         * Closes and forgets the shared instance, and does nothing when none exists; a later
         * helper call builds a fresh one through getInstance.
         */
        @Throws(IOException::class)
        fun closeConnection() {
            if (dbInstance != null) {
                dbInstance!!.close()
                dbInstance = null
            }
        }

        /**
         * Inserts a session row for activityId with a Date of the current moment and passes the id
         * returned by the DAO insert to the callback.
         */
        fun insertSessionInDB(activityId: Int, callback: SessionInsertListener) {
            AsyncTask.execute {
                //Add the session
                val sessionId: Long = getInstance(Global.appContext).getSessionDao().insert(
                    Session(
                        0,
                        activityId,
                        Date()
                    )
                )
                // The callback runs on the background thread, not the main thread, so any view
                // work it does must be moved back by the listener.
                callback.sessionDataInsertComplete(sessionId)
            }
        }

        /**
         * Stores one answered question for activityId under sessionId, creating a session first
         * when sessionId is 0 or negative. The id actually used is passed to the callback, so a
         * caller that hands it back on its next call keeps its answers in one session rather than
         * opening a new one per answer.
         */
        fun insertSessionDataInDB(
            activityId: Int,
            data: GeneratedData,
            sessionId: Long,
            callback: SessionInsertListener
        ) {
            AppLog.debug("Will try to insert session data in the Database ")
            // A null expected answer is stored as an empty string, which getStatisticsData counts
            // only toward the overall entry. Otherwise, clef activities store the dialog's current
            // clef name and activity 44 the current transposing instrument in place of the
            // generated answer.
            AsyncTask.execute {
                var currentSessionId: Long = sessionId
                if (currentSessionId <= 0) {
                    //Add the session
                    currentSessionId = getInstance(Global.appContext).getSessionDao().insert(
                        Session(
                            0,
                            activityId,
                            Date()
                        )
                    )
                }

                //Then add the data
                val expectedAnswer = if (data.expectedAnswer == null) ""
                else if (ActivityCatalog.isClefActivity(activityId)) ClefSelectorDialog.currentClefName
                else if (activityId == 44) TransposingInstrumentDialog.currentInstrument
                else data.expectedAnswer!!
                val answerFirstNote =
                    if (data.name == null) "" else data.name!!
                val userAnswerCorrect =
                    if (data.isUserAnswerCorrect) 1 else 0
                // Missing direction and type fall back to ASCENDING_OR_DESCENDING and MELODIC, so
                // the row gets a non-null value for both.
                val direction =
                    if (data.firstDirection == null) AppConstants.Companion.Direction.ASCENDING_OR_DESCENDING else data.firstDirection
                val type =
                    if (data.firstType == null) AppConstants.Companion.ChordType.MELODIC else data.firstType
                // firstNote stays empty unless firstVexFlowArrayNotes has at least one entry, in
                // which case the first item of that first entry is stored.
                var firstNote = ""
                if (data.firstVexFlowArrayNotes != null && !data.firstVexFlowArrayNotes!!.isEmpty()) {
                    firstNote = data.firstVexFlowArrayNotes!!.get(0)[0]
                }
                val maxTries = data.maxTries
                val triesRemaining = data.triesRemaining

                getInstance(Global.appContext).getSessionDataDao().insert(
                    ActivitySession(
                        currentSessionId,
                        0,
                        expectedAnswer,
                        answerFirstNote,
                        userAnswerCorrect,
                        firstNote,
                        direction,
                        type,
                        maxTries,
                        triesRemaining
                    )
                )
                AppLog.debug("Data inserted " + data)

                callback.sessionDataInsertComplete(currentSessionId)
            }
        }

        //First define the structure to save data
        fun getStatisticsData(activityId: Int, callback: StatisticsListener) {
            AsyncTask.execute {
                var statisticsData: HashMap<String, Statistics> =
                    HashMap<String, Statistics>() //First save session data
                statisticsData.put(
                    Global.resources.getString(R.string.overall),
                    Statistics(Global.resources.getString(R.string.overall))
                )

                val sessionDatacursor: Cursor =
                    getInstance(Global.appContext).getSessionDataDao().getSessionActivityData(
                        activityId
                    )
                AppLog.debug("Session cursor " + DatabaseUtils.dumpCursorToString(sessionDatacursor))
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs.
                sessionDatacursor.moveToFirst()
                while (!sessionDatacursor.isAfterLast) {
                    val expectedAnswer: String = sessionDatacursor.getString(
                        sessionDatacursor.getColumnIndex("session_data_expected_answer")
                    )
                    val isAnswerCorrect: Int = sessionDatacursor.getInt(
                        sessionDatacursor.getColumnIndex("session_data_is_answer_correct")
                    )
                    // Rows with an empty expected answer still count toward the overall entry but
                    // get no entry of their own. The first row for an answer seeds it with
                    // setSessionCount(isAnswerCorrect, 1), that is 1 or 0 correct out of 1, and
                    // later rows go through addSessionValue.
                    if (!expectedAnswer.isEmpty()) {
                        if (statisticsData.containsKey(expectedAnswer)) {
                            statisticsData.get(expectedAnswer)!!
                                .addSessionValue(isAnswerCorrect == 1)
                        } else {
                            statisticsData.put(expectedAnswer, Statistics(expectedAnswer))
                            statisticsData.get(expectedAnswer)!!
                                .setSessionCount(isAnswerCorrect, 1)
                        }
                    }
                    statisticsData.get(Global.resources.getString(R.string.overall))!!
                        .addSessionValue(isAnswerCorrect == 1)
                    sessionDatacursor.moveToNext()
                }
                sessionDatacursor.close()


                //Then add the overall statistics if saved with the previous mechanism
                statisticsData = LegacyStatistics.addLegacyStatisticsData(
                    activityId,
                    statisticsData
                )

                //Then add additional overall stats
                val overallDataCursor =
                    getInstance(Global.appContext).getSessionDataDao().getOverallActivityData(
                        activityId
                    )
                AppLog.debug("Overall cursor " + DatabaseUtils.dumpCursorToString(overallDataCursor))
                overallDataCursor.moveToFirst()
                // Same walk as the session pass, but counts go to the overall side through
                // addValueOverall and setOverallCount.
                while (!overallDataCursor.isAfterLast) {
                    val expectedAnswer: String = overallDataCursor.getString(
                        overallDataCursor.getColumnIndex("session_data_expected_answer")
                    )
                    val isAnswerCorrect: Int = overallDataCursor.getInt(
                        overallDataCursor.getColumnIndex("session_data_is_answer_correct")
                    )
                    if (!expectedAnswer.isEmpty()) {
                        if (statisticsData.containsKey(expectedAnswer)) {
                            statisticsData.get(expectedAnswer)!!
                                .addValueOverall(isAnswerCorrect == 1)
                        } else {
                            statisticsData.put(expectedAnswer, Statistics(expectedAnswer))
                            statisticsData.get(expectedAnswer)!!
                                .setOverallCount(isAnswerCorrect, 1)
                        }
                    }
                    statisticsData.get(Global.resources.getString(R.string.overall))!!
                        .addValueOverall(isAnswerCorrect == 1)
                    overallDataCursor.moveToNext()
                }
                overallDataCursor.close()
                // The list is built from HashMap values, so its order is unspecified.
                callback.statisticsDataRetrieved(ArrayList(statisticsData.values))
            }
        }

    }
}
