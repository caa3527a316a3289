/*
 * Unwraps a config response to its data part for the fetch-with-callback path, using one stateless
 * shared instance for every subscription.
 */
package com.youzan.mobile.config

import com.youzan.mobile.config.remote.ConfigResponse
import rx.functions.Func1

internal class ConfigsFetchMapper private constructor() : Func1<ConfigResponse, ConfigResponse.Configs?> {

    override fun call(configResponse: ConfigResponse): ConfigResponse.Configs? {
        return configResponse.data
    }

    companion object {
        val instance = ConfigsFetchMapper()
    }
}
