/*
 * Unwraps a config response to its data part for the background refresh path, passing one
 * stateless shared instance to RxJava map.
 */
package com.youzan.mobile.config

import com.youzan.mobile.config.remote.ConfigResponse
import rx.functions.Func1

internal class ConfigsRefreshMapper private constructor() : Func1<ConfigResponse, ConfigResponse.Configs?> {

    override fun call(configResponse: ConfigResponse): ConfigResponse.Configs? {
        return configResponse.data
    }

    companion object {
        val instance = ConfigsRefreshMapper()
    }
}
