package com.youzan.mobile.account.behavior

/**
 * Form of a password or SMS-code action (login, register, reset, verify).
 */
interface CommonSource : BehaviorSource {
    val captcha: String
    fun source(): Int
    fun passWord(): String
}
