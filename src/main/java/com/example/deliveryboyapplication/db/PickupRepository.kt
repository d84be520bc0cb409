/*
 * Stores pick-up events in one SQLite table keyed by jsbill_id, through a single process-wide
 * instance. insertPickupEvents writes rows with sync=0. getUnsyncedEvents returns those rows for
 * posting, and markEventsSynced then sets sync=1. Writing the same id again replaces its row,
 * which resets the timestamp and the flag. The shared syncInProgress flag lets a sender refuse to
 * start while another send is running.
 */
package com.example.deliveryboyapplication.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.example.deliveryboyapplication.util.Logger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Repository for local pick-up events, kept until PickupSyncWorker has posted them. Singleton.
 * Tracks jsbill_id (PK), timestamp and sync flag.
 */
class PickupRepository private constructor(context: Context) {

    companion object {
        private const val TAG = "PickupRepository"
        private const val DATABASE_NAME = "pickup_events.db"
        /**
         * onUpgrade does nothing, so raising this leaves the existing table unchanged.
         */
        private const val DATABASE_VERSION = 1
        private const val TABLE = "pickup_events"
        private const val COL_JSBILL_ID = "jsbill_id"
        private const val COL_TIMESTAMP = "timestamp"
        private const val COL_SYNC = "sync"

        /**
         * Shared flag marking that a pick-up sync is in progress.
         */
        val syncInProgress = AtomicBoolean(false)

        /**
         * Volatile makes the instance written inside the lock visible to threads reading it
         * outside the lock.
         */
        @Volatile
        private var instance: PickupRepository? = null

        /**
         * The second null check inside synchronized means two racing threads still create only one
         * instance. The given context is used only through applicationContext, so no Activity is
         * held.
         */
        fun getInstance(context: Context): PickupRepository {
            return instance ?: synchronized(this) {
                instance ?: PickupRepository(context).also { instance = it }
            }
        }
    }

    /**
     * The database file opens on the first readableDatabase or writableDatabase call. onCreate
     * runs only when the file does not exist yet.
     */
    private val dbHelper = object : SQLiteOpenHelper(context.applicationContext, DATABASE_NAME, null, DATABASE_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                """
                CREATE TABLE $TABLE (
                    $COL_JSBILL_ID INTEGER PRIMARY KEY,
                    $COL_TIMESTAMP TEXT NOT NULL,
                    $COL_SYNC INTEGER NOT NULL DEFAULT 0
                )
            """
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    /**
     * Atomically insert pick-up events for all given jsbillIds, replacing any stored for them.
     */
    fun insertPickupEvents(jsbillIds: List<Int>, timestamp: String) {
        val db = dbHelper.writableDatabase
        // In one transaction, either every id is stored or, on an exception before
        // setTransactionSuccessful, none is.
        db.beginTransaction()
        try {
            for (jsbillId in jsbillIds) {
                val values = ContentValues().apply {
                    put(COL_JSBILL_ID, jsbillId)
                    put(COL_TIMESTAMP, timestamp)
                    put(COL_SYNC, 0)
                }
                // CONFLICT_REPLACE deletes the existing row for the id and inserts the new one.
                // For example, id 41 with sync=1 comes back with sync=0 and the new timestamp.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
            Logger.i("$TAG: Inserted ${jsbillIds.size} pickup events for ids=$jsbillIds")
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns all unsynced pick-up events (sync=0) as (jsbill_id, timestamp) pairs.
     */
    fun getUnsyncedEvents(): List<Pair<Int, String>> {
        // Column 0 is jsbill_id and column 1 is timestamp, matching the getInt(0) and getString(1)
        // reads below.
        val cursor = dbHelper.readableDatabase.query(
            TABLE, arrayOf(COL_JSBILL_ID, COL_TIMESTAMP), "$COL_SYNC = 0", null, null, null, null
        )
        val result = mutableListOf<Pair<Int, String>>()
        // use closes the cursor even if reading throws; no rows gives an empty list.
        cursor.use { c ->
            while (c.moveToNext()) {
                result.add(c.getInt(0) to c.getString(1))
            }
        }
        return result
    }

    /**
     * Marks events as synced (sync=1), all in one transaction.
     */
    fun markEventsSynced(jsbillIds: List<Int>) {
        val db = dbHelper.writableDatabase
        // One ContentValues serves every update, since each row gets the same sync=1.
        val cv = ContentValues().apply { put(COL_SYNC, 1) }
        db.beginTransaction()
        try {
            for (jsbillId in jsbillIds) {
                // An id with no row updates nothing and raises no error.
                db.update(TABLE, cv, "$COL_JSBILL_ID = ?", arrayOf(jsbillId.toString()))
            }
            db.setTransactionSuccessful()
            Logger.i("$TAG: Marked ${jsbillIds.size} events as synced")
        } finally {
            db.endTransaction()
        }
    }
}
