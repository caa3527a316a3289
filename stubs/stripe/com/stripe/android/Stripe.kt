// Stand-in for the Stripe Android SDK's Stripe client (billing is not rebuilt; no Stripe server is reached).
// A confirmation goes through PaymentRelayActivity and comes back to the caller's onActivityResult, as the SDK's
// does. It answers unpaid: an intent's status is RequiresPaymentMethod unless a test's own call to
// settleIntentForTest made it Succeeded.
package com.stripe.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.SetupIntent
import com.stripe.android.model.StripeIntent
import com.stripe.android.view.PaymentRelayActivity

class Stripe(
    context: Context,
    val publishableKey: String,
    val stripeAccountId: String? = null,
    val enableLogging: Boolean = false
) {
    fun confirmPayment(activity: Activity, confirmPaymentIntentParams: ConfirmPaymentIntentParams) =
        relay(activity, PAYMENT_REQUEST_CODE, confirmPaymentIntentParams.clientSecret)

    fun confirmSetupIntent(activity: Activity, confirmSetupIntentParams: ConfirmSetupIntentParams) =
        relay(activity, SETUP_REQUEST_CODE, confirmSetupIntentParams.clientSecret)

    fun isPaymentResult(requestCode: Int, data: Intent?) = requestCode == PAYMENT_REQUEST_CODE && data != null

    fun isSetupResult(requestCode: Int, data: Intent?) = requestCode == SETUP_REQUEST_CODE && data != null

    private fun relay(activity: Activity, requestCode: Int, clientSecret: String) {
        activity.startActivityForResult(
            Intent(activity, PaymentRelayActivity::class.java).putExtra(EXTRA_CLIENT_SECRET, clientSecret),
            requestCode
        )
    }

    internal fun statusOf(data: Intent): StripeIntent.Status {
        val clientSecret = data.getStringExtra(EXTRA_CLIENT_SECRET)
            ?: throw IllegalArgumentException("No client secret in the result")
        return if (clientSecret in settled) StripeIntent.Status.Succeeded else StripeIntent.Status.RequiresPaymentMethod
    }

    companion object {
        const val PAYMENT_REQUEST_CODE = 50000
        const val SETUP_REQUEST_CODE = 50001
        internal const val EXTRA_CLIENT_SECRET = "extra_client_secret"
        private val settled = mutableSetOf<String>()

        /** For tests only: the intent with this client secret succeeds when it is next confirmed. */
        @JvmStatic
        fun settleIntentForTest(clientSecret: String) {
            settled.add(clientSecret)
        }
    }
}

suspend fun Stripe.getPaymentIntentResult(requestCode: Int, data: Intent): PaymentIntentResult {
    require(isPaymentResult(requestCode, data)) { "Not a payment result" }
    return PaymentIntentResult(PaymentIntent(statusOf(data)))
}

suspend fun Stripe.getSetupIntentResult(requestCode: Int, data: Intent): SetupIntentResult {
    require(isSetupResult(requestCode, data)) { "Not a setup result" }
    return SetupIntentResult(SetupIntent(statusOf(data)))
}

class PaymentIntentResult(val intent: PaymentIntent)

class SetupIntentResult(val intent: SetupIntent)
