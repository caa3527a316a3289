/*
 * Maps each StripePluginError kind to a fixed description, which error events use as their default
 * detail.
 */
package com.midelio.mobile.plugin.stripe.impl

import com.midelio.mobile.plugin.stripe.api.StripeProtocol.StripePluginError

val StripePluginError.desc: String get() {
        return when(this) {
                StripePluginError.unknown -> "未知错误"
                StripePluginError.args -> "参数错误，请检查"
                StripePluginError.stripe -> "Stripe 请求异常"
        }
}
