/*
 * Stores analytics events as JSON rows in the events table, going through the content-provider URI
 * from DBParams rather than opening the database directly. insertEvent first trims the oldest rows
 * when the database file is over its size limit, then writes the row and reports the table's row
 * count. generateData reads the oldest rows and packs them into JSON array strings kept under a
 * length threshold. It hands each string to a caller's handler together with the id of the
 * string's last row. Provider exceptions are caught and become -1 or null.
 */
package com.youzan.mobile.growinganalytics.data

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.youzan.mobile.growinganalytics.SingletonHolder
import com.youzan.mobile.growinganalytics.TrackLog
import com.youzan.mobile.growinganalytics.entity.Event
import java.io.File

internal class TrackDataDBStore private constructor(ctx: Context) : ITrackDataStore {

    /**
     * 32 MiB is 33,554,432 bytes, the cap that belowMemThreshold compares the file length against.
     */
    private val maxCacheSize = 32 * 1024 * 1024.toLong()

    @SuppressLint("StaticFieldLeak")
    private val context = ctx
    private val dbParams = DBParams.getInstance(context.applicationContext.packageName)
    private val contentResolver = context.contentResolver
    private val dbFile = context.getDatabasePath("zan_analytics_db")

    companion object: SingletonHolder<TrackDataDBStore, Context>({
        TrackDataDBStore(it)
    })

    /**
     * check available space
     * @return Boolean
     */
    @SuppressLint("UsableSpace")
    private fun belowMemThreshold(): Boolean {
        // A missing file, as before the first write, counts as within limits.
        if (dbFile.exists()) {
            // True when the file is larger than either its usable space or 32 MiB; a 40 MiB
            // file with 10 GiB free gives true.
            return Math.min(dbFile.usableSpace, maxCacheSize) < dbFile.length()
        }
        return false
    }

    /**
     * event log storage is not supported by this store
     * @param event Event
     * @return Int always -1
     */
    override fun insertEventLog(event: Event?): Int {
        return -1
    }

    /**
     * insert event into event table
     * @see insertEventLog
     * @param event Event
     * @return Int
     */
    @SuppressLint("Recycle")
    override fun insertEvent(event: Event?): Int {
        // Stays -1 for a null event or when the count query never returns. A failed trim returns
        // -2 instead.
        var num = -1
        event?.let {
            var sessionCursor: Cursor? = null
            try {
                if (belowMemThreshold()) {
                    // With 250 rows holding ids 1 to 250, this gives 100. The delete then leaves
                    // 150 rows. If there are fewer than 100 rows, the last row's id is returned
                    // and every row goes.
                    val lastId = queryLastIdWithLimit(
                            DBParams.TABLE_EVENTS,
                            100
                    )
                    // cleanEventsById returns the rows left, so a table that is deleted entirely
                    // leaves 0 and also gives the out-of-memory code, and the new event is not
                    // stored.
                    if (null == lastId || cleanEventsById(lastId) <= 0) {
                        return DBParams.DB_OUT_OF_MEMORY_ERROR
                    }
                }

                val identifier = ContentValues()
                identifier.put(DBParams.COLUMN_DATA, it.toJson().toString())
                identifier.put(DBParams.COLUMN_CREATED_AT, System.currentTimeMillis())
                contentResolver.insert(dbParams.eventUri, identifier)
                // The unfiltered query serves only to count rows. use below closes the cursor.
                sessionCursor = contentResolver.query(dbParams.eventUri, null, null, null, null)
            }catch (ex: Exception) {
                TrackLog.printStackTrace(ex)
            }
            num = sessionCursor?.use {
                val count = it.count
                TrackLog.d("[DB] insert new data, $count ${DBParams.TABLE_EVENTS} in store")
                count
            } ?: -1
        }
        return num
    }

    override fun cleanEventsByTime(timestamp: Long)  {
        // not impl
    }

    @SuppressLint("Recycle")
    override fun cleanEventsById(id: Long): Int  {
        var sessionCursor : Cursor? = null
        try {
            contentResolver.delete(
                    dbParams.eventUri,
                    "${DBParams.COLUMN_ID} <= ?",
                    arrayOf(id.toString())
            )
            sessionCursor = contentResolver.query(dbParams.eventUri, null, null, null, null)
        }catch (ex: Exception) {
            TrackLog.printStackTrace(ex)
        }

        return sessionCursor?.use {
            val count = it.count
            TrackLog.d("[DB] clean data by id <= $id, $count events in queue")
            count
        } ?: -1
    }

    override fun cleanEvents()  {
        // not impl
    }

    override fun cleanEventLog()  {
        // not impl
    }

    override fun cleanAllData() {
        // not impl
    }

    /**
     * id of the last row among the oldest [limit] events
     * @param tableName
     * @param limit
     * @return Long?
     */
    @SuppressLint("Recycle")
    fun queryLastIdWithLimit(tableName: String, limit: Int): Long? {
        var lastId : Long? = null
        var sessionCursor: Cursor? = null
        try {
            // LIMIT is passed inside the sort-order argument, oldest first. A query exception is
            // swallowed and the result stays null.
            sessionCursor = contentResolver.query(
                    dbParams.eventUri,
                    null,
                    null,
                    null,
                    "${DBParams.COLUMN_CREATED_AT} ASC LIMIT $limit")
        }catch (ex: Exception) {}

        sessionCursor?.use {
            it.moveToLast()
            val columnIndex = it.getColumnIndex(DBParams.COLUMN_ID)
            lastId = it.getLong(columnIndex)
        }
        return lastId
    }

    /**
     * Walks the oldest limit events in created_at order and joins their JSON into arrays like
     * [a,b]. Each array goes to handler with the id of its final row. A handler result of -1 stops
     * the walk, and later rows are not sent. An empty cursor or a failed query never calls
     * handler.
     */
    @SuppressLint("Recycle")
    fun generateData(tableName: String,
                     limit: Int,
                     reqThreshold: Long,
                     handler:(lastId: Long, records: String) -> Int) {
        var sessionCursor: Cursor? = null
        try {
            sessionCursor = contentResolver.query(
                    dbParams.eventUri,
                    null,
                    null,
                    null,
                    "${DBParams.COLUMN_CREATED_AT} ASC LIMIT $limit")
        } catch (ex: Exception) {}

        sessionCursor?.use {
            val idx = it.getColumnIndex(DBParams.COLUMN_ID)
            val dataIdx = it.getColumnIndex(DBParams.COLUMN_DATA)

            var lastId: Long = 0
            var recordBuilder = StringBuilder()
            var accumulateLength = 0L

            while (it.moveToNext()) {
                val data = it.getString(dataIdx)
                val length = data.length.toLong()
                // With reqThreshold 100 and 40-character records, the first record makes 41. The
                // second checks 41+40+2=83, which is under 100, and brings the total to 82. The
                // third checks 82+42=124, which closes and sends [r1,r2] and starts [r3. An empty
                // builder never takes this branch, so one record longer than the threshold still
                // goes out alone.
                if (recordBuilder.isNotEmpty() && accumulateLength + length + 2 >= reqThreshold) {
                    // end of current post, a new one has to be started
                    // append tail
                    recordBuilder.append("]")
                    TrackLog.d("[DATA_GEN] data length=$accumulateLength lastId=$lastId large than threshold")
                    // send current post
                    if (-1 == handler.invoke(lastId, recordBuilder.toString())) {
                        // request failed
                        TrackLog.d("[DATA_GEN] request error, post task interrupt")
                        break
                    }
                    recordBuilder = StringBuilder()
                    accumulateLength = 0

                    // reset length
                    recordBuilder.append("[")
                    recordBuilder.append(data)
                    accumulateLength += length+1
                    // last record goes out in a post of its own
                    if (it.isLast) {
                        lastId = it.getLong(idx)
                        recordBuilder.append("]")
                        if (-1 == handler.invoke(lastId, recordBuilder.toString())) {
                            // request failed
                            TrackLog.d("[DATA_GEN] request error, post task interrupt")
                            break
                        }
                    }
                } else {
                    // continue accumulate
                    if (recordBuilder.isNotEmpty()) {
                        recordBuilder.append(",")
                    } else {
                        recordBuilder.append("[")
                    }

                    // On the final row the batch is closed and sent at once, because no later row
                    // would trigger a send. The row's own id goes with it.
                    if (it.isLast) {
                        lastId = it.getLong(idx)
                        recordBuilder.append(data)
                        recordBuilder.append("]")
                        TrackLog.d("[DATA_GEN] data length=$accumulateLength lastId=$lastId at cursor last")

                        if (-1 == handler.invoke(lastId, recordBuilder.toString())) {
                            // request failed
                            TrackLog.d("[DATA_GEN] request error, post task interrupt")
                            break
                        }
                    } else {
                        recordBuilder.append(data)
                        accumulateLength += (length+1)
                    }
                }
                // Set after both branches, so the next iteration's threshold send reports this row
                // as its batch's last id.
                lastId = it.getLong(idx)
            }
        }
    }

}
