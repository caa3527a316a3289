/*
 * Handles the setTrackAccountId channel call by mapping the accountId argument onto the analytics
 * session: an account ID logs the user in, and a missing one logs out.
 */
package com.i18n.mobile.track.plugin.handler

import android.content.Context
import android.text.TextUtils

import com.i18n.mobile.track.plugin.base.INBaseMethodHandler
import com.i18n.mobile.track.plugin.base.voidSuccess
import com.youzan.mobile.growinganalytics.AnalyticsAPI

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 设置 AccountId
 */
class INTrackAccountIDHandler (context: Context): INBaseMethodHandler(context){

    companion object {

        const val ARGUMENT_KEY_ACCOUNT_ID          = "accountId"

    }

    override fun getMethodName() = "setTrackAccountId"


    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Null and "" are both treated as missing, so sending "" logs out instead of logging in
        // with a blank ID.
        var accountId:String? = call.argument(ARGUMENT_KEY_ACCOUNT_ID)
        if (TextUtils.isEmpty(accountId)){
            AnalyticsAPI.get(context).onLogout()
        }else{
            AnalyticsAPI.get(context).onLogin(accountId!!)
        }
        result.voidSuccess();
    }
}
