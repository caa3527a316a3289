/*
 * Pairs a Gson TypeToken with success and error callbacks for responses.
 */
package com.youzan.mobile.zanim.internal.network

import com.google.gson.reflect.TypeToken

internal abstract class Callback(val type: TypeToken<*>) {
    abstract fun call(response: Any)
    abstract fun onError(e: Throwable)
}
