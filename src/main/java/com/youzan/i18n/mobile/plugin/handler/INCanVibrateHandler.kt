/*
 * Answers canVibrate with whether the device has a vibrator, wrapped in a success result.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.Context
import android.os.Vibrator
import com.youzan.i18n.mobile.plugin.base.INBaseMethodHandler
import com.youzan.i18n.mobile.plugin.base.jsonSuccess
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class INCanVibrateHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {
        const val TAG = "INCanVibrationHandler"
    }

    /**
     * Fetched once when the handler is built and reused for every call.
     */
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    override fun getMethodName() = "canVibrate"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        result.jsonSuccess(INChannelResult.success(vibrator.hasVibrator()))
    }
}
