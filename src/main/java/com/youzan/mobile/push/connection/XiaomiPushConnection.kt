/*
 * Connects the MiPush SDK to the library's PushConnection contract and turns its registration id
 * into a PushToken stream. open() returns an Observable that, on subscription, keeps its emitter
 * in tokenEmitter, registers with credentials read from the manifest, and emits at once when the
 * SDK already holds a regId. Otherwise the token or failure arrives later through
 * triggerTokenEvent or triggerTokenError, which use the same stored emitter. close() drops the
 * emitter and unregisters, while pausePush and resumePush only unregister and register again.
 */
package com.youzan.mobile.push.connection

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.annotation.Keep
import com.xiaomi.channel.commonutils.logger.LoggerInterface
import com.xiaomi.mipush.sdk.Logger
import com.xiaomi.mipush.sdk.MiPushClient
import com.youzan.mobile.push.PushToken
import com.youzan.mobile.push.ZanPushLogger
import com.youzan.mobile.push.ext.safelyOnError
import com.youzan.mobile.push.ext.safelyOnComplete
import com.youzan.mobile.push.ext.safelyOnNext
import com.youzan.mobile.push.util.ManifestUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

@Keep
object XiaomiPushConnection : PushConnection() {
    /**
     * Only the latest subscription's emitter is kept: a new open() subscription replaces it, and
     * close() sets it to null, after which token callbacks are silently ignored.
     */
    private var tokenEmitter: ObservableEmitter<PushToken>? = null
    override val passway: String
        get() = "xiaomi"

    private fun registerMipush(context: Context) {
        // A missing app id or key returns early, so neither registration nor the logger hook
        // happens.
        val appId = ManifestUtil.getXiaomiClientAppId(context) ?: return
        val appKey = ManifestUtil.getXiaomiClientAppKey(context) ?: return

        MiPushClient.registerPush(context, appId, appKey)
        Logger.setLogger(context, object : LoggerInterface {
            override fun setTag(tag: String?) {
            }

            override fun log(content: String?) {
                ZanPushLogger.appendlog("XiaomiLog: $content")
            }

            override fun log(content: String?, throwable: Throwable?) {
                ZanPushLogger.appendlog("XiaomiErrorLog: $content")
            }
        })
        ZanPushLogger.appendlog("mipush start register")
    }

    override fun pausePush(context: Context) {
        MiPushClient.unregisterPush(context)
    }

    override fun resumePush(context: Context) {
        val appId = ManifestUtil.getXiaomiClientAppId(context) ?: return
        val appKey = ManifestUtil.getXiaomiClientAppKey(context) ?: return
        MiPushClient.registerPush(context, appId, appKey)
    }

    override fun close(context: Context) {
        tokenEmitter = null
        ZanPushLogger.appendlog("${this::class.java.simpleName}::close()")
        MiPushClient.unregisterPush(context)
    }

    override fun open(application: Application, initByNotification: Boolean): Observable<PushToken> {
        return Observable.create<PushToken> { emitter ->
            tokenEmitter = emitter
            ZanPushLogger.appendlog("${XiaomiPushConnection.javaClass.simpleName}::open()")
            XiaomiPushConnection.initByNotification = initByNotification
            registerMipush(application.applicationContext)
            // An empty or null regId means registration is still pending, so the stream stays open
            // until triggerTokenEvent or triggerTokenError runs.
            val regId = MiPushClient.getRegId(application.applicationContext)
            if (!TextUtils.isEmpty(regId)) {
                triggerTokenEvent(regId)
            }
        }
    }

    internal fun triggerTokenError(error: Throwable) {
        ZanPushLogger.appendlog("${this::class.java.simpleName}::triggerTokenError(): ${error.message}")
        tokenEmitter?.safelyOnError(error)
    }

    internal fun triggerTokenEvent(token: String) {
        ZanPushLogger.appendlog("Xiaomi trigger token: $token")
        tokenEmitter?.safelyOnNext(PushToken(token, passway, initByNotification))
        // Completing right after the first token disposes the emitter, so later tokens or errors
        // hit the isDisposed guards and are dropped.
        tokenEmitter?.safelyOnComplete()
    }
}
