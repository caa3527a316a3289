package com.youzan.mobile.zanim.internal.network

import java.io.Closeable
import java.io.IOException

/**
 * Closes c when it is not null, ignoring the IOException a close may throw.
 */
internal fun closeQuietly(c: Closeable?) {
    try {
        c?.close()
    } catch (ignored: IOException) {
    }
}
