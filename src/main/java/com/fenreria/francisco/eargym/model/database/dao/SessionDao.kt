/*
 * Room data-access interface for Session rows: insert replaces a conflicting row and returns its
 * row id, and update returns how many rows changed.
 */
package com.fenreria.francisco.eargym.model.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update
import entities.Session

@Dao
interface SessionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(session: Session?): Long

    @Update
    fun update(session: Session?): Int

    @Delete
    fun delete(session: Session?)

}
