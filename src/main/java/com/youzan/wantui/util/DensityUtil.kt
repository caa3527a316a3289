/*
 * Converts between dp and px using the display density, and reads screen sizes. dp values round to
 * the nearest px by adding 0.5 before truncating; for example, 10 dp at density 2.75 gives 27.5 +
 * 0.5, which truncates to 28 px.
 */
package com.youzan.wantui.util

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object DensityUtil {

    fun dip2px(context: Context, dpValue: Double): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5).toInt()

    fun dip2px(context: Context, dpValue: Int): Int = dip2px(context, dpValue.toDouble())

    fun px2dip(context: Context, pxValue: Float): Int =
        (pxValue / context.resources.displayMetrics.density + 0.5f).toInt()

    /** Real screen height in px, system bars included. */
    @Suppress("DEPRECATION")
    fun getDpi(context: Context): Int {
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
        return metrics.heightPixels
    }

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
