/*
 * Holds a string key/value pair with a long deadTime, and converts it to and from a JSON object
 * under the short names "k", "v" and "dt", so fromJSON reads back what toJSON writes.
 */
package com.youzan.mobile.growinganalytics.entity

import org.json.JSONObject

class ContextProperty(k: String, v: String, t: Long) {

    val key: String = k

    val value: String = v

    val deadTime: Long = t

    /**
     * The two-argument form sets deadTime to 0.
     */
    constructor(k: String, v: String) : this(k, v, 0L)

    fun toJSON(): JSONObject {
        return JSONObject().apply {
            put("k", key)
            put("v", value)
            put("dt", deadTime)
        }
    }

    companion object {

        /**
         * Returns null for a null input, or when getString/getLong throw because "k", "v" or "dt"
         * is missing or cannot be converted.
         */
        fun fromJSON(json: JSONObject?): ContextProperty? {
            return try {
                json?.let {
                    ContextProperty(
                        k = it.getString("k"),
                        v = it.getString("v"),
                        t = it.getLong("dt")
                    )
                }
            } catch (ignore: Exception) {
                return null
            }
        }
    }
}
