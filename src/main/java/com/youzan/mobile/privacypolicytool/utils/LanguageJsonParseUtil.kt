/*
 * Turns a JSON string into MultilanguageData with Gson, returning null instead of throwing when
 * the text does not match the expected shape.
 */
package com.youzan.mobile.privacypolicytool.utils

import com.google.gson.Gson
import com.youzan.mobile.privacypolicytool.data.MultilanguageData

class LanguageJsonParseUtil {

    companion object{
        fun parseLanguageFromJson(jsonString: String) : MultilanguageData? {
            return try {
                val gson = Gson()
                gson.fromJson(jsonString, MultilanguageData::class.java)
            }catch (e: Exception) {
                null
            }
        }
    }

}
