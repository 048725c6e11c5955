/*
 * Backs AppDatabase with Room's open helper. On first open it creates the session and session_data
 * tables at schema version 2. On every open it records the database and starts change tracking for
 * both tables. It hands out one DAO of each kind per database instance, built lazily under a lock.
 */
package com.fenreria.francisco.eargym.model.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.fenreria.francisco.eargym.model.database.dao.ActivityDao;
import com.fenreria.francisco.eargym.model.database.dao.SessionDao;
import com.fenreria.francisco.eargym.model.database.dao.SessionDaoImpl;
import com.fenreria.francisco.eargym.model.database.dao.SessionDataDaoImpl;

/**
 * The implementation Room.databaseBuilder loads for AppDatabase, written in the form of the DAO
 * implementations beside it: the tables `session` and `session_data` their SQL uses.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so the double-checked locking in the getters below publishes a fully built DAO to
     * other threads.
     */
    private volatile SessionDao sessionDao;
    /**
     * Declared as ActivityDao but filled with a SessionDataDaoImpl by getSessionDataDao.
     */
    private volatile ActivityDao sessionDataDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // Version 2 is the schema version; the last argument is the identity hash Room stores in
        // the database and checks on open.
        final RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `session` (`session_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_activity` INTEGER NOT NULL, `session_date` INTEGER)");
                // Rows point to a session only through session_data_session_id; no foreign key is
                // declared, so removing a session leaves its rows in place.
                db.execSQL("CREATE TABLE IF NOT EXISTS `session_data` (`session_data_session_id` INTEGER NOT NULL, `session_data_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_data_expected_answer` TEXT, `session_data_user_answer` TEXT, `session_data_is_answer_correct` INTEGER NOT NULL, `session_data_root` TEXT, `session_data_direction` TEXT, `session_data_type` TEXT, `session_data_tries_max` INTEGER, `session_data_tries_remaining` INTEGER)");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `session`");
                db.execSQL("DROP TABLE IF EXISTS `session_data`");
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // Runs on every open, not only on creation, so the tracker is initialized on each
                // connection the helper hands out.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, "session-session_data");
        // A null config.name gives an in-memory database, since the name goes straight into the
        // helper configuration.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                .builder(config.context).name(config.name).callback(callback).build());
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only these two tables are watched, so observers are told only about writes to session
        // and session_data.
        return new InvalidationTracker(this, "session", "session_data");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // DELETE keeps the AUTOINCREMENT counters, so new ids continue after the highest id ever
        // used rather than restarting at 1.
        db.execSQL("DELETE FROM `session`");
        db.execSQL("DELETE FROM `session_data`");
    }

    @Override
    public SessionDao getSessionDao() {
        if (sessionDao == null) {
            synchronized (this) {
                if (sessionDao == null) sessionDao = new SessionDaoImpl(this);
            }
        }
        return sessionDao;
    }

    @Override
    public ActivityDao getSessionDataDao() {
        if (sessionDataDao == null) {
            synchronized (this) {
                if (sessionDataDao == null) sessionDataDao = new SessionDataDaoImpl(this);
            }
        }
        return sessionDataDao;
    }
}
