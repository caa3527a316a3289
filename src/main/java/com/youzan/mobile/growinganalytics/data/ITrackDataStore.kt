/*
 * Operations on stored events and event logs: inserts return an Int, and deletes go by time, by id
 * or all.
 */
package com.youzan.mobile.growinganalytics.data

import com.youzan.mobile.growinganalytics.entity.Event

internal interface ITrackDataStore {
    fun insertEventLog(event: Event?): Int
    fun insertEvent(event: Event?): Int
    fun cleanEventsByTime(timestamp: Long)
    fun cleanEventsById(id: Long): Int
    fun cleanEvents()
    fun cleanEventLog()
    fun cleanAllData()
}
