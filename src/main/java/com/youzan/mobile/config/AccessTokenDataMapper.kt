/*
 * Pulls the data payload out of an access-token response for an RxJava map step, using one shared
 * stateless instance.
 */
package com.youzan.mobile.config

import com.youzan.mobile.config.remote.AccessTokenResponse
import rx.functions.Func1

internal class AccessTokenDataMapper private constructor() : Func1<AccessTokenResponse, AccessTokenResponse.Data?> {

    override fun call(accessTokenResponse: AccessTokenResponse): AccessTokenResponse.Data? {
        return accessTokenResponse.data
    }

    companion object {
        val instance = AccessTokenDataMapper()
    }
}
