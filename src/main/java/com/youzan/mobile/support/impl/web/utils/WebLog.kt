/*
 * Sends messages to Android's Log under one fixed tag. The debug flag is read from YzWebContainer
 * on every call, so changing it takes effect at once. Every overload except the plain-string info
 * one logs nothing when the flag is off. The lambda overloads build their message only after that
 * check passes.
 */
package com.youzan.mobile.support.impl.web.utils

import android.util.Log
import com.youzan.mobile.support.impl.web.YzWebContainer

object WebLog {

    /**
     * A getter rather than a stored value, so each call sees the container's current flag.
     */
    private val isDebug
        get() = YzWebContainer.isDebug

    private const val TAG = "yz_web"

    fun d(msgFun: () -> String) {
        if (isDebug) {
            Log.d(TAG, msgFun.invoke())
        }
    }

    /**
     * The label is wrapped in brackets before the text, so ("Net", "done") logs "[Net] done".
     */
    fun d(label: String, msg: String) {
        if (isDebug) {
            Log.d(TAG, "[$label] $msg")
        }
    }

    fun d(msg: String) {
        if (isDebug) {
            Log.d(TAG, msg)
        }
    }

    fun e(msgFun: () -> String, throwable: Throwable? = null) {
        if (isDebug) {
            if (throwable == null) {
                Log.e(TAG, msgFun.invoke())
            } else {
                Log.e(TAG, msgFun.invoke(), throwable)
            }
        }
    }

    fun e(label: String, msg: String, throwable: Throwable? = null) {
        if (isDebug) {
            if (throwable == null) {
                Log.e(TAG, "[$label] $msg")
            } else {
                Log.e(TAG, "[$label] $msg", throwable)
            }
        }
    }

    fun e(msg: String, throwable: Throwable? = null) {
        if (isDebug) {
            if (throwable == null) {
                Log.e(TAG, msg)
            } else {
                Log.e(TAG, msg, throwable)
            }
        }
    }

    fun i(msgFun: () -> String) {
        if (isDebug) {
            Log.i(TAG, msgFun.invoke())
        }
    }

    /**
     * Logs whether or not the debug flag is set.
     */
    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun printStackTrace(throwable: Throwable, msg: String? = null) {
        if (isDebug) {
            // A null msg is logged as an empty line under the tag. The stack trace goes through
            // printStackTrace, not through Log with the tag.
            Log.e(TAG, msg ?: "")
            throwable.printStackTrace()
        }
    }
}
