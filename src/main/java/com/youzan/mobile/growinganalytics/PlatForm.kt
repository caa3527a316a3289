/*
 * Holds an app id, SDK type and SDK version and renders them under the keys "st", "yai" and "sv",
 * either as a built string or as a JSONObject.
 */
package com.youzan.mobile.growinganalytics

import org.json.JSONObject

data class PlatForm (val appId: String, val sdkType: String, val sdkVersion: String){
    fun toJsonString()= "{" +
            "\"st\":\"$sdkType\"," +
            "\"yai\":\"$appId\"," +
            "\"sv\":\"$sdkVersion\"" +
            "}"

    fun toJson() = JSONObject().apply {
            put("st", sdkType)
            put("yai", appId)
            put("sv", sdkVersion)
        }
}
