// Stand-in for the Stripe Android SDK's confirmation parameters (billing is not rebuilt): a card and the client
// secret of the intent it confirms.
package com.stripe.android.model

class PaymentMethodCreateParams(val number: String, val expiryMonth: Int, val expiryYear: Int, val cvc: String)

class ConfirmPaymentIntentParams(val paymentMethodCreateParams: PaymentMethodCreateParams, val clientSecret: String) {
    companion object {
        @JvmStatic
        fun createWithPaymentMethodCreateParams(paymentMethodCreateParams: PaymentMethodCreateParams, clientSecret: String) =
            ConfirmPaymentIntentParams(paymentMethodCreateParams, clientSecret)
    }
}

class ConfirmSetupIntentParams(val paymentMethodCreateParams: PaymentMethodCreateParams, val clientSecret: String) {
    companion object {
        @JvmStatic
        fun create(paymentMethodCreateParams: PaymentMethodCreateParams, clientSecret: String) =
            ConfirmSetupIntentParams(paymentMethodCreateParams, clientSecret)
    }
}
