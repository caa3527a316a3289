/*
 * Routes logging through android.util.Log under one tag; every method except i(String) runs only
 * when AnalyticsAPI.isDebug is true, through the inline log wrapper.
 */
package com.youzan.mobile.growinganalytics

import android.util.Log

object TrackLog {
    private const val TAG = "yz_track"

    /**
     * A getter, so the flag is read again on every call and runtime changes take effect at once.
     */
    private val isDebug get() = AnalyticsAPI.isDebug

    private inline fun log(block: () -> Unit) {
        if (isDebug) {
            block()
        }
    }

    // Info messages are logged regardless of the debug flag
    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun d(msg: String) = log { Log.d(TAG, msg) }

    fun e(msg: String, throwable: Throwable? = null) = log {
        if (null == throwable) {
            Log.e(TAG, msg)
        } else {
            Log.e(TAG, msg, throwable)
        }
    }

    fun printStackTrace(throwable: Throwable, msg: String? = null) = log {
        Log.e(TAG, msg ?: "")
        throwable.printStackTrace()
    }

    /**
     * Unlike i(String), this is debug-gated, and msgFun runs only when logging is on, so building
     * the message costs nothing otherwise.
     */
    fun i(msgFun: () -> String) = log { Log.i(TAG, msgFun()) }

    fun d(msgFun: () -> String) = log { Log.d(TAG, msgFun()) }

    fun e(msgFun: () -> String, throwable: Throwable? = null) = log {
        if (null == throwable) {
            Log.e(TAG, msgFun())
        } else {
            Log.e(TAG, msgFun(), throwable)
        }
    }
}
