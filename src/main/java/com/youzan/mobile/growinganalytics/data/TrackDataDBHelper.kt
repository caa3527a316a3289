/*
 * Opens the zan_analytics_db SQLite database through Anko's managed helper and defines its one
 * events table: an autoincrement id, the event JSON as text, and a creation time. A version rise
 * drops and recreates the table rather than migrating its rows.
 */
package com.youzan.mobile.growinganalytics.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.youzan.mobile.growinganalytics.TrackLog
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.NOT_NULL
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable

class TrackDataDBHelper(ctx: Context) :
        ManagedSQLiteOpenHelper(ctx, DBParams.DB_NAME,
                version = DBParams.DB_VERSION){

    override fun onCreate(db: SQLiteDatabase?) {
        db?.run {
            TrackLog.d("[DBHelper] create table ${DBParams.TABLE_EVENTS}")
            // The true flag makes this CREATE TABLE IF NOT EXISTS. The autoincrement id gives rows
            // rising ids in insert order, which cleanEventsById's id cut-off depends on.
            createTable(
                    DBParams.TABLE_EVENTS,
                    true,
                    DBParams.COLUMN_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                    DBParams.COLUMN_DATA to TEXT + NOT_NULL,
                    DBParams.COLUMN_CREATED_AT to INTEGER + NOT_NULL
            )
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.run {
            TrackLog.d("[DBHelper] upgrade table ${DBParams.TABLE_EVENTS}")
            // Dropping first discards every stored event, so onCreate below starts from an empty
            // table.
            dropTable(DBParams.TABLE_EVENTS, true)
            // recreate the table with the current schema
            onCreate(this)
        }
    }

}
