// Stand-in for the Stripe Android SDK's LpmSelectorText (billing is not rebuilt): the payment method's title,
// dimmed when the method is disabled.
package com.stripe.android.paymentsheet.ui

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun LpmSelectorText(text: String, modifier: Modifier, isEnabled: Boolean) {
    val color = MaterialTheme.colors.onSurface
    Text(text, modifier, color = if (isEnabled) color else color.copy(alpha = 0.38f))
}
