/*
 * Static JSON helpers share one Gson and one JsonParser, turning JSON text or trees into objects
 * and reading typed fields with defaults. The fromJson overloads, getStringArray and
 * stringToJsonObject catch any exception, print its stack trace and return null. The field readers
 * use the default only when the object is null or lacks the key, so a present value that cannot be
 * converted may still throw to the caller.
 */
package com.youzan.mobile.ebizcore.support.web.utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Js json 处理工具类
 */
class JsGsonUtils {
    companion object {
        private val gson = Gson()
        private val jsonParser = JsonParser()

        /**
         * 根据 JsonElement 生成指定类型的 [T] 对象，解析失败返回 null
         */
        @JvmStatic
        fun <T> fromJson(json: JsonElement, clazz: Class<T>): T? = try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        /**
         * 根据 json string 生成指定类型的 [T] 对象，解析失败返回 null
         */
        @JvmStatic
        fun <T> fromJson(json: String, clazz: Class<T>): T? = try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        /**
         * 获取返回值中的 Boolean 值
         */
        @JvmStatic
        fun getBoolean(jsonObject: JsonObject?, key:String, defaultValue:Boolean):Boolean {
            var value = defaultValue
            if (jsonObject != null && jsonObject.has(key)) {
                // A key holding JSON null still reaches asBoolean, and JsonNull throws there
                // instead of yielding the default.
                value = jsonObject.get(key).asBoolean
            }
            return value
        }

        /**
         * 获取返回值中的 int 值
         */
        @JvmStatic
        fun getInt(jsonObject: JsonObject?, key:String, defaultValue:Int):Int {
            var value = defaultValue
            if (jsonObject != null && jsonObject.has(key)) {
                value = jsonObject.get(key).asInt
            }
            return value
        }

        /**
         * 获取返回值中的 String 值
         */
        @JvmStatic
        fun getString(jsonObject: JsonObject?, key:String, defaultValue:String):String {
            var value = defaultValue
            if (jsonObject != null && jsonObject.has(key)) {
                // asString also accepts numbers and booleans, so a stored 42 comes back as "42".
                value = jsonObject.get(key).asString
            }
            return value
        }


        /**
         * 获取返回值中的 String 值
         */
        @JvmStatic
        fun getStringAllowNull(jsonObject: JsonObject?, key:String, defaultValue:String?):String? {
            var value = defaultValue
            if (jsonObject != null && jsonObject.has(key)) {
                // A nullable default only covers a null object or a missing key; a present JSON
                // null still goes through asString.
                value = jsonObject.get(key).asString
            }

            return value
        }

        /**
         * 从Json中获取 String Array
         */
        @JvmStatic
        fun getStringArray(jsonObject: JsonObject?, key:String):Array<String>? {
            if (jsonObject != null && jsonObject.has(key)) {
                try {
                    // getAsJsonArray throws if the value is not an array, and that exception is
                    // caught so the method returns null.
                    return gson.fromJson(jsonObject.getAsJsonArray(key), Array<String>::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            return null
        }

        /**
         * 从字符串中获取 JsonObject
         */
        @JvmStatic
        fun stringToJsonObject(jsonStr:String):JsonObject? {
            try {
                // Text whose root is not an object, for example "[1]", fails at asJsonObject and
                // yields null.
                return jsonParser.parse(jsonStr).asJsonObject
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        @JvmStatic
        fun toJsonString(`object`:Any):String {
            // Unlike the readers, this call has no try, so a serialization failure reaches the
            // caller.
            return gson.toJson(`object`)
        }
    }
}
