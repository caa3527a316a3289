/*
 * Checks that registering a push token goes through the plain gateway entry while logged out and
 * through the oauthentry once the store holds an access token, with the device token in the query
 * either way.
 */
package com.youzan.mobile.account.api

import com.youzan.mobile.account.AccountServerTest
import com.youzan.mobile.account.ZanAccount
import com.youzan.mobile.account.model.SignInModel
import org.junit.Assert.assertTrue
import org.junit.Test

class PushAPITest : AccountServerTest() {

    @Test
    fun tokenIsRegisteredThroughTheEntryOfTheLoginState() {
        val api = ZanAccount.services().getService(PushAPI::class.java)
        reply("""{"response":{"is_success":true}}""")
        assertTrue(api.set("fcm", "device-token", "1.7.0").await().single())
        // Saving a sign-in model with an access token switches the next call to the logged-in
        // path.
        store.save(SignInModel().apply { accessToken = "a" })
        reply("""{"response":{"is_success":true}}""")
        assertTrue(api.set("fcm", "device-token", "1.7.0").await().single())

        // Requests are taken in send order, so the logged-out one comes first.
        val loggedOut = server.takeRequest().path
        assertTrue(loggedOut, loggedOut.startsWith("/gw/entry/kdtpartner.app.active/1.0.0/set?"))
        assertTrue(loggedOut, loggedOut.contains("device_token=device-token"))
        val loggedIn = server.takeRequest().path
        assertTrue(loggedIn, loggedIn.startsWith("/gw/oauthentry/kdtpartner.app.active/1.0.0/set?"))
        // The oauthentry carries the store's token as the login token.
        assertTrue(loggedIn, loggedIn.contains("access_token=a"))
    }
}
