/*
 * Opens ZanLogDB.db at schema version 1 and creates the t_zanLog table when the database is first
 * made. The column constants are shared with LogDao.
 */
package com.youzan.zanlog

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class ZanLogDbHelper(context: Context) : SQLiteOpenHelper(
    context, "ZanLogDB.db", null, 1
) {
    override fun onCreate(db: SQLiteDatabase?) {
        db!!.execSQL(
            sql_create_table
        )
    }

    /**
     * Upgrades do nothing, so raising the version keeps the old table unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) = Unit

    companion object {
        const val TABLE_NAME = "t_zanLog"
        const val ID = "_id"
        const val DETAIL = "detail"
        const val BIZ = "biz"
        const val TYPE = "type"
        const val SIGN = "sign"
        /**
         * The autoincrement _id values rise with each insert, which is what lets LogDao sort rows
         * newest first.
         */
        const val sql_create_table =
            "CREATE TABLE IF NOT EXISTS $TABLE_NAME ($ID integer primary key autoincrement, $BIZ varchar(64), $TYPE integer, $SIGN varchar(64), $DETAIL varchar(2000))"
    }
}
