/*
 * Checks an SMS code. onCheckSuccess passes the CommonSource to presenter.verifyBySms, runs it
 * through BehaviorActionTransformer, and reports the BaseAccountResult through onSucceed.
 * VerifyErrorException failures forward their code to onFailed, and other errors fall through to
 * dealFail.
 */
package com.youzan.mobile.account.behavior

import android.annotation.SuppressLint

import com.youzan.mobile.account.error.VerifyErrorException
import com.youzan.mobile.account.model.login.BaseAccountResult
import com.youzan.mobile.account.ui.BehaviorPresenter

import io.reactivex.functions.Consumer

/**
 * 校验动作
 */
class VerifySmsAction(source: CommonSource, callback: BehaviorCallback<BaseAccountResult>)
    : BaseBehaviorAction<CommonSource, BaseAccountResult>(source, callback) {

    /**
     * Returns false, like the captcha login, third-party login and register actions.
     */
    override fun behaviorCheckEnable(): Boolean {
        return false
    }

    @SuppressLint("CheckResult")
    override fun onCheckSuccess(presenter: BehaviorPresenter) {
        presenter
                .verifyBySms(this.source)
                .compose(BehaviorActionTransformer(this.callback))
                .subscribe(
                        Consumer {
                            callback.onSucceed(it)
                        },
                        Consumer { throwable ->
                            throwable.printStackTrace()
                            // Every error's stack trace is printed first, and only
                            // VerifyErrorException has a code to pass on to onFailed.
                            if (throwable is VerifyErrorException) {
                                callback.onFailed(throwable.code, throwable)
                            } else {
                                dealFail(throwable)
                            }
                        })
    }
}
