package com.youzan.mobile.account.error

/**
 * A SlideException whose message says the slide captcha has expired.
 */
class SlideCaptchaTimeoutException : SlideException("滑动验证码已过期")
