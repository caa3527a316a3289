/*
 * Builds the content URIs for one provider authority, the app package name followed by
 * .TrackDataContentProvider, with one path per constant below. It also holds the database name,
 * version, table and column names that the helper and store share. Only one instance is kept, so
 * every URI comes from whichever package name reaches getInstance first.
 */
package com.youzan.mobile.growinganalytics.data

import android.net.Uri

class DBParams private constructor(packageName: String){
    internal val eventUri = Uri.parse("content://$packageName.TrackDataContentProvider/$C_EVENT")
    val appStartUri = Uri.parse("content://$packageName.TrackDataContentProvider/${C_APP_START}")
    internal val appStartTimeUri = Uri.parse("content://$packageName.TrackDataContentProvider/${C_APP_START_TIME}")
    internal val appPausedUri = Uri.parse("content://$packageName.TrackDataContentProvider/${C_APP_PAUSED_TIME}")
    internal val appEndStateUri = Uri.parse("content://$packageName.TrackDataContentProvider/${C_APP_END_STATE}")
    internal val appEndDataUri = Uri.parse("content://$packageName.TrackDataContentProvider/${C_APP_END_DATA}")
    val sessionTimeUri = Uri.parse("content://$packageName.TrackDataContentProvider/${C_SESSION_INTERVAL_TIME}")
    internal val loginIdUri = Uri.parse("content://$packageName.TrackDataContentProvider/${C_LOGIN_ID}")
    private val shopIdUri = Uri.parse("content://$packageName.TrackDataContentProvider/${C_SHOP_ID}")

    companion object {

        // Raising this makes TrackDataDBHelper.onUpgrade drop and recreate the events table, so
        // any stored events are lost.
        const val DB_VERSION = 5
        const val TABLE_EVENTS = "events"
        /**
         * DB update error
         */
        const val DB_UPDATE_ERROR = -1
        /**
         * out of memory error
         */
        const val DB_OUT_OF_MEMORY_ERROR = -2
        const val DB_NAME = "zan_analytics_db"

        const val C_EVENT = "events"

        const val C_APP_START = "app_start"

        const val C_APP_START_TIME = "app_start_time"

        const val C_APP_PAUSED_TIME = "app_paused_time"

        const val C_APP_END_STATE = "app_end_state"

        const val C_APP_END_DATA = "app_end_data"

        const val C_SESSION_INTERVAL_TIME = "app_session_interval_time"

        const val C_EVENT_LOG = "event_log"

        const val C_LOGIN_ID = "app_login_id"

        const val C_SHOP_ID = "app_shop_id"

        /**
         * column id name
         */
        const val COLUMN_ID = "_id"
        /**
         * column data name
         */
        const val COLUMN_DATA = "data"
        /**
         * column created at name
         */
        const val COLUMN_CREATED_AT = "created_at"

        private var instance: DBParams? = null

        /**
         * db params
         * @param packageName String
         * @return DBParams
         */
        @Synchronized
        fun getInstance(packageName: String): DBParams{
            // Later calls skip construction, so a different packageName passed afterwards is
            // ignored. @Synchronized keeps two threads from each building an instance.
            if(instance == null) {
                instance = DBParams(packageName)
            }
            return instance ?: throw NullPointerException()
        }
    }

}
