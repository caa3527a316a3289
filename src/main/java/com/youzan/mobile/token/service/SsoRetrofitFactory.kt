/*
 * Builds one Retrofit instance for the SSO host on first use, then creates every requested service
 * proxy from that instance.
 */
package com.youzan.mobile.token.service

import com.youzan.mobile.remote.ServiceFactory
import retrofit2.Retrofit

object SsoRetrofitFactory {

    private var retrofit: Retrofit? = null

    fun <T> create(serviceClazz: Class<T>): T {
        if (retrofit == null) {
            retrofit = ServiceFactory.createRetrofit("https://uic.shop.example/")
        }
        return retrofit!!.create(serviceClazz)
    }
}
