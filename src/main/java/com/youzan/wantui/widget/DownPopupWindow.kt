/*
 * A popup that wraps a given view in a full-width, half-transparent black frame; tapping the frame
 * dismisses it. Sizes arrive in dp and are converted, and negative values pass through as layout
 * constants. showAsDropDown stretches the popup from the anchor's bottom to the root view's
 * bottom.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow

import androidx.core.content.ContextCompat

import com.youzan.wantui.R
import com.youzan.wantui.util.DensityUtil

class DownPopupWindow(context: Context, view: View, widthDp: Int, heightDp: Int) : PopupWindow(context) {
    override fun showAsDropDown(anchor: View) {
        // Fills the window from the anchor's bottom edge down.
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        // Example: root height 1920, anchor y 200 and height 100 give 1620.
        height = anchor.rootView.height - location[1] - anchor.height
        super.showAsDropDown(anchor)
    }

    init {
        val layout = FrameLayout(context)
        layout.setBackgroundColor(ContextCompat.getColor(context, R.color.yzwidget_alpha_50_black))
        // Taps that the wrapped view consumes do not reach this listener.
        layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        // Negative values pass through unchanged, so MATCH_PARENT and WRAP_CONTENT work as given.
        val w = if (widthDp >= 0) DensityUtil.dip2px(context, widthDp) else widthDp
        val h = if (heightDp >= 0) DensityUtil.dip2px(context, heightDp) else heightDp
        view.layoutParams = ViewGroup.LayoutParams(w, h)
        layout.addView(view)
        contentView = layout
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(null)
        isOutsideTouchable = true
        // Focusable so the popup takes key input; outside touches also dismiss it.
        isFocusable = true
    }
}
