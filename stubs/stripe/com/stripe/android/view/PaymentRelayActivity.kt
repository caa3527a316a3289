// Stand-in for the Stripe Android SDK's PaymentRelayActivity (billing is not rebuilt): hands the confirmation's
// extras back to the activity that started it, as its result.
package com.stripe.android.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class PaymentRelayActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK, Intent().putExtras(intent))
        finish()
    }
}
