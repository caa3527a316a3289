/*
 * Wraps the PushClient SDK as a PushConnection. open() stores the subscriber's emitter,
 * initializes the client, checks the manifest and turns push on. It then reads the current regId
 * synchronously and, if that id is non-empty, emits it and completes. The shared state listener
 * only logs result codes through matchState. close() turns push off using the same listener.
 */
package com.youzan.mobile.push.connection

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.annotation.Keep
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.youzan.mobile.push.PushToken
import com.youzan.mobile.push.ZanPushLogger
import com.youzan.mobile.push.ext.safelyOnComplete
import com.youzan.mobile.push.ext.safelyOnError
import com.youzan.mobile.push.ext.safelyOnNext
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

@Keep
object VivoPushConnection : PushConnection() {

    /**
     * Overwritten by each subscription to open(). triggerTokenEvent and triggerTokenError are
     * internal, so other code in the module can deliver a token or an error through it.
     */
    private var tokenEmitter: ObservableEmitter<PushToken>? = null

    override val passway: String = "vivo"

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
            val pushClient = PushClient.getInstance(application)
            pushClient.initialize()
            pushClient.checkManifest()
            pushClient.turnOnPush(pushStateListener)
            val regId = pushClient.regId
            ZanPushLogger.appendlog("Vivo fetch token on open: $regId")
            // TextUtils.isEmpty covers both null and "", and in either case the stream stays open
            // without emitting.
            if (!TextUtils.isEmpty(regId)) {
                triggerTokenEvent(regId)
            }
        }

    }

    override fun close(context: Context) {
        PushClient.getInstance(context).turnOffPush(pushStateListener)
    }

    internal fun triggerTokenError(error: Throwable) {
        ZanPushLogger.appendlog("${this.javaClass.simpleName}::triggerTokenError(): ${error.message}")
        tokenEmitter?.let {
            it.safelyOnError(error)
        }
    }

    /**
     * Emits the token with passway and initByNotification and then completes, so a subscriber
     * receives at most one token.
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
     * Passed to both turnOnPush and turnOffPush; it changes no state and only logs the result
     * code.
     */
    private val pushStateListener = IPushActionListener { state ->
        // 调用接口后的状态处理
        ZanPushLogger.appendlog("Vivo push change to state: $state, message is : ${matchState(state)}")
    }

    /**
     * Turns a listener result code into a readable message for the log; any code not listed falls
     * back to a generic unknown-state text.
     */
    private fun matchState(state: Int): String {
        return when (state) {
            0 -> {
                "操作成功"
            }
            1 -> {
                "操作成功，此动作在未操作前已经设置成功。"
            }
            101 -> {
                "系统不支持"
            }
            102 -> {
                "PUSH 初始化异常，请重新初始化 PUSH。"
            }
            1001 -> {
                "一天内调用次数超标。"
            }
            1002 -> {
                "操作频率过快"
            }
            1003 -> {
                "操作超时。"
            }
            1004 -> {
                "应用处于黑名单。"
            }
            1005 -> {
                "当前 push 服务不可用。"
            }
            10000 -> {
                "未知异常。"
            }
            else -> {
                "未知状态"
            }
        }
    }
}
