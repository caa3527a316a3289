/*
 * Connects the Getui SDK to ZanPush's token stream. open returns an Observable whose subscription,
 * handled by TokenFetchSubscriber, starts the SDK and stores its emitter here. Client ids that
 * arrive later through triggerTokenEvent, and failures through triggerTokenError, go to that
 * stored emitter; close drops it, so later events reach nobody. getToken and tokenEmitter are
 * shared mutable state, so a second subscription replaces the first one's emitter.
 */
package com.youzan.mobile.push.connection

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import com.igexin.sdk.PushManager
import com.youzan.mobile.push.PushToken
import com.youzan.mobile.push.ZanPushLogger
import com.youzan.mobile.push.ext.safelyOnComplete
import com.youzan.mobile.push.ext.safelyOnError
import com.youzan.mobile.push.ext.safelyOnNext
import com.youzan.mobile.push.receiver.GetuiIntentService
import com.youzan.mobile.push.receiver.GetuiPushService
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

@Keep
object GetuiPushConnection : PushConnection() {
    override val passway: String = "getui"

    /**
     * Set once a token has been taken; it is cleared by close and by each new subscription.
     */
    internal var getToken: Boolean = false // 是否已经开始获取

    internal var tokenEmitter: ObservableEmitter<PushToken>? = null

    override fun open(application: Application,
                      initByNotification: Boolean): Observable<PushToken> = Observable.create(
            TokenFetchSubscriber(initByNotification, application))

    override fun close(context: Context) {
        tokenEmitter = null
        ZanPushLogger.appendlog("${GetuiPushConnection::class.java.simpleName}::close()")
        getToken = false
    }

    override fun pausePush(context: Context) = Unit

    override fun resumePush(context: Context) = Unit

    /**
     * Restarts the SDK and its intent service from an Activity's application context, leaving the
     * emitter and flag untouched.
     */
    internal fun resumeConnection(activity: Activity) {
        PushManager.getInstance().initialize(activity.applicationContext,
                GetuiPushService::class.java)
        PushManager.getInstance().registerPushIntentService(activity.applicationContext,
                GetuiIntentService::class.java)
    }

    internal fun triggerTokenError(error: Throwable) {
        ZanPushLogger.appendlog("${GetuiPushConnection::class.java.simpleName}::triggerTokenError(): ${error.message}")
        tokenEmitter?.apply {
            safelyOnError(error)
        }
    }

    internal fun triggerTokenEvent(token: String){
        if (token.isEmpty())
            return
        // Only the first non-empty token after open() is used. Later ones are ignored until
        // close() or a new subscription resets getToken.
        if (getToken) {
            return
        }
        getToken = true
        // The stream completes right after the token, so a subscriber gets exactly one; with no
        // emitter stored, the token is only marked as taken.
        tokenEmitter?.apply {
            safelyOnNext(PushToken(
                    token,
                    passway,
                    initByNotification))
        }
        tokenEmitter?.apply {
            safelyOnComplete()
        }
    }
}
