/*
 * Holds one process-wide, nullable list of Retrofit call adapter factories, exposed to Java as
 * static.
 */
package com.youzan.mobile.remote.adapter

import retrofit2.CallAdapter

object BifrostCustomFactory {

    @JvmStatic
    var callAdapterFactories: List<CallAdapter.Factory>? = null

}
