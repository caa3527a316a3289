/*
 * Wraps Gson conversions between JSON text, objects, maps and JsonObject trees; every method but
 * mapToJson uses the one shared default Gson instance.
 */
package com.youzan.i18n.mobile.utils

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.lang.reflect.Type

object GsonUtil {

    private val gson = GsonBuilder().create()

    fun mapToJson(map: Map<*, *>?): String? {
        // A separate Gson with complex map key serialization, so map keys that are objects are
        // written as JSON rather than through toString.
        val gson = GsonBuilder().enableComplexMapKeySerialization().create()
        return gson.toJson(map)
    }

    fun <T> fromMap(map: Map<*, *>?, clazz: Class<T>?): T? {
        return fromJson(mapToJson(map), clazz)
    }

    fun <T> fromJson(json: String?, clazz: Class<T>?): T? {
        return gson.fromJson(json, clazz)
    }

    fun toJson(src: Any?): String? {
        return gson.toJson(src)
    }

    fun <T> fromJson(json: String?, type: Type?): T? {
        return gson.fromJson(json, type)
    }

    fun toJson(src: Any?, type: Type?): String? {
        return gson.toJson(src, type)
    }

    fun toGsonObject(json: String): JsonObject {
        val parser = JsonParser()
        // Throws if the text is not valid JSON or its root is not an object.
        return parser.parse(json).asJsonObject
    }
}
