package com.youzan.mobile.account.error

/**
 * A SlideException whose message reports a network error.
 */
class SlideCaptchaNetworkException : SlideException("网络错误")
