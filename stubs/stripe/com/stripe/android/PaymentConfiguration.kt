// Stand-in for the Stripe Android SDK's PaymentConfiguration (billing is not rebuilt): keeps the publishable key
// in the app's preferences.
package com.stripe.android

import android.content.Context

class PaymentConfiguration(val publishableKey: String) {
    companion object {
        private const val PREFS = "PaymentConfiguration"
        private const val KEY_PUBLISHABLE_KEY = "key_publishable_key"

        @JvmStatic
        fun init(context: Context, publishableKey: String) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_PUBLISHABLE_KEY, publishableKey).apply()
        }

        @JvmStatic
        fun getInstance(context: Context): PaymentConfiguration {
            val key = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PUBLISHABLE_KEY, null)
                ?: throw IllegalStateException("PaymentConfiguration was not initialized")
            return PaymentConfiguration(key)
        }
    }
}
