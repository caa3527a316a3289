/*
 * Starts the IM core under the name "eventPush" and subscribes to "config_center_pull" messages of
 * type "mobile_broadcast". A message of exactly "1" makes ConfigCenter reload all config data.
 * Empty or other messages are ignored, and stream errors are only logged.
 */
package com.youzan.mobile.config

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.youzan.mobile.zanim.CoreIMManager
import com.youzan.mobile.zanim.eventpush.IMEventPush

internal object EventPush {
    val pushTAG = "ConfigCenterPush"
    @SuppressLint("CheckResult")
    fun register(context: Context) {
        Log.d(pushTAG, "EventPush register")
        // The cast throws ClassCastException if applicationContext is not an Application.
        CoreIMManager.startUp(context.applicationContext as Application, "eventPush")
        IMEventPush.registerByType("mobile_broadcast", "config_center_pull").subscribe({ msg ->
            if (TextUtils.isEmpty(msg)) {
                return@subscribe
            }
            // "1" asks for a fresh pull of all config data
            if (TextUtils.equals(msg, "1")) {
                ConfigCenter.getInstance().getAllDatas()
            }
        }, { error ->
            val message = if (TextUtils.isEmpty(error.message)) {
                "EventPush register error"
            } else {
                error.message
            }
            Log.e(pushTAG, message)
        })
    }
}
