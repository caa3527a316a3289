/*
 * Exposes the tracking database as a ContentProvider. Each URI's last path segment picks the
 * table, and every call goes straight to SQLiteDatabase on the TrackDataDBHelper made in onCreate.
 */
package com.youzan.mobile.growinganalytics.data

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * Serves the tables of [TrackDataDBHelper] at content://<package>.TrackDataContentProvider/<table>.
 */
class TrackDataContentProvider : ContentProvider() {

    private lateinit var helper: TrackDataDBHelper

    override fun onCreate(): Boolean {
        helper = TrackDataDBHelper(context!!)
        return true
    }

    /**
     * A URI with no path falls back to the events table.
     */
    private fun table(uri: Uri) = uri.lastPathSegment ?: DBParams.TABLE_EVENTS

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? =
        helper.readableDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)

    /**
     * No MIME type is reported for any URI.
     */
    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val id = helper.writableDatabase.insert(table(uri), null, values)
        // SQLiteDatabase.insert returns -1 on failure, which becomes null. Otherwise the new row
        // id is appended, so row 42 gives the table URI followed by /42.
        return if (id < 0) null else ContentUris.withAppendedId(uri, id)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        helper.writableDatabase.delete(table(uri), selection, selectionArgs)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        helper.writableDatabase.update(table(uri), values, selection, selectionArgs)
}
