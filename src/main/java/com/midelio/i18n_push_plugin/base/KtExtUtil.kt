/*
 * Bridges plugin result objects onto Flutter channels: successes go out as Gson JSON text, while
 * errors pass the code as a string, the message and the raw data.
 */
package com.midelio.i18n_push_plugin.base

import android.os.Parcelable
import com.midelio.i18n_push_plugin.protocol.INChannelResult
import com.midelio.i18n_push_plugin.protocol.INEventResult
import com.midelio.i18n_push_plugin.utils.GsonUtil
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

fun MethodChannel.Result.jsonSuccess(result: INChannelResult) {
    this.success(result.toJson())
}

fun MethodChannel.Result.jsonError(result: INChannelResult) {
    this.error(result.code.toString(), result.msg, result.data)
}

fun EventChannel.EventSink.jsonSuccess(result: INEventResult) {
    this.success(result.toJson())
}

fun EventChannel.EventSink.jsonError(result: INChannelResult) {
    this.error(result.code.toString(), result.msg, result.data)
}

/**
 * If Gson yields null, "{}" is sent so the Dart side receives a JSON object string rather than
 * null.
 */
fun Parcelable.toJson() = GsonUtil.toJson(this) ?: "{}"
