/*
 * Writes ActivitySession rows to the `session_data` table and reads them back for the answer
 * statistics of an activity. As with sessions, three adapters built in the constructor hold the
 * SQL and bind routines, and insert, delete and update each wrap one adapter call in its own
 * transaction. Direction and type are stored as strings produced by DirectionConverter and
 * TypeConverter. getCorrectCount reads and closes its own cursor, while the two activity queries
 * return an open Cursor that the caller must close. Those two queries link rows to an activity
 * through the parent `session` table's session_activity column.
 */
package com.fenreria.francisco.eargym.model.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import app.converters.DirectionConverter;
import app.converters.TypeConverter;
import entities.ActivitySession;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SessionDataDaoImpl implements ActivityDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ActivitySession> __insertionAdapterOfSessionData;

  private final EntityDeletionOrUpdateAdapter<ActivitySession> __deletionAdapterOfSessionData;

  private final EntityDeletionOrUpdateAdapter<ActivitySession> __updateAdapterOfSessionData;

  public SessionDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSessionData = new EntityInsertionAdapter<ActivitySession>(__db) {
      @Override
      public String createQuery() {
        // Here the generated id is the second column, so nullif wraps placeholder 2, not
        // placeholder 1. A duplicate id replaces the stored row, as ActivityDao declares.
        return "INSERT OR REPLACE INTO `session_data` (`session_data_session_id`,`session_data_id`,`session_data_expected_answer`,`session_data_user_answer`,`session_data_is_answer_correct`,`session_data_root`,`session_data_direction`,`session_data_type`,`session_data_tries_max`,`session_data_tries_remaining`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ActivitySession entity) {
        // The parent session id is bound without nullif, so a 0 here is stored as 0 rather than
        // turned into NULL.
        statement.bindLong(1, entity.getSessionDataSessionId());
        statement.bindLong(2, entity.getSessionDataId());
        if (entity.getExpectedAnswer() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getExpectedAnswer());
        }
        if (entity.getUserAnswer() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUserAnswer());
        }
        // Stored as a plain number; getCorrectCount counts only rows whose stored value is exactly
        // 1.
        statement.bindLong(5, entity.isAnswerCorrect());
        if (entity.getRoot() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getRoot());
        }
        final String _tmp;
        // The enum goes through its converter before binding; a null converter result becomes SQL
        // NULL in the direction column.
        _tmp = DirectionConverter.INSTANCE.fromDirection(entity.getDirection());
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = TypeConverter.INSTANCE.fromType(entity.getType());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_1);
        }
        // Each tries count is checked for null before bindLong, because unboxing a null would
        // throw; a missing value is stored as NULL.
        if (entity.getTriesMax() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getTriesMax());
        }
        if (entity.getTriesRemaining() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getTriesRemaining());
        }
      }
    };
    this.__deletionAdapterOfSessionData = new EntityDeletionOrUpdateAdapter<ActivitySession>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by their own id alone, so the entity's other fields, including its
        // session id, play no part in the delete.
        return "DELETE FROM `session_data` WHERE `session_data_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ActivitySession entity) {
        statement.bindLong(1, entity.getSessionDataId());
      }
    };
    this.__updateAdapterOfSessionData = new EntityDeletionOrUpdateAdapter<ActivitySession>(__db) {
      @Override
      public String createQuery() {
        // The WHERE placeholder is the eleventh, bound to the same id as the second, so the id
        // value itself never changes.
        return "UPDATE OR ABORT `session_data` SET `session_data_session_id` = ?,`session_data_id` = ?,`session_data_expected_answer` = ?,`session_data_user_answer` = ?,`session_data_is_answer_correct` = ?,`session_data_root` = ?,`session_data_direction` = ?,`session_data_type` = ?,`session_data_tries_max` = ?,`session_data_tries_remaining` = ? WHERE `session_data_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ActivitySession entity) {
        statement.bindLong(1, entity.getSessionDataSessionId());
        statement.bindLong(2, entity.getSessionDataId());
        if (entity.getExpectedAnswer() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getExpectedAnswer());
        }
        if (entity.getUserAnswer() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUserAnswer());
        }
        statement.bindLong(5, entity.isAnswerCorrect());
        if (entity.getRoot() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getRoot());
        }
        final String _tmp;
        _tmp = DirectionConverter.INSTANCE.fromDirection(entity.getDirection());
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = TypeConverter.INSTANCE.fromType(entity.getType());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_1);
        }
        if (entity.getTriesMax() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getTriesMax());
        }
        if (entity.getTriesRemaining() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getTriesRemaining());
        }
        statement.bindLong(11, entity.getSessionDataId());
      }
    };
  }

  @Override
  public long insert(ActivitySession sessionData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite reports; with an entity id of 0 the nullif in the insert SQL
      // lets SQLite pick it.
      long _result = __insertionAdapterOfSessionData.insertAndReturnId(sessionData);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ActivitySession sessionData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The deleted row count is discarded, so a missing row is silently ignored.
      __deletionAdapterOfSessionData.handle(sessionData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(ActivitySession sessionData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // 1 when a row with this id was found and changed, 0 otherwise.
      _total += __updateAdapterOfSessionData.handle(sessionData);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long getCorrectCount(String expectedAnswer) {
    // The expected answer is matched with SQL equality, so passing null binds NULL and `= NULL`
    // never holds, giving a count of 0.
    final String _sql = "SELECT count(*) FROM session_data WHERE session_data_expected_answer = ? AND session_data_is_answer_correct = 1";
    // The query object comes from a shared pool and sized for one argument; it must be released in
    // the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (expectedAnswer == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, expectedAnswer);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // count(*) yields one row even when nothing matches, so the 0 fallback only covers an empty
      // cursor.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the pooled statement is released, so the statement is never
      // reused while a cursor still reads from it.
      _statement.release();
    }
  }

  @Override
  public Cursor getOverallActivityData(int activity) {
    // Takes rows from every session recorded for the given activity; the cursor is handed to the
    // caller open and must be closed there.
    final String _sql = "SELECT * FROM session_data WHERE session_data_session_id in (SELECT session_id FROM session WHERE session_activity = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, activity);
    return __db.query(_statement);
  }

  @Override
  public Cursor getSessionActivityData(int activity) {
    // max(session_id) keeps only the session with the highest id; for sessions 3, 7 and 9 of one
    // activity the rows of session 9 come back, and with no sessions max yields NULL, so `in
    // (NULL)` matches nothing and the cursor is empty.
    final String _sql = "SELECT * FROM session_data WHERE session_data_session_id in (SELECT max(session_id) FROM session WHERE session_activity = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, activity);
    return __db.query(_statement);
  }

  // No type converter classes are listed for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
