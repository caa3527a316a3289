/*
 * Implements the Stripe channel API by validating card and payment fields, launching a dedicated
 * activity for each request, and replying through the event bus. Each call registers a one-shot
 * observer on its channel key, then starts the activity with the fields as intent extras. The
 * StripeEvent that the activity posts decides whether the call succeeds or fails. Every reply is
 * posted to the main looper, so the Flutter result is always completed from the main thread.
 */
package com.midelio.mobile.plugin.stripe.impl

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.midelio.mobile.plugin.stripe.api.StripeProtocol.Result
import com.midelio.mobile.plugin.stripe.api.StripeProtocol.StripeApi
import com.midelio.mobile.plugin.stripe.api.StripeProtocol.StripeErrorData
import com.midelio.mobile.plugin.stripe.api.StripeProtocol.StripePayment
import com.midelio.mobile.plugin.stripe.base.INConstants
import com.midelio.mobile.plugin.stripe.ui.StripePayActivity
import com.midelio.mobile.plugin.stripe.ui.StripeSetupIntentsActivity
import com.jeremyliao.liveeventbus.LiveEventBus

class StripeApiImpl(private val context: Context) : StripeApi {

    override fun doNotUseMethod1(data: StripeErrorData) {

    }

    /**
     * Creates a new Handler on the main looper for each call; posting queues the runnable even
     * when the caller is already on the main thread.
     */
    private fun runOnMainThread(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }

    override fun pay(arg: StripePayment, result: Result<Void>) {
        // Every field must be non-empty; for example, an empty cvc ends the call with an args
        // error and no activity starts.
        if (arg == null
            || TextUtils.isEmpty(arg.number)
            || TextUtils.isEmpty(arg.expiryMonth)
            || TextUtils.isEmpty(arg.expiryYear)
            || TextUtils.isEmpty(arg.cvc)
            || TextUtils.isEmpty(arg.acct)
            || TextUtils.isEmpty(arg.pi)
            || TextUtils.isEmpty(arg.pk)
        ) {
            runOnMainThread { reportArgError(result) }
            return
        }

        // lateinit lets the lambda refer to itself, so it can unregister after the first event and
        // the result is completed only once.
        lateinit var observer: Observer<StripeEvent>
        observer = Observer {
            if (it.success) {
                runOnMainThread { replyPaySuccess(result) }
            } else {
                runOnMainThread { replyPayError(result, it) }
            }
            LiveEventBus.get<StripeEvent>(INConstants.STRIPE_EVENT_KEY_PAY).removeObserver(observer)
        }
        // Registered before startActivity, so an event posted by the activity cannot arrive before
        // anything is listening; observeForever needs no lifecycle owner.
        LiveEventBus.get<StripeEvent>(INConstants.STRIPE_EVENT_KEY_PAY).observeForever(observer)
        val intent = Intent(context, StripePayActivity::class.java).apply {
            // Needed because the context is not an activity, so the launch must open its own task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra(INConstants.EXTRA_NUMBER, arg.number)
            putExtra(INConstants.EXTRA_EXPIRY_MONTH, arg.expiryMonth)
            putExtra(INConstants.EXTRA_EXPIRY_YEAR, arg.expiryYear)
            putExtra(INConstants.EXTRA_CVC, arg.cvc)

            putExtra(INConstants.EXTRA_ACCT, arg.acct)
            putExtra(INConstants.EXTRA_PI, arg.pi)
            putExtra(INConstants.EXTRA_PK, arg.pk)
        }
        context.startActivity(intent)
    }

    private fun reportArgError(result: Result<Void>?){
        result?.error(StripeThrowable.argThrowable())
    }

    private fun replyPaySuccess(result: Result<Void>?){
        result?.success(null)
    }

    /**
     * Uses the event's errorThrowable, which expects the event to carry error data.
     */
    private fun replyPayError(result: Result<Void>?, it: StripeEvent){
        result?.error(it.errorThrowable)
    }

    /**
     * Follows the same flow as pay, on the setup channel and with the setup activity, but acct is
     * neither checked nor sent.
     */
    override fun setupIntents(arg: StripePayment, result: Result<Void>) {
        if (arg == null
            || TextUtils.isEmpty(arg.number)
            || TextUtils.isEmpty(arg.expiryMonth)
            || TextUtils.isEmpty(arg.expiryYear)
            || TextUtils.isEmpty(arg.cvc)
            || TextUtils.isEmpty(arg.pi)
            || TextUtils.isEmpty(arg.pk)
        ) {
            runOnMainThread { reportSetupArgError(result) }
            return
        }

        lateinit var observer: Observer<StripeEvent>
        observer = Observer {
            if (it.success) {
                runOnMainThread { replySetupSuccess(result) }
            } else {
                runOnMainThread { replySetupError(result, it) }
            }
            LiveEventBus.get<StripeEvent>(INConstants.STRIPE_EVENT_KEY_SETUP_INTENTS).removeObserver(observer)
        }
        LiveEventBus.get<StripeEvent>(INConstants.STRIPE_EVENT_KEY_SETUP_INTENTS).observeForever(observer)
        val intent = Intent(context, StripeSetupIntentsActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra(INConstants.EXTRA_NUMBER, arg.number)
            putExtra(INConstants.EXTRA_EXPIRY_MONTH, arg.expiryMonth)
            putExtra(INConstants.EXTRA_EXPIRY_YEAR, arg.expiryYear)
            putExtra(INConstants.EXTRA_CVC, arg.cvc)
            putExtra(INConstants.EXTRA_PI, arg.pi)
            putExtra(INConstants.EXTRA_PK, arg.pk)
        }
        context.startActivity(intent)
    }

    private fun reportSetupArgError(result: Result<Void>?){
        result?.error(StripeThrowable.argThrowable())
    }

    private fun replySetupSuccess(result: Result<Void>?){
        result?.success(null)
    }

    private fun replySetupError(result: Result<Void>?, it: StripeEvent){
        result?.error(it.errorThrowable)
    }
}
