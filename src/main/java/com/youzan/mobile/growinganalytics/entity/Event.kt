/*
 * Holds one event's fields and turns them into the short-keyed JSON that is stored and sent: ei,
 * et, pt, ed, ts and params.
 */
package com.youzan.mobile.growinganalytics.entity

import org.json.JSONObject

/**
 * One tracked event, stored as its JSON until it is sent.
 */
class Event(
    val eventId: String,
    val eventType: String,
    val pageType: String?,
    val eventParams: Map<String, Any?>?,
    val desc: String = "",
    val timestamp: Long = System.currentTimeMillis()
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("ei", eventId)
        put("et", eventType)
        put("pt", pageType ?: "")
        put("ed", desc)
        put("ts", timestamp)
        // Null values are put as JSON null, so their keys stay in the output.
        put("params", JSONObject().apply { eventParams?.forEach { (k, v) -> put(k, v ?: JSONObject.NULL) } })
    }
}
