/*
 * Keeps a local SQLite queue of delivery events behind one process-wide instance.
 * insertDeliveryEvents writes one row per jsbill id with sync = 0, and getFirstUnsyncedEvent and
 * getUnsyncedEvents read those pending rows. markEventsSynced sets them to sync = 1, and
 * deleteSyncedEvents removes only flagged rows, so rows must be marked before cleanup can drop
 * them. clearAll empties the table whatever the flag, and the companion's syncInProgress flag is
 * one value shared by every caller.
 */
package com.example.deliveryboyapplication.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.example.deliveryboyapplication.util.Logger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Repository for local delivery events. Singleton.
 * Tracks jsbill_id (PK), timestamp, location, pay mode and sync flag.
 */
class DeliveryRepository private constructor(context: Context) {

    companion object {
        private const val TAG = "DeliveryRepository"

        /**
         * Shared flag marking that a sync is in progress.
         */
        val syncInProgress = AtomicBoolean(false)

        /**
         * Volatile makes a reference written inside the lock visible to threads on the unlocked
         * fast path, and the second null check inside synchronized means two racing first callers
         * still build only one repository.
         */
        @Volatile
        private var instance: DeliveryRepository? = null

        fun getInstance(context: Context): DeliveryRepository {
            return instance ?: synchronized(this) {
                instance ?: DeliveryRepository(context).also { instance = it }
            }
        }
    }

    /**
     * The application context keeps the singleton from holding an Activity, and every method
     * shares this helper and its database connection.
     */
    private val dbHelper = DeliveryDbHelper(context.applicationContext)

    /**
     * Atomically insert delivery events for all given jsbillIds.
     * Uses transaction + CONFLICT_REPLACE.
     */
    fun insertDeliveryEvents(jsbillIds: List<Int>, timestamp: String, location: String, payMode: String) {
        val db = dbHelper.writableDatabase
        db.beginTransaction()
        try {
            for (jsbillId in jsbillIds) {
                val values = ContentValues().apply {
                    put(DeliveryDbHelper.COL_JSBILL_ID, jsbillId)
                    put(DeliveryDbHelper.COL_TIMESTAMP, timestamp)
                    put(DeliveryDbHelper.COL_LOCATION, location)
                    put(DeliveryDbHelper.COL_SYNC, 0)
                    put(DeliveryDbHelper.COL_PAY_MODE, payMode)
                }
                // CONFLICT_REPLACE swaps any existing row with the same jsbill_id and resets it to
                // sync = 0, so id 42 already at sync = 1 that is inserted again becomes pending
                // with the new timestamp, location and pay mode.
                db.insertWithOnConflict(
                    DeliveryDbHelper.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE
                )
            }
            // If a statement throws before this line, the line is skipped and endTransaction in
            // finally rolls back the whole batch.
            db.setTransactionSuccessful()
            Logger.i("$TAG: Inserted ${jsbillIds.size} delivery events for ids=$jsbillIds")
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns the first unsynced delivery event (sync=0), or null if none.
     */
    fun getFirstUnsyncedEvent(): DeliveryEvent? {
        val db = dbHelper.readableDatabase
        // The final argument is the LIMIT, so at most one row is read; no ORDER BY is given.
        val cursor = db.query(
            DeliveryDbHelper.TABLE,
            arrayOf(
                DeliveryDbHelper.COL_JSBILL_ID,
                DeliveryDbHelper.COL_TIMESTAMP,
                DeliveryDbHelper.COL_LOCATION,
                DeliveryDbHelper.COL_PAY_MODE
            ),
            "${DeliveryDbHelper.COL_SYNC} = 0",
            null,
            null,
            null,
            null,
            "1"
        )

        return cursor.use {
            if (it.moveToFirst()) {
                // Indexes 0 to 3 follow the projection order above, not the table's column order.
                DeliveryEvent(
                    jsbillId = it.getInt(0),
                    timestamp = it.getString(1),
                    location = it.getString(2),
                    payMode = it.getString(3)
                )
            } else {
                null
            }
        }
    }

    /**
     * Returns all unsynced delivery events (sync=0).
     */
    fun getUnsyncedEvents(): List<DeliveryEvent> {
        val db = dbHelper.readableDatabase
        val cursor = db.query(
            DeliveryDbHelper.TABLE,
            arrayOf(
                DeliveryDbHelper.COL_JSBILL_ID,
                DeliveryDbHelper.COL_TIMESTAMP,
                DeliveryDbHelper.COL_LOCATION,
                DeliveryDbHelper.COL_PAY_MODE
            ),
            "${DeliveryDbHelper.COL_SYNC} = 0",
            null,
            null,
            null,
            null
        )

        val result = mutableListOf<DeliveryEvent>()
        // A new cursor sits before the first row, so moveToNext visits each row, and with no
        // pending rows the list stays empty.
        cursor.use { c ->
            while (c.moveToNext()) {
                result.add(
                    DeliveryEvent(
                        jsbillId = c.getInt(0),
                        timestamp = c.getString(1),
                        location = c.getString(2),
                        payMode = c.getString(3)
                    )
                )
            }
        }
        return result
    }

    /**
     * Marks events as synced (sync=1).
     * Transactional: all updates commit together or none.
     */
    fun markEventsSynced(jsbillIds: List<Int>) {
        val db = dbHelper.writableDatabase
        // One ContentValues serves every update because only the sync column changes.
        val cv = ContentValues().apply {
            put(DeliveryDbHelper.COL_SYNC, 1)
        }
        db.beginTransaction()
        try {
            for (jsbillId in jsbillIds) {
                // An id with no matching row updates nothing and raises no error.
                db.update(
                    DeliveryDbHelper.TABLE,
                    cv,
                    "${DeliveryDbHelper.COL_JSBILL_ID} = ?",
                    arrayOf(jsbillId.toString())
                )
            }
            db.setTransactionSuccessful()
            // The logged count is the number of ids requested, not the number of rows actually
            // changed.
            Logger.i("$TAG: Marked ${jsbillIds.size} events as synced")
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Deletes all synced events (sync=1). Returns number of deleted rows.
     */
    fun deleteSyncedEvents(): Int {
        val db = dbHelper.writableDatabase
        val deleted = db.delete(
            DeliveryDbHelper.TABLE,
            "${DeliveryDbHelper.COL_SYNC} = 1",
            null
        )
        if (deleted > 0) {
            Logger.i("$TAG: Cleanup deleted $deleted synced events")
        }
        return deleted
    }

    /**
     * Clears ALL events.
     */
    fun clearAll() {
        val db = dbHelper.writableDatabase
        // A null where clause deletes every row, pending ones included.
        db.delete(DeliveryDbHelper.TABLE, null, null)
    }
}
