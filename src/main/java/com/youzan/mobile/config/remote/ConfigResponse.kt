/*
 * Gson model of a config pull reply: the JSON "response" object fills data, which holds the
 * newer-version flag, the raw configs object and versionId.
 */
package com.youzan.mobile.config.remote

import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.youzan.mobile.remote.response.BaseResponse

@Keep
class ConfigResponse : BaseResponse() {
    @SerializedName("response")
    var data: Configs? = null

    class Configs {
        @SerializedName("hasNewVersion")
        var hasNewVersion: Boolean = false//新数据标示
        @SerializedName("configs")
        var configs: JsonObject? = null
        /**
         * Defaults to 0 but becomes null if the JSON sends null.
         */
        @SerializedName("versionId")
        var versionId: Int? = 0
    }
}
