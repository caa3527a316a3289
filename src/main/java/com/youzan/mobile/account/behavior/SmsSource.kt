package com.youzan.mobile.account.behavior

/**
 * An SMS request; the type is one of SmsType.
 */
interface SmsSource : BehaviorSource {
    fun getSmsType(): String
}
