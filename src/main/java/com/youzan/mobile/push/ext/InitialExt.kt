/*
 * Guards one-time initialization by key: the first call marks the key in a process-wide map and
 * then runs the block, while later calls only log.
 */
package com.youzan.mobile.push.ext

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

val initialMap = ConcurrentHashMap<String, Boolean>()
internal fun runOnlyOnce(key: String, block: () -> Unit) {
    if (initialMap[key] == true) {
        Log.i("Initial", "initial: $key fails, already started")
        return
    } else {
        Log.i("Initial", "initial: $key")
        initialMap[key] = true
        block()
    }
}
