/*
 * Routes remote-layer info and error logs to the zanlog Log under the shared TAG.
 */
package com.youzan.mobile.remote

import com.youzan.mobile.zanlog.Log

const val TAG = "ZanRemote"

object ZanRemoteLog {

    @JvmStatic
    fun logI(message: String?) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun logE(message: String?, throwable: Throwable? = null) {
        Log.e(TAG, throwable, message)
    }
}
