/*
 * Sends an SMS code. onCheckSuccess calls presenter.sendSms with the SmsSource, applies
 * BehaviorActionTransformer, and hands the BaseAccountResult to onSucceed. Like
 * LoginPasswordAction, it keeps the inherited behaviorCheckEnable. SmsErrorException failures
 * report their code through onFailed, and any other throwable goes to dealFail.
 */
package com.youzan.mobile.account.behavior

import android.annotation.SuppressLint

import com.youzan.mobile.account.error.SmsErrorException
import com.youzan.mobile.account.model.login.BaseAccountResult
import com.youzan.mobile.account.ui.BehaviorPresenter

import io.reactivex.functions.Consumer

/**
 * 发送短信动作
 */
class SMSAction(source: SmsSource, callback: BehaviorCallback<BaseAccountResult>)
    : BaseBehaviorAction<SmsSource, BaseAccountResult>(source, callback) {


    /**
     * The Disposable from subscribe is discarded, hence the CheckResult suppression.
     */
    @SuppressLint("CheckResult")
    override fun onCheckSuccess(presenter: BehaviorPresenter) {
        presenter
                .sendSms(this.source)
                .compose(BehaviorActionTransformer(this.callback))
                .subscribe(
                        Consumer {
                            callback.onSucceed(it)
                        },
                        Consumer { throwable ->
                            throwable.printStackTrace()
                            // The stack trace has already been printed for every error before this
                            // type check.
                            if (throwable is SmsErrorException) {
                                callback.onFailed(throwable.code, throwable)
                            } else {
                                dealFail(throwable)
                            }
                        })
    }
}
