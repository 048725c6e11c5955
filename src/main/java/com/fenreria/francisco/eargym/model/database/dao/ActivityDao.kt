/*
 * Room data-access interface for activity sessions. It inserts, updates and deletes
 * ActivitySession rows, returns session_data rows as a Cursor (for an activity's newest session or
 * for all its sessions), and counts correct answers for a given expected answer.
 */
package com.fenreria.francisco.eargym.model.database.dao

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import entities.ActivitySession

@Dao
interface ActivityDao {
    /**
     * REPLACE overwrites a row whose key conflicts instead of failing; the returned Long is the
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(session: ActivitySession?): Long

    @Update
    fun update(session: ActivitySession?): Int

    @Delete
    fun delete(session: ActivitySession?)

    /**
     * max(session_id) keeps only the highest session id for the activity, so the cursor holds that
     * one session's rows; an activity with no sessions gives an empty cursor.
     */
    @Query("SELECT * FROM session_data WHERE session_data_session_id in (SELECT max(session_id) FROM session WHERE session_activity = :activityId)")
    fun getSessionActivityData(activityId:Int): Cursor

    @Query("SELECT * FROM session_data WHERE session_data_session_id in (SELECT session_id FROM session WHERE session_activity = :activityId)")
    fun getOverallActivityData(activityId:Int): Cursor

    @Query("SELECT count(*) FROM session_data WHERE session_data_expected_answer = :name AND session_data_is_answer_correct = 1")
    fun getCorrectCount(name:String): Long
}
