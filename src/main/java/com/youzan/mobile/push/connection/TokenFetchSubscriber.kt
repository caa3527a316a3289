/*
 * Runs once for each subscription to GetuiPushConnection.open. It registers the emitter, starts
 * the Getui SDK with its push and intent services, calls setPrivacyPolicyStrategy with true, then
 * asks for the current client id. If the SDK already has an id, it is emitted right away;
 * otherwise the stream stays open until the SDK reports one through
 * GetuiPushConnection.triggerTokenEvent.
 */
package com.youzan.mobile.push.connection

import android.app.Application
import com.igexin.sdk.PushManager
import com.youzan.mobile.push.PushToken
import com.youzan.mobile.push.ZanPushLogger
import com.youzan.mobile.push.receiver.GetuiIntentService
import com.youzan.mobile.push.receiver.GetuiPushService
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class TokenFetchSubscriber(
        private val initByNotification: Boolean,
        private val application: Application) : ObservableOnSubscribe<PushToken> {
    override fun subscribe(emitter: ObservableEmitter<PushToken>) {
        // Stored, and the flag reset, before the SDK starts so triggerTokenEvent can reach this
        // subscriber.
        GetuiPushConnection.tokenEmitter = emitter
        GetuiPushConnection.getToken = false
        ZanPushLogger.appendlog("${GetuiPushConnection.javaClass.simpleName}::open()")
        GetuiPushConnection.initByNotification = initByNotification
        PushManager.getInstance().initialize(
                application.applicationContext,
                GetuiPushService::class.java)
        PushManager.getInstance().registerPushIntentService(
                application.applicationContext,
                GetuiIntentService::class.java)
        PushManager.getInstance().setPrivacyPolicyStrategy(
                application.applicationContext, true);
        val token = PushManager.getInstance().getClientid(
                application.applicationContext)
        ZanPushLogger.appendlog("Getui fetch token: $token")
        // A null or empty id ends subscribe without emitting or completing, leaving the emitter
        // stored for a later callback.
        if (token.isNullOrEmpty())
            return
        GetuiPushConnection.triggerTokenEvent(token)
    }
}
