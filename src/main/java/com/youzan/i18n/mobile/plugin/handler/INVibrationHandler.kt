/*
 * Serves vibrate by mapping a type string to a vibration on the system Vibrator. A null or empty
 * type is rejected as argument-invalid. Below Android Q every accepted type gets the same 50 ms
 * vibration. From Q on, most named types use predefined effects, while error and unknown types
 * fall back to a 500 ms vibration, and every path after the type check replies success.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import com.youzan.i18n.mobile.plugin.base.INBaseMethodHandler
import com.youzan.i18n.mobile.plugin.base.jsonError
import com.youzan.i18n.mobile.plugin.base.jsonSuccess
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 调用手机震动功能
 * params:
 *  type 震动的种类，支持不同的系统反馈方式
 *      payloads:
 *          light 轻震
 *          medium 中震
 *          heavy 强震
 *          success 操作成功时
 *          warning 操作有警告时
 *          error 操作有错误时
 *          impact 用户交互时
 *
 */
class INVibrationHandler(context: Context) : INBaseMethodHandler(context) {

    /**
     * Looked up once when the handler is built and reused for every call.
     */
    private val vibrator: Vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    override fun getMethodName(): String {
        return "vibrate"
    }

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val type: String? = call.argument(ARGUMENT_KEY_TYPE)
        if (TextUtils.isEmpty(type)) {
            result.jsonError(INChannelResult.argumentInvalid())
            return
        }
        val sdkVersion = Build.VERSION.SDK_INT
        // Predefined effects need API 29 (Q), so older devices get a fixed short pulse whatever
        // the type; for example, heavy on API 28 vibrates for 50 ms.
        if (sdkVersion < Build.VERSION_CODES.Q) {
            vibrateFor(50L)
            result.jsonSuccess(INChannelResult.success())
            return
        }
        // Unrecognised types, e.g. tap, fall to the else branch and vibrate with the 500 ms
        // default rather than being rejected.
        when(type) {
            "light" -> {
                if (sdkVersion >= Build.VERSION_CODES.Q) {
                    vibrator.vibrate(VibrationEffect.createPredefined(2))
                }
            }
            "medium" -> {
                if (sdkVersion >= Build.VERSION_CODES.Q) {
                    vibrator.vibrate(VibrationEffect.createPredefined(0))
                }
            }
            "heavy" -> {
                if (sdkVersion >= Build.VERSION_CODES.Q) {
                    vibrator.vibrate(VibrationEffect.createPredefined(5))
                }
            }
            "success" -> {
                if (sdkVersion >= Build.VERSION_CODES.Q) {
                    vibrator.vibrate(VibrationEffect.createPredefined(1))
                }
            }
            "warning" -> {
                // warning uses the same predefined effect as success.
                if (sdkVersion >= Build.VERSION_CODES.Q) {
                    vibrator.vibrate(VibrationEffect.createPredefined(1))
                }
            }
            "error" -> {
                vibrateFor()
            }
            "impact" -> {
                if (sdkVersion >= Build.VERSION_CODES.Q) {
                    vibrator.vibrate(VibrationEffect.createPredefined(0))
                }
            }
            else -> vibrateFor()
        }
        result.jsonSuccess(INChannelResult.success())
    }

    /**
     * Uses the duration-only vibrate overload; the 500 ms default serves error and unknown types,
     * while the pre-Q path passes 50 ms.
     */
    private fun vibrateFor(duration: Long = 500L) {
        vibrator.vibrate(duration)
    }

    companion object {
        const val TAG = "INVibrationHandler"

        const val ARGUMENT_KEY_TYPE = "type"
    }
}
