package com.youzan.mobile.account.error

/**
 * A SlideException whose message says slide captcha verification failed.
 */
class SlideCaptchaErrorException : SlideException("滑动验证码验证失败")
