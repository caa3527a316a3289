package com.youzan.mobile

import android.content.Context
import com.youzan.mobile.db.Database

/**
 * Hands out the key/value database the config center keeps its data and backup in.
 */
object DataManager {

    /**
     * Opens the database on the first call; later calls keep it.
     */
    @JvmStatic
    fun init(context: Context) {
        Database.getInstance(context.applicationContext)
    }

    @JvmStatic
    fun database(): Database = Database.get() ?: throw IllegalStateException("DataManager.init has not been called")
}
