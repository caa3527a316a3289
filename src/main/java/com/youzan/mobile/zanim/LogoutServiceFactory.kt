/*
 * Supplies the logout API as a no-argument function, letting ZanIM build it lazily on first use.
 */
package com.youzan.mobile.zanim

import com.youzan.mobile.remote.CarmenServiceFactory
import com.youzan.mobile.zanim.remote.IMLogoutApi

internal object LogoutServiceFactory : () -> IMLogoutApi {
    override fun invoke(): IMLogoutApi {
        return CarmenServiceFactory.createOauthEntry(IMLogoutApi::class.java)
    }
}
