package com.youzan.mobile.account.error

/**
 * A SlideException whose message says the slide captcha check timed out.
 */
class SlideCaptchaCheckTimeoutException : SlideException("滑动验证码校验超时")
