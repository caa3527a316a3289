// Stand-in for Anko's SQLite helpers (org.jetbrains.anko:anko-sqlite, not served): only the members
// the project calls, writing the SQL the names describe.
package org.jetbrains.anko.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory? = null,
    version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version)

class SqlType(val name: String) {
    operator fun plus(m: SqlTypeModifier): SqlType = SqlType("$name ${m.modifier}")
}

class SqlTypeModifier(val modifier: String)

val INTEGER = SqlType("INTEGER")
val TEXT = SqlType("TEXT")
val PRIMARY_KEY = SqlTypeModifier("PRIMARY KEY")
val NOT_NULL = SqlTypeModifier("NOT NULL")
val AUTOINCREMENT = SqlTypeModifier("AUTOINCREMENT")

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    val cols = columns.joinToString(", ") { "${it.first} ${it.second.name}" }
    /**
     * Anko doubles any backtick in the table name before wrapping it in backticks; this stub
     * inserts the name as it stands.
     */
    execSQL("CREATE TABLE $ifNot`$tableName` ($cols)")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}`$tableName`")
}
