/*
 * Base for risk-control behavior actions: holds the source and callback, reports itself as
 * check-enabled, and maps captcha failures to numeric codes passed to callback.onFailed.
 */
package com.youzan.mobile.account.behavior

import com.youzan.mobile.account.error.SlideCaptchaErrorException
import com.youzan.mobile.account.error.SlideCaptchaNetworkException
import com.youzan.mobile.account.error.SlideCaptchaUserCancelException

/**
 * 安全风控行为的基类
 */
abstract class BaseBehaviorAction<T : BehaviorSource, Arg>(val source: T, val callback: BehaviorCallback<Arg>) : BehaviorAction {

    /**
     * A user-cancelled captcha is dropped silently here; every other throwable reaches the
     * callback with code 1.
     */
    override fun onCheckFailed(throwable: Throwable) {
        if (throwable is SlideCaptchaUserCancelException) {
            return
        }
        callback.onFailed(1, throwable)
    }

    /**
     * Unlike onCheckFailed, this also reports cancellation, as code 3; codes 2, 3 and 4 mark
     * captcha error, cancel and network failures, and 5 covers anything else.
     */
    fun dealFail(throwable: Throwable) {
        when (throwable) {
            is SlideCaptchaErrorException -> {
                callback.onFailed(2, throwable)
            }
            is SlideCaptchaUserCancelException -> {
                callback.onFailed(3, throwable)
            }
            is SlideCaptchaNetworkException -> {
                callback.onFailed(4, throwable)
            }
            else -> {
                callback.onFailed(5, throwable)
            }
        }
    }

    override fun getBehaviorCallback(): BehaviorCallback<*> {
        return this.callback
    }

    /**
     * Overrides stay open, so subclasses may turn the check off.
     */
    override fun behaviorCheckEnable(): Boolean {
        return true
    }

    override fun getBehaviorSource(): BehaviorSource {
        return source
    }
}
