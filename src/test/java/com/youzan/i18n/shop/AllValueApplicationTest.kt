/*
 * Robolectric boots AllValueApplication, checks that it has set up the remote layer, account
 * services and router, then drives the launched MainActivity through FlutterHost as Dart would.
 * One test calls one method on each of four channels and checks the replies in arrival order. The
 * other sends a setup and then a pay message on the Pigeon StripeApi channel in one session and
 * expects one reply for each.
 */
package com.youzan.i18n.shop

import com.alibaba.android.arouter.launcher.ARouter
import com.midelio.mobile.plugin.stripe.api.StripeApiSetup
import com.midelio.mobile.plugin.stripe.api.StripeProtocol.StripePayment
import com.youzan.mobile.account.ZanAccount
import com.youzan.mobile.remote.ZanRemote
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = AllValueApplication::class)
class AllValueApplicationTest {

    @Test
    fun appStartsItsServicesAndMainActivityRegistersTheFourPlugins() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AllValueApplication)
        assertSame(app, ZanRemote.getApplicationContext())
        assertNotNull(ZanAccount.services().accountStore())
        assertNotNull(ARouter.getInstance().build("/shop/home"))

        val host = FlutterHost.launch(null)
        assertTrue(host.main.get() is MainActivity)
        host.invoke("youzan", "canVibrate", null)
        host.invoke("i18n_push_plugin", "getMessage", null)
        host.invoke("i18n_track_plugin", "setTrackShopId", mapOf("shopId" to "7"))
        host.send("dev.flutter.pigeon.StripeApi.pay", listOf(StripePayment()), StripeApiSetup.getCodec())
        // settle idles the main looper so that replies posted to it land in received before the
        // assertions read it.
        host.settle { }
        assertEquals(listOf("youzan canVibrate -> {\"code\":200,\"data\":true}", "i18n_push_plugin getMessage -> {\"code\":200}",
            "i18n_track_plugin setTrackShopId -> null"), host.received.take(3))
        // A payment with no fields set is expected to come back as a Pigeon error map, so only the
        // prefix is checked.
        assertTrue(host.received[3], host.received[3].startsWith("dev.flutter.pigeon.StripeApi.pay -> {error={"))
    }

    @Test
    fun aStripeSetupThenAPayInOneSessionGetAReplyEach() {
        val host = FlutterHost.launch(null)
        val card = StripePayment().apply {
            number = "4242424242424242"; expiryMonth = "12"; expiryYear = "2099"; cvc = "123"; acct = "acct_1"; pi = "pi_1_secret_1"; pk = "pk_1"
        }
        for (method in listOf("setupIntents", "pay")) {
            host.send("dev.flutter.pigeon.StripeApi.$method", listOf(card), StripeApiSetup.getCodec())
            host.settle { }
        }
        // A lost or doubled reply for either message would change this count.
        assertEquals(2, host.received.size)
        assertTrue(host.received[1], host.received[1].startsWith("dev.flutter.pigeon.StripeApi.pay -> "))
    }
}
