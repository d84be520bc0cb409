/*
 * Creates and migrates the SQLite schema for delivery events: onCreate builds the version 2 table
 * with pay_mode already present, while onUpgrade adds that column to databases created at version
 * 1.
 */
package com.example.deliveryboyapplication.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * SQLite helper for the local delivery_events table.
 * Stores the jsbill_id (PK), timestamp, location, sync flag and pay mode.
 */
class DeliveryDbHelper(context: Context) : SQLiteOpenHelper(
    context,
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {

    companion object {
        const val DATABASE_NAME = "delivery_events.db"
        const val TABLE = "delivery_events"
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so onCreate
         * and onUpgrade must end at the same schema.
         */
        const val DATABASE_VERSION = 2

        const val COL_JSBILL_ID = "jsbill_id"
        const val COL_TIMESTAMP = "timestamp"
        const val COL_LOCATION = "location"
        const val COL_SYNC = "sync"
        const val COL_PAY_MODE = "pay_mode"
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE $TABLE (
                $COL_JSBILL_ID INTEGER PRIMARY KEY,
                $COL_TIMESTAMP TEXT NOT NULL,
                $COL_LOCATION TEXT NOT NULL,
                $COL_SYNC INTEGER NOT NULL DEFAULT 0,
                $COL_PAY_MODE TEXT NOT NULL DEFAULT 'Cash'
            )
        """
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) {
            // SQLite needs a non-null default to add a NOT NULL column, so every existing row
            // receives 'Cash'.
            db.execSQL("ALTER TABLE $TABLE ADD COLUMN $COL_PAY_MODE TEXT NOT NULL DEFAULT 'Cash'")
        }
    }
}
