// Stand-in for the Stripe Android SDK's CardInputWidget (billing is not rebuilt): holds a card and gives its
// parameters only when the card is valid (Luhn-checked number of 12 to 19 digits, 3 or 4 digit CVC, a month
// from 1 to 12, not expired); otherwise null.
package com.stripe.android.view

import android.content.Context
import android.widget.FrameLayout
import com.stripe.android.model.PaymentMethodCreateParams
import java.util.Calendar

class CardInputWidget(context: Context) : FrameLayout(context) {
    private var number: String? = null
    private var cvc: String? = null
    private var expiryMonth = 0
    private var expiryYear = 0

    fun setCardNumber(cardNumber: String?) {
        number = cardNumber?.filterNot { it == ' ' }
    }

    fun setCvcCode(cvcCode: String?) {
        cvc = cvcCode
    }

    fun setExpiryDate(month: Int, year: Int) {
        expiryMonth = month
        expiryYear = if (year < 100) 2000 + year else year
    }

    val paymentMethodCreateParams: PaymentMethodCreateParams?
        get() {
            val number = number ?: return null
            val cvc = cvc ?: return null
            val now = Calendar.getInstance()
            val expired = expiryYear * 12 + expiryMonth < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
            if (!number.matches(Regex("\\d{12,19}")) || !luhn(number) || !cvc.matches(Regex("\\d{3,4}"))
                || expiryMonth !in 1..12 || expired
            ) return null
            return PaymentMethodCreateParams(number, expiryMonth, expiryYear, cvc)
        }

    private fun luhn(number: String): Boolean {
        val sum = number.reversed().mapIndexed { i, c ->
            val d = c - '0'
            if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
        }.sum()
        return sum % 10 == 0
    }
}
