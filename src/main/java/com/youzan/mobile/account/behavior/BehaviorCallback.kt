package com.youzan.mobile.account.behavior

/**
 * What the host screen hears of a guarded action: the check, the action itself and its result.
 */
interface BehaviorCallback<T> {
    fun onStartAction()
    fun onEndAction()
    fun onStartVerify()
    fun onEndVerify()
    fun onSucceed(result: T)
    fun onFailed(code: Int, throwable: Throwable)
}
