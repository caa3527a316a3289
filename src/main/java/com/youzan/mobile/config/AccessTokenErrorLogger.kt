/*
 * Logs the message of a failed access-token request under the config tag and skips null or empty
 * messages; it serves as an RxJava error handler through one shared instance.
 */
package com.youzan.mobile.config

import android.text.TextUtils
import android.util.Log
import com.youzan.mobile.config.constant.ConfigConstants
import rx.functions.Action1

internal class AccessTokenErrorLogger private constructor() : Action1<Throwable> {

    override fun call(throwable: Throwable?) {
        if (!TextUtils.isEmpty(throwable?.message)) {
            Log.e(ConfigConstants.TAG, throwable!!.message)
        }
    }

    companion object {
        val instance = AccessTokenErrorLogger()
    }
}
