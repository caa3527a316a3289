/*
 * Stores LogBean records in the t_zanLog SQLite table through ZanLogDbHelper and reads them back
 * newest first. The writable database is opened once, when the object is built, and every call
 * reuses it.
 */
package com.youzan.zanlog

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

class LogDao(context: Context) {

    var mDbHelper: ZanLogDbHelper = ZanLogDbHelper(context)
    var mDb: SQLiteDatabase = mDbHelper.writableDatabase

    fun insert(log: LogBean) {
        val cv = ContentValues()
        cv.put(ZanLogDbHelper.BIZ, log.biz)
        // Stores getMessage rather than detail, so the saved text carries the time prefix.
        cv.put(ZanLogDbHelper.DETAIL, log.getMessage())
        cv.put(ZanLogDbHelper.SIGN, log.sign)
        cv.put(ZanLogDbHelper.TYPE, log.type)
        mDb.insert(ZanLogDbHelper.TABLE_NAME, null, cv)
    }

    fun delete() {
        // Removes the five rows with the highest _id, which are the newest; with fewer rows, all
        // of them go.
        mDb.execSQL("DELETE FROM t_zanLog WHERE _id IN (SELECT _id FROM t_zanLog ORDER BY _id DESC LIMIT 5)")
    }

    fun query(size: Int): List<LogBean> {
        // A size of 0 means no limit; for example, size 3 returns the three newest rows.
        val cursor = if (size == 0) {
            mDb.rawQuery("SELECT * FROM t_zanLog ORDER BY _ID DESC", null)
        } else {
            mDb.rawQuery("SELECT * FROM t_zanLog ORDER BY _ID DESC LIMIT $size", null)
        }

        val logs = mutableListOf<LogBean>()
        while (cursor.moveToNext()) {
            val biz = cursor.getString(cursor.getColumnIndex(ZanLogDbHelper.BIZ))
            val type = cursor.getInt(cursor.getColumnIndex(ZanLogDbHelper.TYPE))
            val detail = cursor.getString(cursor.getColumnIndex(ZanLogDbHelper.DETAIL))
            val sign = cursor.getString(cursor.getColumnIndex(ZanLogDbHelper.SIGN))
            // The stored detail already holds a time prefix.
            logs.add(LogBean(biz, type, sign, detail))
        }
        cursor.close()
        return logs
    }

    fun getCount(): Int {
        val cursor = mDb.rawQuery("SELECT COUNT(1) FROM t_zanLog", null)
        cursor.moveToFirst()
        // COUNT always yields exactly one row, so moveToFirst succeeds even on an empty table.
        val result = cursor.getLong(0).toInt()
        cursor.close()
        return result
    }

    companion object {
        const val TAG = "LogDao"
    }
}
