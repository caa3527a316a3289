/*
 * Handles setTrackShopId. When a shopId argument is present it is handed to the analytics instance
 * for this context and the call is answered with success. A missing or null shopId gets an
 * argument-invalid error and sets nothing.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.Context
import com.youzan.i18n.mobile.plugin.base.INBaseMethodHandler
import com.youzan.i18n.mobile.plugin.base.jsonError
import com.youzan.i18n.mobile.plugin.base.jsonSuccess
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import com.youzan.i18n.mobile.utils.INLogUtil
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 设置用户店铺信息
 *
 * params:
 *   shopId     店铺ID
 */
class INTrackShopIdHandler(context: Context) : INBaseMethodHandler(context) {
    override fun getMethodName(): String {
        return "setTrackShopId"
    }

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val shopId: String? = call.argument(ARGUMENT_KEY_SHOP_ID)
        // An empty string is not null, so it is still passed to setShopId; only an absent or null
        // argument reaches the error branch, which replies first and then logs.
        if (shopId != null) {
            INLogUtil.d("$TAG: shopId set success $shopId")
            AnalyticsAPI.get(context).setShopId(shopId)
            result.jsonSuccess(INChannelResult.success())
        } else {
            result.jsonError(INChannelResult.argumentInvalid())
            INLogUtil.d("$TAG: shopId is null")
        }
    }

    companion object {

        const val TAG = "INTrackShopIdHandler"

        const val ARGUMENT_KEY_SHOP_ID = "shopId"

    }

}
