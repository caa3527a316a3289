/*
 * Converts dp to whole pixels, rounding half up: 3dp at density 1.5 is 4.5, which becomes 5.
 */
package com.youzan.mobile.account.ui

import android.content.Context

object DensityUtils {
    fun dp2px(ctx: Context, dip: Float): Int {
        return (dip * ctx.resources.displayMetrics.density + 0.5f).toInt()
    }

}
