package com.youzan.mobile.zanim

import android.content.Context

import com.google.gson.Gson
import com.youzan.mobile.remote.rx2.transformer.SchedulerTransformer
import com.youzan.mobile.zanim.model.EventPush
import com.youzan.mobile.zanim.remote.IMLogoutApi

import io.reactivex.Observable

/**
 * @property  context Android Context, we recommend you to use Application as context
 * @property  host   im server hostname
 * @property  port   "im server port (default: 7079)"
 * @property  gson    "Gson implementation to use"
 *
 *
 */

class ZanIM @JvmOverloads constructor(
    val context: Context,
    host: String = ZanIM.IM_HOST,
    port: Int = ZanIM.IM_PORT,
    /**
     * Gson correlation
     */
    private val gson: Gson
) {
    val coreClient: CoreClient = CoreClient(context, host, port, gson)
    /**
     * The logout API is built on the first logout() call, not at construction.
     */
    private val logoutServiceLazy = lazy(LogoutServiceFactory)

    /**
     * @see CoreClient.pushObservable
     */
    val pushObservable: Observable<Response> = coreClient.pushObservable

    val connectObservable: Observable<Int> = coreClient.connectObservable

    val connectChangeObservable: Observable<StateChange> = coreClient.connectChangeObservable

    val eventPushObservable: Observable<EventPush> = coreClient.eventPushObservable

    companion object {
        const val IM_PORT = 7079

        const val IM_HOST = "im-app.example"

        @JvmStatic
        val TAG: String = ZanIM::class.java.simpleName

        @JvmField
        val TIMEOUT_SECONDS: Int = 30
    }

    /**
     * 密钥
     * 在调用zanim授权密钥的时候，需要即使更新最新的token
     */
    var token: String? = null
        private set
    private var channelTypes: String? = null

    /**
     * when you want get C-side IM, set this func
     */
    var roleFetcher: (() -> Role)? = null

    /**
     * 授权过程
     *
     * @param token        授权密钥
     * @param channelTypes 授权渠道
     */
    fun auth(token: String, channelTypes: String) {
        // Kept so connectIfNotConnected can repeat auth with the last credentials.
        this.token = token
        this.channelTypes = channelTypes
        coreClient.auth(token, channelTypes)
    }

    /**
     * 建立连接
     */
    fun connect() {
        coreClient.connect()
    }


    /**
     * just do this : connect if not connected else skip
     */
    fun connectIfNotConnected() {
        // Being connected is not enough; an unauthenticated session is also restarted.
        if (!(coreClient.isConnected && coreClient.isAuthenticated)) {
            startUp()
            connect()
            // Re-auth only happens if auth() was called at least once before.
            if (token != null && channelTypes != null) {
                auth(token!!, channelTypes!!)
            }
        }
    }

    /**
     * 断开连接
     */
    fun disconnect() {
        coreClient.disconnect()
    }

    /**
     * if it is b-side
     */
    fun fromSideB(): Boolean = !fromSideC()

    /**
     * if it is c-side
     */
    fun fromSideC(): Boolean {
        val role = roleFetcher?.invoke()
        return when {
            // With no roleFetcher, the side comes from channelTypes containing "wsc". A null
            // channelTypes counts as B-side.
            role == null -> channelTypes.orEmpty().contains("wsc")
            role == Role.USER -> true
            else -> false
        }
    }

    /**
     * get role info
     */
    fun role() = roleFetcher?.invoke()

    /**
     * 退出登录
     */
    fun logout(): Observable<retrofit2.Response<Any>> {
        // Any failure is swapped for a successful empty response, so callers never see onError.
        return logoutService().logout()
            .compose(SchedulerTransformer())
            .onErrorResumeNext(Observable.just(retrofit2.Response.success(Any())))
    }


    private fun logoutService(): IMLogoutApi {
        return logoutServiceLazy.value
    }


    /**
     * Shutdown
     */
    fun shutdown() {
        // The started flag makes shutdown a no-op when the client was never started.
        if (!started) {
            return
        }
        started = false
        coreClient.shutdown()
    }

    /**
     * Startup
     */
    fun startUp() {
        // A repeated startUp returns early, so the client is not started or connected twice.
        if (started) {
            return
        }
        started = true
        coreClient.startUp()
        coreClient.connect()
    }

    private var started: Boolean = false

}
