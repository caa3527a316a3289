/*
 * Logs in with a password. When the base action calls onCheckSuccess, presenter.loginByPassword is
 * subscribed through BehaviorActionTransformer, and the result goes to the callback. Unlike the
 * SMS-code and third-party login actions, it keeps the inherited behaviorCheckEnable, and it
 * reports two typed errors, PasswordErrorException and LoginErrorException, each with its own
 * code.
 */
package com.youzan.mobile.account.behavior

import android.annotation.SuppressLint

import com.youzan.mobile.account.error.LoginErrorException
import com.youzan.mobile.account.error.PasswordErrorException
import com.youzan.mobile.account.model.login.LoginResult
import com.youzan.mobile.account.ui.BehaviorPresenter

import io.reactivex.functions.Consumer

/**
 * 密码登陆
 */
class LoginPasswordAction(source: CommonSource, callback: BehaviorCallback<LoginResult>)
    : BaseBehaviorAction<CommonSource, LoginResult>(source, callback) {

    /**
     * The Disposable returned by subscribe is not kept, which is why the CheckResult lint warning
     * is suppressed.
     */
    @SuppressLint("CheckResult")
    override fun onCheckSuccess(presenter: BehaviorPresenter) {
        presenter
                .loginByPassword(this.source)
                .compose(BehaviorActionTransformer(this.callback))
                .subscribe(
                        Consumer {
                            callback.onSucceed(it)
                        },
                        Consumer { throwable ->
                            throwable.printStackTrace()
                            // Both typed branches call onFailed the same way;
                            // PasswordErrorException is matched first, which matters only if it is
                            // a subtype of LoginErrorException.
                            when (throwable) {
                                is PasswordErrorException -> {
                                    callback.onFailed(throwable.code, throwable)
                                }
                                is LoginErrorException -> {
                                    callback.onFailed(throwable.code, throwable)
                                }
                                else -> {
                                    // Throwables that carry no code go to the inherited dealFail.
                                    dealFail(throwable)
                                }
                            }
                        })
    }
}
