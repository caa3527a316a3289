package com.youzan.mobile.account.error

/**
 * A SlideException whose message says the user cancelled the slide check.
 */
class SlideCaptchaUserCancelException : SlideException("用户取消了滑动验证")
