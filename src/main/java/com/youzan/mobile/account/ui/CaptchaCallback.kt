package com.youzan.mobile.account.ui

/**
 * Steps of the risk-control check and of the slide captcha, for the host screen.
 */
interface CaptchaCallback {
    fun checkClickSuccess()
    fun checkClickFailed()
    fun captchaImageLoadSuccess()
    fun sliderCaptchaSuccess()
    fun sliderCaptchaFailed()
    fun sliderCaptchaError()
}
