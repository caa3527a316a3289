/*
 * Wraps Gson for JSON serialization and parsing. A shared default instance backs toJson and
 * fromJson, while map conversion builds its own instance and round-trips through a JSON string.
 */
package com.midelio.i18n_push_plugin.utils

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.lang.reflect.Type

object GsonUtil {
    private val gson = GsonBuilder().create()
    fun toJson(entity: Any?): String? {
        return gson.toJson(entity)
    }

    fun toJson(entity: Any?, type: Type?): String? {
        return gson.toJson(entity, type)
    }

    fun <T> fromJson(jsonStr: String?, type: Class<T>?): T {
        return gson.fromJson(jsonStr, type)
    }

    fun <T> fromJson(jsonStr: String?, type: Type?): T {
        return gson.fromJson(jsonStr, type)
    }

    /**
     * 将map转换成Json
     *
     * @param map map对象
     * @return map对应的json字符串
     */
    fun mapToJson(map: Map<String, String>?): String? {
        // A separate Gson is built on each call with complex map key serialization enabled.
        val gson = GsonBuilder().enableComplexMapKeySerialization().create()
        return gson.toJson(map)
    }

    /**
     * 将map转Class
     *
     * @param map 源map
     * @param type 目标类
     */
    fun <T> fromMap(map: Map<String, String>?, type: Class<T>?): T? {
        // The map becomes JSON and is then parsed into the target class, so its string values have
        // to fit that class's field types.
        return fromJson(mapToJson(map), type)
    }

    fun toGsonObject(jsonStr: String): JsonObject {
        // This throws if the text parses to something other than a JSON object.
        return JsonParser().parse(jsonStr).asJsonObject
    }
}
