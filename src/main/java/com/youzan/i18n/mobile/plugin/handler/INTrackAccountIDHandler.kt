/*
 * Maps the account id from Flutter's "setTrackAccountID" method onto the analytics SDK session. A
 * non-empty id logs the user in, while a null or empty id logs out, and the call always answers
 * success.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.Context
import android.text.TextUtils
import com.youzan.i18n.mobile.plugin.base.INBaseMethodHandler
import com.youzan.i18n.mobile.plugin.base.jsonSuccess
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import com.youzan.i18n.mobile.utils.INLogUtil
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class INTrackAccountIDHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {
        const val TAG = "INTrackAccountIDHandler"
        const val ARGUMENT_KEY_ACCOUNT_ID = "accountId"
    }

    override fun getMethodName(): String = "setTrackAccountID"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val accountId = call.argument<String>(ARGUMENT_KEY_ACCOUNT_ID)
        // TextUtils.isEmpty treats a missing argument and an empty string the same way. Either one
        // ends the tracked login.
        if (TextUtils.isEmpty(accountId)) {
            AnalyticsAPI.get(context).onLogout()
            INLogUtil.d("INTrackAccountIDHandler: track set logout")
        } else {
            AnalyticsAPI.get(context).onLogin(accountId)
            INLogUtil.d("INTrackAccountIDHandler: track set login = $accountId")
        }
        jsonSuccess(result, INChannelResult.success())
    }

}
