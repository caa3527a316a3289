/*
 * Logs in through a third-party account. onCheckSuccess sends the ThirdLoginSource to
 * presenter.loginByThird, applies BehaviorActionTransformer with the callback, and delivers the
 * ThirdLoginResult to onSucceed. Failures typed as LoginErrorException report their code through
 * onFailed, and everything else goes to dealFail.
 */
package com.youzan.mobile.account.behavior

import android.annotation.SuppressLint

import com.youzan.mobile.account.error.LoginErrorException
import com.youzan.mobile.account.model.login.ThirdLoginResult
import com.youzan.mobile.account.ui.BehaviorPresenter

import io.reactivex.functions.Consumer

/**
 * 第三方登陆
 */
class LoginThirdAction(source: ThirdLoginSource, callback: BehaviorCallback<ThirdLoginResult>)
    : BaseBehaviorAction<ThirdLoginSource, ThirdLoginResult>(source, callback) {

    /**
     * Returns false, as the captcha login, register and verify actions also do.
     */
    override fun behaviorCheckEnable(): Boolean {
        return false
    }

    /**
     * The subscribe result is not stored, so the lint warning about an ignored Disposable is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    override fun onCheckSuccess(presenter: BehaviorPresenter) {
        presenter
                .loginByThird(this.source)
                .compose(BehaviorActionTransformer(this.callback))
                .subscribe(
                        Consumer {
                            callback.onSucceed(it)
                        },
                        Consumer { throwable ->
                            throwable.printStackTrace()
                            if (throwable is LoginErrorException) {
                                callback.onFailed(throwable.code, throwable)
                            } else {
                                dealFail(throwable)
                            }
                        })
    }
}
