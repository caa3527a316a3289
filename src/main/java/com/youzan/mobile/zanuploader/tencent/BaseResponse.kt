/*
 * Gson-mapped base for server responses: a failure arrives in the nested error_response object,
 * which stays null when that field is absent.
 */
package com.youzan.mobile.zanuploader.tencent

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 基本响应结果
 */
open class BaseResponse {

    @SerializedName("error_response")
    var errorResponse: ErrorResponse? = null

    /**
     * Kept from shrinking so Gson can fill its fields by name; code stays -1 when the JSON lacks
     * it.
     */
    @Keep
    class ErrorResponse {
        /**
         * 状态码
         */
        @SerializedName("code")
        var code = -1

        /**
         * 业务错误码
         */
        @SerializedName("sub_code")
        var subCode: Int = 0

        @SerializedName("sub_data")
        var subData: String? = null

        /**
         * 提示信息
         */
        @SerializedName("sub_msg")
        var subMsg: String? = null

        @SerializedName("msg")
        var msg: String? = null
    }

    companion object {

        /**
         * 请求返回成功code
         */
        val CODE_SUCCESS = 0
    }
}
