package com.youzan.mobile.account.remote.services

/**
 * Kinds of SMS code; the value is the path segment of "api/<type>/native/send-sms.json".
 */
object SmsType {
    const val SMS_TYPE_LOGIN = "login"
    const val SMS_TYPE_LOGIN_AND_REGISTER = "login-register"
    const val SMS_TYPE_REGISTER = "register"
    const val SMS_TYPE_REWRITE = "rewrite"
    const val SMS_TYPE_SECURITY = "security"
}
