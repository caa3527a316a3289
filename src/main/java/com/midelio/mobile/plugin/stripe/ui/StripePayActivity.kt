/*
 * Confirms a Stripe PaymentIntent from card details and keys passed as intent extras, then reports
 * the outcome on a LiveEventBus channel and closes. onCreate sets the publishable key, builds
 * payment method params through a CardInputWidget, creates the Stripe client and starts
 * confirmation. The SDK answers through onActivityResult, where a coroutine fetches the intent and
 * maps its status to a StripeEvent. Each handled outcome posts one event, then finishes.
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
import com.stripe.android.getPaymentIntentResult
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.StripeIntent
import com.stripe.android.view.CardInputWidget
import io.flutter.Log
import kotlinx.coroutines.launch

class StripePayActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate only when the card data yields valid params; onActivityResult uses it
     * to recognise and resolve the result.
     */
    private lateinit var mStripe: Stripe

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (mStripe.isPaymentResult(requestCode, data)) {
            // 当 paymentResult 相关的 UI 返回时，会执行此回调
            lifecycleScope.launch {
                // A network or API error, or a null data intent hitting the !! operator, lands in
                // onFailure instead of crashing.
                runCatching {
                    // 检查服务器返回的 PaymentIntent 是什么状态
                    mStripe.getPaymentIntentResult(requestCode, data!!).intent
                }.onSuccess { paymentIntent ->
                    Log.d(javaClass.simpleName, "STRIPE PAY RESULT:${paymentIntent.status?.code}")
                    // Only Succeeded counts as success; any other status becomes a stripe error
                    // whose message is the status's toString().
                    val event = if (paymentIntent.status == StripeIntent.Status.Succeeded) {
                        StripeEvent.success()
                    } else {
                        StripeEvent.error(
                            StripeProtocol.StripePluginError.stripe,
                            paymentIntent.status.toString()
                        )
                    }
                    LiveEventBus.get<StripeEvent>("STRIPE_EVENT_KEY_PAY").post(event)
                    finish()
                }.onFailure { e ->
                    LiveEventBus.get<StripeEvent>("STRIPE_EVENT_KEY_PAY").post(
                        StripeEvent.error(
                            StripeProtocol.StripePluginError.stripe,
                            e.message
                        )
                    )
                    Log.d(javaClass.simpleName, "STRIPE PAY ERROR: ${e.message}")
                    finish()
                }
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stripe_pay)
        val number = intent.getStringExtra("EXTRA_NUMBER")
        val expiryMonth = intent.getStringExtra("EXTRA_EXPIRY_MONTH")
        val expiryYear = intent.getStringExtra("EXTRA_EXPIRY_YEAR")
        val cVC = intent.getStringExtra("EXTRA_CVC")
        val acct = intent.getStringExtra("EXTRA_ACCT")
        val pi = intent.getStringExtra("EXTRA_PI")
        val pk = intent.getStringExtra("EXTRA_PK")

        // Must run first, because the getInstance call below reads this same publishable key back.
        PaymentConfiguration.init(applicationContext, pk!!)
        val widget = CardInputWidget(this)
        widget.setCardNumber(number)
        widget.setCvcCode(cVC)
        widget.setExpiryDate(expiryMonth!!.toInt(), expiryYear!!.toInt())
        // Null when the number, expiry and CVC don't form a valid card.
        val paymentMethodCreateParams = widget.paymentMethodCreateParams
        if (paymentMethodCreateParams != null) {
            val confirmParams = ConfirmPaymentIntentParams
                .createWithPaymentMethodCreateParams(paymentMethodCreateParams, pi!!)
            val publishableKey = PaymentConfiguration.getInstance(applicationContext).publishableKey
            // acct is passed as the Stripe account id, so requests act on that account; false
            // turns SDK logging off.
            mStripe = Stripe(applicationContext, publishableKey, acct, false)
            if (savedInstanceState == null) {
                mStripe.confirmPayment(this, confirmParams)
            }
        } else {
            // Invalid card data is reported as an args error before any Stripe call.
            LiveEventBus.get<StripeEvent>("STRIPE_EVENT_KEY_PAY").post(StripeEvent.error(StripeProtocol.StripePluginError.args))
            finish()
        }
    }


}
