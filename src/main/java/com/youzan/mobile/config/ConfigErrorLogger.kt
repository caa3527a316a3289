/*
 * Logs a failed config request's message under the config tag and ignores null or empty messages;
 * it is used as an RxJava error handler through one shared instance.
 */
package com.youzan.mobile.config

import android.text.TextUtils
import android.util.Log
import com.youzan.mobile.config.constant.ConfigConstants
import rx.functions.Action1

internal class ConfigErrorLogger private constructor() : Action1<Throwable> {

    override fun call(throwable: Throwable?) {
        if (!TextUtils.isEmpty(throwable?.message)) {
            Log.e(ConfigConstants.TAG, throwable!!.message)
        }
    }

    companion object {
        val instance = ConfigErrorLogger()
    }
}
