/*
 * Wraps the mcssdk push service as a PushConnection whose open() returns an Observable that emits
 * at most one PushToken and then completes. open() stores the subscriber's emitter in the shared
 * tokenEmitter field and registers with the app key and secret read from the manifest. The SDK
 * later calls OppoPushCallBack.onRegister, which sends success to triggerTokenEvent and failure to
 * triggerTokenError. The emitter lives in a singleton field, so a later subscription replaces an
 * earlier one, and results that arrive while it is null are dropped.
 */
package com.youzan.mobile.push.connection

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import com.coloros.mcssdk.PushManager
import com.coloros.mcssdk.callback.PushCallback
import com.coloros.mcssdk.mode.SubscribeResult
import com.youzan.mobile.push.PushToken
import com.youzan.mobile.push.ZanPushLogger
import com.youzan.mobile.push.ext.safelyOnComplete
import com.youzan.mobile.push.ext.safelyOnError
import com.youzan.mobile.push.ext.safelyOnNext
import com.youzan.mobile.push.util.ManifestUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

@Keep
object OppoPushConnection : PushConnection() {

    /**
     * Only onRegister and onGetPushStatus do any work; every other SDK callback is left empty.
     */
    class OppoPushCallBack : PushCallback {
        override fun onSetUserAccounts(responseCode: Int, results: MutableList<SubscribeResult>?) {
        }

        override fun onGetNotificationStatus(responseCode: Int, status: Int) {
        }

        override fun onSetTags(responseCode: Int, results: MutableList<SubscribeResult>?) {
        }

        override fun onUnsetTags(responseCode: Int, results: MutableList<SubscribeResult>?) {
        }

        override fun onGetPushStatus(responseCode: Int, status: Int) {
            // Status is matched against the constants at the bottom of the object, so any value
            // outside 0, 1 and 2 is logged as "unknown".
            ZanPushLogger.appendlog("oppo push status changed to -> responseCode: $responseCode, status: ${when (status) {
                PUSH_STATUS_START -> {
                    "PUSH_STATUS_START"
                }
                PUSH_STATUS_PAUSE -> {
                    "PUSH_STATUS_PAUSE"
                }
                PUSH_STATUS_STOP -> {
                    "PUSH_STATUS_STOP"
                }
                else -> {
                    "unknown"
                }
            }}")
        }

        override fun onGetUserAccounts(responseCode: Int, results: MutableList<SubscribeResult>?) {
        }

        override fun onGetTags(responseCode: Int, results: MutableList<SubscribeResult>?) {
        }

        override fun onGetAliases(responseCode: Int, results: MutableList<SubscribeResult>?) {
        }

        override fun onSetPushTime(responseCode: Int, pushTime: String?) {
        }

        override fun onUnsetUserAccounts(responseCode: Int, results: MutableList<SubscribeResult>?) {
        }

        override fun onSetAliases(responseCode: Int, results: MutableList<SubscribeResult>?) {
        }

        override fun onUnsetAliases(responseCode: Int, results: MutableList<SubscribeResult>?) {
        }


        override fun onUnRegister(responseCode: Int) {
        }

        override fun onRegister(responseCode: Int, registerID: String?) {
            // Only responseCode 0 counts as success; for example, code -1 with a null id becomes
            // the error message "responsecode: -1, responseMsg: null".
            if (responseCode == 0) {
                ZanPushLogger.appendlog("oppo push onRegister: $registerID")
                // A null id on success is still emitted, as an empty-string token.
                triggerTokenEvent(registerID ?: "")
            } else {
                triggerTokenError(Throwable("responsecode: $responseCode, responseMsg: $registerID"))
            }
        }
    }

    /**
     * Set by the most recent subscription to open() and never reset here.
     */
    private var tokenEmitter: ObservableEmitter<PushToken>? = null

    override val passway: String = "oppo"

    override fun resumePush(context: Context) {
    }

    override fun pausePush(context: Context) {
    }

    override fun open(application: Application, initByNotification: Boolean): Observable<PushToken> {
        return Observable.create<PushToken> {
            tokenEmitter = it
            // 注册接口
            ZanPushLogger.appendlog("${this.javaClass.simpleName}::open()")
            this.initByNotification = initByNotification
            // If either the key or the secret is missing from the manifest, register is never
            // called and the Observable neither emits nor terminates.
            ManifestUtil.getOppoAppKey(application)?.let { oppoAppKey ->
                ManifestUtil.getOppoAppSecret(application)?.let { oppoAppSecret ->
                    PushManager.getInstance().register(application, oppoAppKey, oppoAppSecret, OppoPushCallBack())
                }
            }
        }
    }

    override fun close(context: Context) {
        val registerID = PushManager.getInstance().registerID
        // Unregistering only happens once the SDK holds a non-empty registration ID, so calling
        // close before registration succeeds does nothing.
        if (!registerID.isNullOrEmpty()) {

            PushManager.getInstance().unRegister()
        }
    }

    internal fun triggerTokenError(error: Throwable) {
        ZanPushLogger.appendlog("${this.javaClass.simpleName}::triggerTokenError(): ${error.message}")
        tokenEmitter?.let {
            it.safelyOnError(error)
        }
    }

    /**
     * Emits the token tagged with passway and initByNotification, then completes, so each
     * subscriber receives a single token.
     */
    internal fun triggerTokenEvent(token: String) {
        tokenEmitter?.let {
            it.safelyOnNext(PushToken(token, passway, initByNotification))
        }
        tokenEmitter?.let {
            it.safelyOnComplete()
        }
    }

    /**
     * These are the status values decoded in onGetPushStatus.
     */
    const val PUSH_STATUS_START = 0

    const val PUSH_STATUS_PAUSE = 1

    const val PUSH_STATUS_STOP = 2
}
