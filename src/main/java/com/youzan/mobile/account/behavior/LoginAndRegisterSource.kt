package com.youzan.mobile.account.behavior

/**
 * Form of the SMS login that registers unknown numbers.
 */
interface LoginAndRegisterSource : BehaviorSource {
    val captcha: String
    fun source(): Int
    fun sessionId(): String
}
