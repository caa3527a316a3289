package com.youzan.mobile.account.error

/**
 * A SlideException whose message says the slide captcha token is empty.
 */
class SlideCaptchaTokenNullException : SlideException("滑动验证码 token 为空")
