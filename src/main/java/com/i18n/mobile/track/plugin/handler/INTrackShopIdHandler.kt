/*
 * Handles setTrackShopId by forwarding the "shopId" string argument to AnalyticsAPI.setShopId and
 * replying via voidSuccess, or replies with a parameter error tagged INTrackShopIdHandler when the
 * argument is null.
 */
package com.i18n.mobile.track.plugin.handler

import android.content.Context

import com.i18n.mobile.track.plugin.base.INBaseMethodHandler
import com.i18n.mobile.track.plugin.base.trackError
import com.i18n.mobile.track.plugin.base.voidSuccess
import com.i18n.mobile.track.plugin.protocol.TrackError
import com.youzan.mobile.growinganalytics.AnalyticsAPI

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 设置 ShopId
 */
class INTrackShopIdHandler (context: Context): INBaseMethodHandler(context){

    companion object {

        const val TAG = "INTrackShopIdHandler"

        const val ARGUMENT_KEY_SHOP_ID      = "shopId"

    }

    override fun getMethodName() = "setTrackShopId"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val shopId: String? = call.argument(ARGUMENT_KEY_SHOP_ID)
        // Only null is rejected, whether the key is missing or sent as null; an empty shop ID is
        // passed through unchanged.
        if (shopId !=null){
            AnalyticsAPI.get(context).setShopId(shopId)
            result.voidSuccess()
        }else{
            result.trackError(TrackError.paramError("$TAG: shopId is null"))
        }
    }


}
