/*
 * Runs ConfigCenter against a test gateway that hands out a token and then a config reply, with a
 * fake IM server carrying event pushes. Defaults given by withDefault are served until a fetch
 * replaces them. After that, the typed getters read the fetched flag, count and name, and a list
 * held as a JSON string. A pushed config_center_pull event makes the center fetch a token and the
 * config again. The second test shows that a fetch merges its module into the stored config data
 * without dropping other modules.
 */
package com.youzan.mobile.config

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.youzan.mobile.config.constant.ConfigConstants
import com.youzan.mobile.db.Database
import com.youzan.mobile.push.TestGateway
import com.youzan.mobile.push.awaitPath
import com.youzan.mobile.zanim.CoreIMManager
import com.youzan.mobile.zanim.FakeImServer
import com.youzan.mobile.zanim.idleUntil
import com.youzan.mobile.zanim.resetIm
import com.youzan.mobile.zandeviceinfo.ZanDeviceInfoManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class ConfigCenterTest {
    /**
     * The list value is a string holding JSON, which getJsonArrayByKey parses into two items.
     */
    private val configs = "{\"response\":{\"hasNewVersion\":true,\"versionId\":3,\"configs\":" +
        "{\"flag\":false,\"count\":7,\"name\":\"remote\",\"list\":\"[1,2]\"}}}"

    /** Puts the app on wifi and starts the gateway, which answers the token call and then [configs]. */
    private fun startOnWifi(app: Application): MockWebServer {
        // ZanDeviceInfoManager (started by init) reads the network's type name, which Robolectric's
        // default network leaves null.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // A connected wifi network; newInstance leaves its type name unset, so reflection writes
        // WIFI into it below.
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
            NetworkInfo.State.CONNECTED)
        NetworkInfo::class.java.getDeclaredField("mTypeName").apply { isAccessible = true }.set(wifi, "WIFI")
        shadowOf(connectivity).setActiveNetworkInfo(wifi)
        return TestGateway.start().apply {
            setDispatcher(object : Dispatcher() {
                // Token requests get the access token, and every other path gets the config reply.
                override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                    if (request.path.contains("oauth/token")) "{\"data\":{\"access_token\":\"cfg-token\"}}" else configs)
            })
        }
    }

    @Test
    fun fetchedConfigIsServedByTheTypedGettersAndAnEventPushReloadsIt() {
        val app = RuntimeEnvironment.getApplication()
        val gateway = startOnWifi(app)
        val im = FakeImServer()
        resetIm(app)
        // The IM connection has to be up for the push at the end to reach the center.
        CoreIMManager.startUp(app, "eventPush", true, "127.0.0.1", im.port)

        val center = ConfigCenter.init(app)
        // Registers the module's key data, which fetchRemoteConfig below reads.
        center.setConfigKey("module", "1.0.0", "none.json", "cid", "secret", null)
        center.withDefault("module", "{\"flag\":true,\"count\":1}")
        // Before any fetch the default JSON answers, so count is 1.
        assertEquals(1, center.getIntByKey("module", "count", 0))

        center.fetchRemoteConfig("module")
        // The config request carries the token from the token call as its access_token query
        // parameter.
        assertEquals("cfg-token", gateway.awaitPath("youzan.mobile.config/1.0.0/get").requestUrl.queryParameter("access_token"))
        // The fetch finishes asynchronously; count turns from the default 1 to the fetched 7.
        idleUntil { center.getIntByKey("module", "count", 0) == 7 }
        assertFalse(center.getBooleanByKey("module", "flag", true))
        assertEquals("remote", center.getStringByKey("module", "name", ""))
        assertEquals(2, center.getJsonArrayByKey("module", "list")!!.size())

        // Waits until the client has sent a request of type 101, so the push finds the connection
        // ready.
        im.awaitRequest(101)
        // A broadcast of event type config_center_pull, which the center answers by fetching a
        // token and then the config, awaited in that order below.
        im.push(100, "{\"event_id\":\"e\",\"biz_type\":\"mobile_broadcast\",\"event_type\":\"config_center_pull\",\"content\":\"1\"}")
        gateway.awaitPath("oauth/token")
        gateway.awaitPath("youzan.mobile.config/1.0.0/get")
        // Closes both servers at the end of the test.
        im.close()
        TestGateway.stop()
    }

    @Test
    fun aFetchedModuleKeepsTheStoredConfigOfTheOthers() {
        val app = RuntimeEnvironment.getApplication()
        startOnWifi(app)
        val im = FakeImServer()
        resetIm(app)
        CoreIMManager.startUp(app, "eventPush", true, "127.0.0.1", im.port)
        // The center is built directly here rather than through init, so device info and the
        // database are started by hand.
        ZanDeviceInfoManager.init(app)
        Database.init(app)
        // Stored config data already holding another module, other, whose count is 5.
        Database.get().putString(ConfigConstants.DB_KEY_CONFIG_DATA, "{\"other\":{\"count\":5}}")

        val center = ConfigCenter(app)
        center.setConfigKey("module", "1.0.0", "none.json", "cid", "secret", null)
        center.fetchRemoteConfig("module")
        // Idles until the fetched module has been written into the stored data.
        idleUntil { Database.get().getString(ConfigConstants.DB_KEY_CONFIG_DATA, "").contains("module") }
        // The other module's count survives the merge.
        assertEquals(5, center.getIntByKey("other", "count", 0))
        im.close()
        TestGateway.stop()
    }
}
