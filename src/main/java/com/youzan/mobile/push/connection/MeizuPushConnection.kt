/*
 * Provides the Meizu channel behind the same open and close contract, reporting its token as a
 * PushToken stream tagged flyme. Subscribing to open stores the emitter and records
 * initByNotification. It then reads the Meizu app id and key from the manifest and logs the id
 * when both are present. No token is emitted during open: results arrive only when
 * triggerTokenEvent or triggerTokenError is called. They reach the emitter stored by the latest
 * subscription until close clears it.
 */
package com.youzan.mobile.push.connection

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import com.youzan.mobile.push.PushToken
import com.youzan.mobile.push.ZanPushLogger
import com.youzan.mobile.push.ext.safelyOnComplete
import com.youzan.mobile.push.ext.safelyOnError
import com.youzan.mobile.push.ext.safelyOnNext
import com.youzan.mobile.push.util.ManifestUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

@Keep
object MeizuPushConnection : PushConnection() {

    override val passway: String = "flyme"

    /**
     * Emitter of the latest open() subscription, replaced on each subscribe and cleared by close.
     */
    private var tokenEmitter: ObservableEmitter<PushToken>? = null

    override fun close(context: Context) {

        // Once cleared, later trigger calls only log.
        tokenEmitter = null

        ZanPushLogger.appendlog(MeizuPushConnection::class.java.simpleName + "::close()")

        val appId = ManifestUtil.getMeizuAppId(context)

        if (appId != null) {
            ManifestUtil.getMeizuAppKey(context)
        }
    }

    override fun open(application: Application, initByNotification: Boolean): Observable<PushToken> {

        // Deferred; MeizuOpenSubscriber runs on each subscription and replaces the stored emitter.
        return Observable.create(MeizuOpenSubscriber(initByNotification, application))
    }

    override fun pausePush(context: Context) {

        val appId = ManifestUtil.getMeizuAppId(context)

        if (appId != null) {
            ManifestUtil.getMeizuAppKey(context)
        }
    }

    override fun resumePush(context: Context) {

        val appId = ManifestUtil.getMeizuAppId(context)

        if (appId != null) {
            ManifestUtil.getMeizuAppKey(context)
        }
    }

    private class MeizuOpenSubscriber(
            private val initByNotification: Boolean,
            private val application: Application
    ) : ObservableOnSubscribe<PushToken> {

        override fun subscribe(emitter: ObservableEmitter<PushToken>) {

            // Stored first so that the trigger methods can complete this subscriber later.
            tokenEmitter = emitter

            ZanPushLogger.appendlog(MeizuPushConnection::class.java.simpleName + "::open()")

            // Read by triggerTokenEvent when it builds the PushToken.
            MeizuPushConnection.initByNotification = initByNotification

            val appId = ManifestUtil.getMeizuAppId(application)

            // A missing app id or key leaves the stream open with nothing emitted.
            if (appId != null) {
                val appKey = ManifestUtil.getMeizuAppKey(application)
                if (appKey != null) {
                    Log.i("admin", "appId = $appId")
                }
            }
        }
    }

    internal fun triggerTokenError(error: Throwable) {

        ZanPushLogger.appendlog(MeizuPushConnection::class.java.simpleName + "::triggerTokenError(): " + error.message)

        tokenEmitter?.safelyOnError(error)
    }

    /**
     * Emits the token tagged flyme and completes the stream; unlike the Huawei version, the token
     * is neither logged nor stored.
     */
    internal fun triggerTokenEvent(token: String) {

        tokenEmitter?.safelyOnNext(PushToken(token, passway, initByNotification))
        tokenEmitter?.safelyOnComplete()
    }

}
