/*
 * Registers an account by SMS. onCheckSuccess passes the CommonSource to presenter.registerBySms,
 * wraps the stream in a BehaviorActionTransformer built from the same callback, and reports the
 * RegisterResult through onSucceed. RegisterErrorException is the only error type whose code is
 * forwarded to onFailed, and other errors go to the inherited dealFail.
 */
package com.youzan.mobile.account.behavior

import android.annotation.SuppressLint

import com.youzan.mobile.account.error.RegisterErrorException
import com.youzan.mobile.account.model.login.RegisterResult
import com.youzan.mobile.account.ui.BehaviorPresenter

import io.reactivex.functions.Consumer

/**
 * 注册动作
 */
class RegisterAction(source: CommonSource, callback: BehaviorCallback<RegisterResult>)
    : BaseBehaviorAction<CommonSource, RegisterResult>(source, callback) {

    /**
     * Overridden to false, matching the captcha login, third-party login and verify actions.
     */
    override fun behaviorCheckEnable(): Boolean {
        return false
    }

    @SuppressLint("CheckResult")
    override fun onCheckSuccess(presenter: BehaviorPresenter) {
        presenter
                .registerBySms(this.source)
                .compose(BehaviorActionTransformer(this.callback))
                .subscribe(
                        Consumer {
                            callback.onSucceed(it)
                        },
                        Consumer { throwable ->
                            throwable.printStackTrace()
                            // The code passed to onFailed is read from the exception itself, and
                            // only RegisterErrorException has one here.
                            if (throwable is RegisterErrorException) {
                                callback.onFailed(throwable.code, throwable)
                            } else {
                                dealFail(throwable)
                            }
                        })
    }
}
