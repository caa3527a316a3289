package com.youzan.mobile.zanim

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.youzan.mobile.account.ZanAccount
import com.youzan.mobile.account.model.SignInModel
import com.youzan.mobile.zanim.eventpush.IMEventPush
import com.youzan.mobile.zanim.util.ProcessUtil
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Idles the main looper until the condition holds, for up to 10 s. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in 10 s")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

private fun setStatic(type: Class<*>, name: String, value: Any?) {
    type.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
}

/**
 * Clears the process-wide IM state, makes this process the main one, signs an account in and
 * lets bindService reach a fresh CoreService.
 */
fun resetIm(app: Application) {
    IMFactory.registered = false
    IMFactory.setInstance(null)
    setStatic(CoreIMManager::class.java, "started", false)
    setStatic(CoreIMManager::class.java, "firstLaunch", true)
    setStatic(ProcessUtil::class.java, "processName", app.packageName)
    setStatic(ProcessUtil::class.java, "nameLoaded", true)
    setStatic(IMEventPush::class.java, "subscription", null)
    setStatic(IMEventPush::class.java, "bindApi", null)
    IMEventPush.registerMap.clear()
    ZanAccount.setSingletonInstance(ZanAccount.Builder(app, null).build())
    ZanAccount.services().accountStore().save(SignInModel().apply { accessToken = "account-token" })
    val service = Robolectric.buildService(CoreService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, CoreService::class.java), service.onBind(Intent()))
}

/** A ZanIM registered at the fake server, bound, connected and authenticated on this channel. */
fun authenticatedIm(app: Application, server: FakeImServer, channel: String): ZanIM {
    resetIm(app)
    val im = IMFactory.register(app, com.google.gson.Gson(), "127.0.0.1", server.port).api
    im.startUp()
    im.auth("t", channel)
    idleUntil { im.coreClient.isAuthenticated }
    return im
}

/** A test with an authenticated IM session on a fake server, closed after each test. */
abstract class ImSessionTest(channel: String) {
    protected val app: Application = org.robolectric.RuntimeEnvironment.getApplication()
    protected val server = FakeImServer()
    protected val im = authenticatedIm(app, server, channel)

    @org.junit.After
    fun closeSession() {
        im.disconnect()
        im.shutdown()
        server.close()
    }
}
