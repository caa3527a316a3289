/*
 * Runs a block, passing any thrown Exception to an optional handler.
 */
package com.youzan.wantui.util.exception

/**
 * 异常
 */
inline fun tryCatch(noinline catchBlock: ((Exception) -> Unit)? = null, tryBlock: () -> Unit) {
    try {
        tryBlock()
    } catch (e: Exception) {
        catchBlock?.invoke(e)
    }
}
