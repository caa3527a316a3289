/*
 * Holds a status code, an optional message and an untyped payload as a Parcelable result. The
 * companion builds either a success result with code 200 or an error result whose code comes from
 * INConstants and whose message is fixed.
 */
package com.youzan.i18n.mobile.plugin.protocol

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Keep
@Parcelize
data class INChannelResult(
    // 接口响应状态码
    var code: Int,
    // 接口响应说明
    var msg: String? = null,
    var data: @RawValue Any? = null
) : Parcelable {

    companion object {

        fun argumentInvalid() = errorResult(INConstants.CODE_ERROR_ARGUMENT, "Invalid arguments")

        fun qCloudUploadVideoError() = errorResult(INConstants.CODE_ERROR_QCLOUD_UPLOAD, "Video upload error")

        fun permissionError() = errorResult(INConstants.CODE_ERROR_PERMISSION, "permission not allow")

        fun requestError() = errorResult(INConstants.CODE_ERROR_REQUEST, "request error")

        fun serializationFailed() = errorResult(INConstants.CODE_ERROR_SERIALIZATION, "Serialization failed")

        /**
         * Unlike the error builders, this lets the caller set both msg and data. The literal 200
         * equals INConstants.CODE_SUCCESS.
         */
        fun success(data: Any? = null, msg: String? = null) = INChannelResult(code = 200, msg = msg, data = data)

        private fun errorResult(code: Int, msg: String) = INChannelResult(code = code, msg = msg)

    }

}
