/*
 * Converts a px size into a keyboard text size scaled by dp, and pads keyboard views so their
 * content stays centered within a fixed dp width.
 */
package com.youzan.wantui.widget.keyboard

import android.content.Context
import android.view.View

import com.youzan.wantui.util.DensityUtil

object KeyboardViewManager {
    private var maxWidth = 768.0
    private var defaultPadding = 10.0

    fun getScaleTextSize(context: Context, pxValue: Int, type: KeyboardTextType): Float {
        // A px value that converts to 548 dp gives 548 / 274 * 24 = 48 for CONTENT.
        return DensityUtil.px2dip(context, pxValue.toFloat()).toFloat() / 274 * type.value
    }

    fun setMaxWith(view: View) {
        // If the view is wider than the limit, half the excess goes to each side. view.width is 0
        // before layout, which gives the default padding.
        val p = if (view.width > DensityUtil.dip2px(view.context, maxWidth)) {
            (view.width - DensityUtil.dip2px(view.context, maxWidth)) / 2
        } else {
            DensityUtil.dip2px(view.context, defaultPadding)
        }

        view.setPadding(p, DensityUtil.dip2px(view.context, defaultPadding),
                p, DensityUtil.dip2px(view.context, defaultPadding))
    }

    fun cancelMaxWith(view: View) {
        view.postDelayed({
            DensityUtil.dip2px(view.context, defaultPadding).run {
                view.setPadding(this, this, this, this)
            }
        }, 10)
    }

    enum class KeyboardTextType(val value: Int) {
        CONTENT(24),
        CONTROL(20)
    }
}
