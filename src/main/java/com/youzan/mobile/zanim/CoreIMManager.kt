/*
 * Starts and stops the IM connection for the app's process and keeps the listeners in lifecycles
 * in step with it. startUp acts only once: it registers IMFactory, connects, and authenticates
 * when the user is logged in and a channel is known. Unless told to stay connected in the
 * background, it also attaches an observer that disconnects when the app goes to the background
 * and reconnects when it returns. logout, onSwitchStore and stopIM all act on the API from
 * IMFactory; when that API is absent, they do nothing, or logout returns an error.
 */
package com.youzan.mobile.zanim

import android.app.Application
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.gson.Gson
import com.youzan.mobile.account.AccountStore
import com.youzan.mobile.account.ZanAccount
import com.youzan.mobile.zanim.eventpush.EventPushLifecycleRegisty
import com.youzan.mobile.zanim.util.ProcessUtil
import io.reactivex.Observable

object CoreIMManager {

    private var started: Boolean = false
    private val lifecycles = listOf<IMLifecycle>(EventPushLifecycleRegisty)
    private var channel: String? = null
    private val accountStoreLazy = lazy { ZanAccount.services().accountStore() }
    private val accountStore: AccountStore
        get() {
            return accountStoreLazy.value
        }

    /**
     * Compares the package name with the running process name, so the work happens only in the
     * process whose name equals the package name.
     */
    private fun isCurrentProcess(application: Application): Boolean {
        return application.packageName == ProcessUtil.getProcessName()
    }

    fun startUp(application: Application, channel: String) {
        startUp(application, channel, false, null, 0)
    }

    private fun isLogin(): Boolean {
        return accountStore.isLogin
    }

    /**
     * Lets the first onAppForeground call skip reconnecting, because startUp has already connected
     * by then.
     */
    private var firstLaunch = true

    private fun startConnection(im: ZanIM) {
        im.startUp()
        im.connect()
        // auth is sent only after connect, and only when the user is logged in and startUp has
        // stored a channel.
        if (isLogin() && channel != null) {
            val token = ZanAccount.services().accountStore().token()
            channel?.let { im.auth(token, it) }
        }
    }

    // start up 和后台切回前台的时候 会调用这个方法
    internal fun onAppForeground(im: ZanIM, application: Application) {
        if (isCurrentProcess(application) && !firstLaunch) {
            startConnection(im)
            lifecycles.forEach { it.onIMResume() }
        }
        firstLaunch = false
    }

    internal fun onAppBackground(im: ZanIM, application: Application) {
        if (isCurrentProcess(application)) {
            im.disconnect()
            im.shutdown()
            lifecycles.forEach { it.onIMStop() }
        }
    }

    fun getApi(): ZanIM? {
        return IMFactory.get()?.getApi()
    }

    fun logout(): Observable<String> {
        return getApi()?.let { api ->
            api.disconnect()
            api.shutdown()
            lifecycles.forEach { it.onIMLogout() }
            // Listeners hear onIMLogout before the server logout finishes, and every value the
            // logout emits is mapped to "ok".
            api.logout().map { "ok" }
        } ?: Observable.error(Throwable("IM not ready"))
    }

    fun onSwitchStore() {
        getApi()?.let { api ->
            stopIM()
            api.startUp()
            api.connect()
            val token = ZanAccount.services().accountStore().token()
            channel?.let { api.auth(token, it) }
            lifecycles.forEach { it.onIMSwitchShop() }
        }
    }

    fun startUp(application: Application, channel: String, insistToConnectWhenAppInBackground: Boolean = false, ip: String? = null, port: Int = 0) {
        // started is set before the process check, so a call from another process also blocks any
        // later calls in that process.
        if (started) return

        started = true

        if (!isCurrentProcess(application)) {
            return
        }

        this.channel = channel
        // A custom host is used only when an ip and a nonzero port are both given; otherwise
        // IMFactory's default registration applies.
        if (ip != null && port != 0) {
            IMFactory.register(application, Gson(), ip, port)
        } else {
            IMFactory.register(application, Gson())
        }
        getApi()?.let { api ->
            Log.i("ZanIM", "CoreIMManager startup()")
            startConnection(api)
            lifecycles.forEach { it.onIMCreate() }

            // 只有在 start up的时候，如果没有设置 insistToConnectWhenAppInBackground，app进入
            // 后台的时候才关闭 socket
            if (!insistToConnectWhenAppInBackground) {
                val lifecycleOwner = ProcessLifecycleOwner.get()
                lifecycleOwner.lifecycle.addObserver(
                    IMLifecycleObserver(
                        { onAppForeground(api, application) },
                        { onAppBackground(api, application) }
                    )
                )
            }
        }
    }

    fun stopIM() {
        getApi()?.let { api ->
            api.disconnect()
            api.shutdown()
        }
    }
}
