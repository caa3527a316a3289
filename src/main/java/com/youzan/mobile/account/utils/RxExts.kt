/*
 * Runs the block and returns its result, or logs any thrown error's message and returns null.
 */
package com.youzan.mobile.account.utils

import android.util.Log

fun <T> tryVerbosely(func: () -> T): T? {
    return try {
        func()
    } catch (throwable: Throwable) {
        Log.d("ZanAccount", throwable.message)
        null
    }
}
