package entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction

/**
 * One answer given in a session: a row of the table `session_data`.
 */
@Entity(tableName = "session_data")
class ActivitySession(
    @ColumnInfo(name = "session_data_session_id") val sessionDataSessionId: Long,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "session_data_id") val sessionDataId: Long = 0,
    @ColumnInfo(name = "session_data_expected_answer") val expectedAnswer: String?,
    @ColumnInfo(name = "session_data_user_answer") val userAnswer: String?,
    @ColumnInfo(name = "session_data_is_answer_correct") val isAnswerCorrect: Int,
    @ColumnInfo(name = "session_data_root") val root: String?,
    @ColumnInfo(name = "session_data_direction") val direction: Direction?,
    @ColumnInfo(name = "session_data_type") val type: ChordType?,
    @ColumnInfo(name = "session_data_tries_max") val triesMax: Int?,
    @ColumnInfo(name = "session_data_tries_remaining") val triesRemaining: Int?
)
