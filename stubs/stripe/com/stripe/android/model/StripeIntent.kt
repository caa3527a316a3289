// Stand-in for the Stripe Android SDK's intent models (billing is not rebuilt): the status the code reads.
package com.stripe.android.model

interface StripeIntent {
    val status: Status?

    enum class Status(val code: String) {
        RequiresPaymentMethod("requires_payment_method"),
        Succeeded("succeeded");

        override fun toString() = code
    }
}

class PaymentIntent(override val status: StripeIntent.Status?) : StripeIntent

class SetupIntent(override val status: StripeIntent.Status?) : StripeIntent
