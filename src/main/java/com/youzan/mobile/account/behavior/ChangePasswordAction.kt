/*
 * Changes the password by SMS once the behavior check allows it. Because behaviorCheckEnable
 * returns false, checkBehavior calls onCheckSuccess at once, with no token, server check or
 * captcha.
 */
package com.youzan.mobile.account.behavior

import android.annotation.SuppressLint

import com.youzan.mobile.account.error.ChangePasswordErrorException
import com.youzan.mobile.account.model.login.ChangePasswordResult
import com.youzan.mobile.account.ui.BehaviorPresenter

import io.reactivex.functions.Consumer

class ChangePasswordAction(source: CommonSource,
                           callback: BehaviorCallback<ChangePasswordResult>) :
        BaseBehaviorAction<CommonSource, ChangePasswordResult>(source, callback) {
    @SuppressLint("CheckResult")
    override fun onCheckSuccess(presenter: BehaviorPresenter) {
        // The result goes through BehaviorActionTransformer with the same callback. A
        // ChangePasswordErrorException reports its own code to onFailed, and any other error goes
        // to the inherited dealFail.
        presenter.reWriteBySms(source)
                .compose(BehaviorActionTransformer(callback))
                .subscribe(Consumer {
                    callback.onSucceed(it)
                }, Consumer {
                    it.printStackTrace()
                    if (it is ChangePasswordErrorException) {
                        callback.onFailed(it.code, it)
                    } else {
                        dealFail(it)
                    }
                })
    }

    /**
     * False makes BehaviorTouchListener skip verification for this action.
     */
    override fun behaviorCheckEnable(): Boolean {
        return false
    }
}
