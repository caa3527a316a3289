/*
 * Holds a user's device and login identity and serializes it under short keys; only loginId and
 * mobile are mutable.
 */
package com.youzan.mobile.growinganalytics

import org.json.JSONObject

data class UserInfo(val deviceId: String,
                    val firstOpenTime: Long,
                    var loginId: String = "",
                    var mobile: String = "",
                    val oaid: String = "") {
    fun toJson() = JSONObject().apply {
        put("did", deviceId)
        put("ftime", firstOpenTime)
        put("li", loginId)
        put("m", mobile)
        put("oaid", oaid)
    }

    /**
     * Here ftime is written as a quoted string, while toJson stores it as a number.
     */
    fun toJsonString() = "{\"did\":\"$deviceId\",\"ftime\":\"$firstOpenTime\",\"li\":\"$loginId\",\"m\":\"$mobile\",\"oaid\":\"$oaid\"}"
}
