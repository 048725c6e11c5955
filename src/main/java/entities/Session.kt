package entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * One practice session of an activity: a row of the table `session`.
 */
@Entity(tableName = "session")
class Session(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "session_id") val sessionId: Long = 0,
    @ColumnInfo(name = "session_activity") val activity: Int,
    @ColumnInfo(name = "session_date") val date: Date
)
