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
     * A conflicting primary key replaces the existing row, so saving the same activity session
     * again overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(session: ActivitySession?): Long

    /**
     * Returns the number of rows updated; 0 means no stored row matched the entity's primary key.
     */
    @Update
    fun update(session: ActivitySession?): Int

    @Delete
    fun delete(session: ActivitySession?)

    /**
     * The result is a raw Cursor, so the caller owns it and must close it.
     */
    @Query("SELECT Session.title, ActivitySession.*, [Answer Count].[Correct Answers], [Answer Count].[Correct Answers+], Cast([Answer Count].[Correct Answers+]*100.0/Count([Correct Answers]) AS int) AS [Percentage Correct] FROM ((ActivitySession INNER JOIN [Session] ON Session._id = ActivitySession.sessionId GROUP BY  Session._id)AS AvgByTest,[Answer Count]) GROUP BY  Session._id")
    fun getSessionActivityData(activityId:Int): Cursor

    /**
     * Also returns a raw Cursor that the caller must close.
     */
    @Query("SELECT Activity.title, ActivitySession.*, [Answer Count].[Correct Answers], [Answer Count].[Correct Answers+], Cast([Answer Count].[Correct Answers+]*100/Count([Correct Answers]) AS int) AS [Percentage Correct] FROM ((((Session INNER JOIN ActivitySession ON Session._id = ActivitySession.sessionId) INNER JOIN [Answer Count] ON ActivitySession._id = [Answer Count].activityId) INNER JOIN QuestionSession ON [Answer Count].activityId = QuestionSession.activityId)INNER JOIN Question ON QuestionSession.questionId = Question._id)INNER JOIN Answer ON QuestionSession.questionId = Answer.questionId WHERE Session._id = :activityId GROUP BY  Session.title, ActivitySession.sessionId, ActivitySession.dateTime ORDER BY ActivitySession.dateTime ASC;")
    fun getOverallActivityData(activityId:Int): Cursor

    @Query("SELECT sum([Correct Answers]) FROM Activity")
    fun getCorrectCount(name:String): Long
}
