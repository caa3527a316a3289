/*
 * Throwable passed to Result.error, whose toString serializes the wrapped error data as JSON.
 */
package com.midelio.mobile.plugin.stripe.impl

import com.midelio.mobile.plugin.stripe.api.StripeProtocol.StripeErrorData
import com.midelio.mobile.plugin.stripe.api.StripeProtocol.StripePluginError
import com.google.gson.Gson

class StripeThrowable(private val error: StripeErrorData): Throwable() {
        override fun toString(): String {
                val map = HashMap<String, Any?>().apply {
                        // The error is sent as its position in values(), or as null when unset;
                        // detail may also be null.
                        put("error", error.error?.let { StripePluginError.values().indexOf(it) })
                        put("detail", error.detail)
                }
                return Gson().toJson(map)
        }

        companion object {
                fun argThrowable(): StripeThrowable {
                        // Detail stays unset, so the JSON carries a null detail.
                        return StripeThrowable(StripeErrorData().apply {setError(StripePluginError.args)})
                }
        }
}
