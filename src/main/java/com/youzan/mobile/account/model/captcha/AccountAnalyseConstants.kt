package com.youzan.mobile.account.model.captcha

/**
 * Names of the analytics events of the slide captcha.
 */
object AccountAnalyseConstants {
    const val slide_captcha_exposure_time = "slide_captcha_exposure_time"
    const val login_slide_captcha_retry = "login_slide_captcha_retry"
    const val login_slide_captcha_success = "login_slide_captcha_success"
    const val login_slide_captcha_fail = "login_slide_captcha_fail"
}
