/*
 * Stores, removes and changes rows of the `session` table for Session objects through a shared
 * RoomDatabase. The constructor builds three statement adapters once, each pairing an SQL string
 * with a bind routine that copies entity fields into numbered placeholders. Each public method
 * opens its own transaction, runs one adapter call and commits only when that call returns
 * normally. The session date passes through DateConverter as a timestamp and is stored as SQL NULL
 * when the converter returns null.
 */
package com.fenreria.francisco.eargym.model.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import app.converters.DateConverter;
import entities.Session;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SessionDaoImpl implements SessionDao {
  // Shared with every adapter below; all writes run in transactions opened on this instance.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Session> __insertionAdapterOfSession;

  private final EntityDeletionOrUpdateAdapter<Session> __deletionAdapterOfSession;

  private final EntityDeletionOrUpdateAdapter<Session> __updateAdapterOfSession;

  public SessionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSession = new EntityInsertionAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a session id of 0 into NULL so SQLite assigns the next rowid; a non-zero id
        // is stored as given, and a duplicate replaces the stored row, as SessionDao declares.
        return "INSERT OR REPLACE INTO `session` (`session_id`,`session_activity`,`session_date`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Session entity) {
        // Placeholder numbers follow the column order in createQuery, so changing the column list
        // means renumbering every bind call.
        statement.bindLong(1, entity.getSessionId());
        statement.bindLong(2, entity.getActivity());
        final Long _tmp;
        // The date is converted once per write; a null result is bound as NULL instead of calling
        // bindLong on a null Long, which would throw on unboxing.
        _tmp = DateConverter.INSTANCE.toTimestamp(entity.getDate());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
      }
    };
    this.__deletionAdapterOfSession = new EntityDeletionOrUpdateAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `session` WHERE `session_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Session entity) {
        statement.bindLong(1, entity.getSessionId());
      }
    };
    this.__updateAdapterOfSession = new EntityDeletionOrUpdateAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice, as the new value and in the WHERE clause, so a row is found by
        // the entity's own id and that id stays unchanged; OR ABORT makes a constraint failure
        // throw, and the transaction then rolls back.
        return "UPDATE OR ABORT `session` SET `session_id` = ?,`session_activity` = ?,`session_date` = ? WHERE `session_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Session entity) {
        statement.bindLong(1, entity.getSessionId());
        statement.bindLong(2, entity.getActivity());
        final Long _tmp;
        _tmp = DateConverter.INSTANCE.toTimestamp(entity.getDate());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
        statement.bindLong(4, entity.getSessionId());
      }
    };
  }

  @Override
  public long insert(Session session) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite reports for the insert, which for an entity id of 0 is the id
      // SQLite chose for the new row.
      long _result = __insertionAdapterOfSession.insertAndReturnId(session);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on success and failure alike; the write is kept only if setTransactionSuccessful was
      // reached, so an exception from the adapter rolls it back.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Session session) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows is dropped, so deleting a session whose id has no row does
      // nothing and gives no signal.
      __deletionAdapterOfSession.handle(session);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(Session session) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed: 1 when a row with this id exists, 0 when none
      // does.
      _total += __updateAdapterOfSession.handle(session);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Lists no type converter classes for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
