/*
 * Result message that an activity posts on the event bus; success events carry optional data, and
 * error events carry a StripeErrorData built by the error factory.
 */
package com.midelio.mobile.plugin.stripe.impl

import com.midelio.mobile.plugin.stripe.api.StripeProtocol.StripeErrorData
import com.midelio.mobile.plugin.stripe.api.StripeProtocol.StripePluginError

class StripeEvent(
        val success: Boolean,
        val data: Any? = null,
        private val errorData: StripeErrorData? = null,
) {
        companion object {
                fun success(data: Any? = null): StripeEvent {
                        return StripeEvent(true, data, null)
                }

                fun error(error:StripePluginError, detail: String? = null): StripeEvent{
                        return StripeEvent(false, null, StripeErrorData().apply {
                                setError(error)
                                // Falls back to the error kind's fixed description when no detail
                                // is given.
                                setDetail(detail ?: error.desc)
                        })
                }
        }

        val errorThrowable: StripeThrowable
                get() {
                        // Throws on success events, whose errorData is null, so read this only
                        // when success is false.
                        return StripeThrowable(errorData!!)
                }
}
