/*
 * Turns JSON strings, and maps converted to JSON first, into typed objects with Gson.
 */
package com.i18n.mobile.track.plugin.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonUtil {
    private val gson: Gson = GsonBuilder()
        .create()

    fun <T> fromJson(jsonStr: String?, type: Class<T>?): T? {
        return gson.fromJson(jsonStr, type)
    }

    fun <T> fromMap(map: Map<*, *>?, type: Class<T>?): T? {
        return fromJson(mapToJson(map), type)
    }

    fun mapToJson(map: Map<*, *>?): String? {
        // Complex-key serialization writes maps with non-primitive keys as arrays of key-value
        // pairs rather than their toString forms. A new Gson instance is built on every call.
        return GsonBuilder().enableComplexMapKeySerialization().create().toJson(map)
    }
}
