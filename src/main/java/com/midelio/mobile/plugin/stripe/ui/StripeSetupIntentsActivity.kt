/*
 * Confirms a Stripe SetupIntent from card details and keys passed as intent extras, mirroring the
 * payment activity but on its own event channel. onCreate sets the publishable key, turns the card
 * data into payment method params via a CardInputWidget, creates the Stripe client and starts
 * setup confirmation. onActivityResult then fetches the resulting SetupIntent in a coroutine and
 * posts a StripeEvent under "STRIPE_EVENT_KEY_SETUP_INTENTS" before finishing.
 */
package com.midelio.mobile.plugin.stripe.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.midelio.mobile.plugin.stripe.R
import com.midelio.mobile.plugin.stripe.api.StripeProtocol
import com.midelio.mobile.plugin.stripe.impl.StripeEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.getSetupIntentResult
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.StripeIntent
import com.stripe.android.view.CardInputWidget
import io.flutter.Log
import kotlinx.coroutines.launch

class StripeSetupIntentsActivity : AppCompatActivity() {
    /**
     * Set in onCreate only after valid card params exist; read in onActivityResult.
     */
    private lateinit var mStripe: Stripe

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores results for other request codes, so only the setup confirmation flow posts an
        // event.
        if (mStripe.isSetupResult(requestCode, data)) {
            lifecycleScope.launch {
                // Catches failures of the suspend lookup, and a null data intent at the !!,
                // routing both to onFailure.
                runCatching {
                    mStripe.getSetupIntentResult(requestCode, data!!).intent
                }.onSuccess {
                    Log.d(javaClass.simpleName, "Setup Intent Result: ${it.status}")
                    // Any status other than Succeeded is posted as a stripe error carrying the
                    // status text.
                    val event = if (it.status == StripeIntent.Status.Succeeded) {
                        StripeEvent.success()
                    } else {
                        StripeEvent.error(
                            StripeProtocol.StripePluginError.stripe,
                            it.status.toString()
                        )
                    }
                    LiveEventBus.get<StripeEvent>("STRIPE_EVENT_KEY_SETUP_INTENTS").post(event)
                    finish()
                }.onFailure { e ->
                    Log.d(javaClass.simpleName, "Setup Intent Error: ${e.message}")
                    LiveEventBus.get<StripeEvent>("STRIPE_EVENT_KEY_SETUP_INTENTS").post(
                        StripeEvent.error(
                            StripeProtocol.StripePluginError.stripe,
                            e.message
                        )
                    )
                    finish()
                }
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the payment activity's layout; the card widget below is built in code.
        setContentView(R.layout.activity_stripe_pay)
        val number = intent.getStringExtra("EXTRA_NUMBER")
        val expiryMonth = intent.getStringExtra("EXTRA_EXPIRY_MONTH")
        val expiryYear = intent.getStringExtra("EXTRA_EXPIRY_YEAR")
        val cVC = intent.getStringExtra("EXTRA_CVC")
        val acct = intent.getStringExtra("EXTRA_ACCT")
        val pi = intent.getStringExtra("EXTRA_PI")
        val pk = intent.getStringExtra("EXTRA_PK")

        PaymentConfiguration.init(applicationContext, pk!!)
        val widget = CardInputWidget(this)
        widget.setCardNumber(number)
        widget.setCvcCode(cVC)
        // Expiry extras must be numeric strings, e.g. "12" and "2030", parsed to month and year.
        widget.setExpiryDate(expiryMonth!!.toInt(), expiryYear!!.toInt())
        val paymentMethodCreateParams = widget.paymentMethodCreateParams
        if (paymentMethodCreateParams != null) {
            val confirmParams = ConfirmSetupIntentParams
                .create(paymentMethodCreateParams, pi!!)
            val publishableKey = PaymentConfiguration.getInstance(applicationContext).publishableKey
            // acct becomes the Stripe account id for these requests, and logging is disabled.
            mStripe = Stripe(applicationContext, publishableKey, acct, false)
            // Its result arrives in onActivityResult; a recreated activity awaits the pending result.
            if (savedInstanceState == null) {
                mStripe.confirmSetupIntent(this, confirmParams)
            }
        } else {
            // Unusable card data posts an args error on the setup channel without creating a
            // client.
            LiveEventBus.get<StripeEvent>("STRIPE_EVENT_KEY_SETUP_INTENTS").post(StripeEvent.error(StripeProtocol.StripePluginError.args))
            finish()
        }
    }

}
