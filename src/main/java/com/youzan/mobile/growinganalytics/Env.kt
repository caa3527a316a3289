/*
 * Holds one snapshot of app, device, network and location attributes and serializes it under short
 * keys in two ways. toJson builds an org.json object and keeps the screen sizes numeric.
 * toJsonString builds the text by hand and quotes every value. dfp, rdfp and androidId are
 * mutable, so they can be set after construction.
 */
package com.youzan.mobile.growinganalytics

import org.json.JSONObject

internal data class Env(
    val appVersion: String,
    val appChannel: String,
    val os: String,
    val osVersion: String,
    val networkType: String,
    val deviceType: String,
    val screenWidth: Int,
    val screenHeight: Int,
    val ip: String,
    val longitude: String,
    val latitude: String,
    var dfp: String?,
    var rdfp: String?,
    var androidId: String?
) {

    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.run {
            put("av", appVersion)
            put("ac", appChannel)
            put("os", os)
            put("osv", osVersion)
            put("net", networkType)
            put("dt", deviceType)
            put("sw", screenWidth)
            put("sh", screenHeight)
            put("ip", ip)
            put("lng", longitude)
            put("lat", latitude)
            // With org.json, putting a null value removes the key, so a null dfp, rdfp or
            // androidId is left out of the object rather than written.
            put("dfp", dfp)
            put("rdfp", rdfp)
            put("aid", androidId)
        }
        return jsonObject
    }

    /**
     * Unlike toJson, sw and sh become strings here, and a null field is written as the quoted text
     * "null".
     */
    fun toJsonString(): String {
        return StringBuilder().append("{")
            .append("\"av\":\"$appVersion\"")
            .append(",")
            .append("\"ac\":\"$appChannel\"")
            .append(",")
            .append("\"os\":\"$os\"")
            .append(",")
            .append("\"osv\":\"$osVersion\"")
            .append(",")
            .append("\"net\":\"$networkType\"")
            .append(",")
            .append("\"dt\":\"$deviceType\"")
            .append(",")
            .append("\"sw\":\"$screenWidth\"")
            .append(",")
            .append("\"sh\":\"$screenHeight\"")
            .append(",")
            .append("\"ip\":\"$ip\"")
            .append(",")
            .append("\"lng\":\"$longitude\"")
            .append(",")
            .append("\"lat\":\"$latitude\"")
            .append(",")
            .append("\"dfp\":\"$dfp\"")
            .append(",")
            .append("\"rdfp\":\"$rdfp\"")
            .append(",")
            .append("\"aid\":\"$androidId\"")
            .append("}")
            .toString()
    }

}
