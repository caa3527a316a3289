/*
 * Shared keys: two event-bus channel names that carry results from the activities back to the API,
 * and intent extra names that carry card and payment fields to the activities.
 */
package com.midelio.mobile.plugin.stripe.base

object INConstants {
    const val STRIPE_EVENT_KEY_PAY = "STRIPE_EVENT_KEY_PAY"
    const val STRIPE_EVENT_KEY_SETUP_INTENTS = "STRIPE_EVENT_KEY_SETUP_INTENTS"

    const val EXTRA_NUMBER = "EXTRA_NUMBER"
    const val EXTRA_EXPIRY_MONTH = "EXTRA_EXPIRY_MONTH"
    const val EXTRA_EXPIRY_YEAR = "EXTRA_EXPIRY_YEAR"
    const val EXTRA_CVC = "EXTRA_CVC"

    const val EXTRA_ACCT = "EXTRA_ACCT"
    const val EXTRA_PI = "EXTRA_PI"
    const val EXTRA_PK = "EXTRA_PK"
}
