package com.i18n.mobile.track.plugin.base

import com.i18n.mobile.track.plugin.protocol.TrackError

import io.flutter.plugin.common.MethodChannel

/**
 * The track handlers answer a success with no value.
 */
fun MethodChannel.Result.voidSuccess() {
    success(null)
}

/**
 * The error's code, msg and data become the error code, message and details.
 */
fun MethodChannel.Result.trackError(error: TrackError) {
    error(error.code, error.msg, error.data)
}
