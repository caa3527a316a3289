/*
 * Draws one selectable payment-method tile in Compose: a fixed-height card with an icon above a
 * title. The isSelected flag sets the outline color, border width and elevation. The isEnabled
 * flag sets the background and passes through to the title text. The caller supplies the width and
 * the click handler, and taps reach onItemSelectedListener only while the tile is enabled.
 */
package com.stripe.android.paymentsheet

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.stripe.android.paymentsheet.ui.LpmSelectorText

@Composable
fun PaymentMethodUI(
    viewWidth: Dp,
    iconRes: Int,
    title: String,
    isSelected: Boolean,
    isEnabled: Boolean,
    onItemSelectedListener: () -> Unit
) {
    // The outline color depends only on selection, so a disabled tile that is selected still shows
    // the selected stroke.
    val outlineColor = if (isSelected) {
        colorResource(id = R.color.stripe_paymentsheet_add_pm_card_selected_stroke)
    } else {
        colorResource(id = R.color.stripe_paymentsheet_add_pm_card_unselected_stroke)
    }
    // The background depends only on whether the tile is enabled, not on whether it is selected.
    val backgroundColor =
        if (isEnabled) {
            colorResource(id = R.color.stripe_paymentsheet_elements_background_default)
        } else {
            colorResource(id = R.color.stripe_paymentsheet_elements_background_disabled)
        }
    // A selected tile's border grows from 1.5dp to 2dp, together with the raised elevation given
    // to the card below.
    val borderStroke = BorderStroke(
        width = if (isSelected) {
            2.dp
        } else {
            1.5.dp
        },
        color = outlineColor
    )
    // Padding comes after width, so the 6dp on each side falls inside viewWidth. For example, a
    // 100dp width leaves an 88dp card. Because selectable follows the padding, the touch area also
    // excludes those side gaps.
    val modifier = Modifier
        .height(60.dp)
        .width(viewWidth)
        .padding(horizontal = 6.dp)
        .selectable(
            selected = isSelected,
            onClick = onItemSelectedListener,
            enabled = isEnabled
        )
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(6.dp),
        backgroundColor = backgroundColor,
        border = borderStroke,
        elevation = if (isSelected) 1.5.dp else 0.dp
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier.padding(
                    start = 12.dp,
                    top = 12.dp
                )
            )
            // Passing isEnabled by position after the named modifier compiles only while modifier
            // is LpmSelectorText's second parameter. isEnabled fills the third parameter.
            LpmSelectorText(
                title,
                modifier = Modifier.padding(
                    start = 12.dp,
                    top = 6.dp
                ),
                isEnabled
            )
        }
    }
}
