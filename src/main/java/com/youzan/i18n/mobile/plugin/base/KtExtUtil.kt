/*
 * Extension helpers that send INChannelResult and INEventResult objects back to Flutter over
 * method results and event sinks. Successes go out as the result's JSON. Errors go out as the code
 * string, message and data. The file also builds a VideoToken from an upload parameter and
 * serialises any Parcelable with GsonUtil.
 */
package com.youzan.i18n.mobile.plugin.base

import android.os.Parcelable
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import com.youzan.i18n.mobile.plugin.protocol.INEventResult
import com.youzan.i18n.mobile.plugin.protocol.INQCloudUploadVideoParam
import com.youzan.i18n.mobile.utils.GsonUtil
import com.youzan.mobile.biz.wsc.ui.video.tencent.VideoToken
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

fun MethodChannel.Result.jsonSuccess(result: INChannelResult) {
    val jsonResult = result.toJson()
    success(jsonResult)
}

fun MethodChannel.Result.jsonError(result: INChannelResult) {
    // The numeric code is sent as its string form, so a code of 404 arrives in Flutter as "404".
    error(result.code.toString(), result.msg, result.data)
}


/**
 * Call forms of jsonSuccess and jsonError that take the result as their first argument.
 */
@JvmName("jsonSuccessOf")
fun jsonSuccess(result: MethodChannel.Result, channelResult: INChannelResult) = result.jsonSuccess(channelResult)

@JvmName("jsonErrorOf")
fun jsonError(result: MethodChannel.Result, channelResult: INChannelResult) = result.jsonError(channelResult)

fun EventChannel.EventSink.jsonError(result: INChannelResult) {
    error(result.code.toString(), result.msg, result.data)
}

fun EventChannel.EventSink.jsonSuccess(result: INEventResult) {
    success(result.toJson())
}


fun INQCloudUploadVideoParam.convertVideoToken(): VideoToken {
    // videoPath, token and uploadApi must all be set; any null throws NullPointerException through
    // !!.
    return VideoToken(videoPath!!, token!!, uploadApi!!)
}

/**
 * Falls back to "{}" when GsonUtil returns null.
 */
fun Parcelable.toJson() = GsonUtil.toJson(this) ?: "{}"
