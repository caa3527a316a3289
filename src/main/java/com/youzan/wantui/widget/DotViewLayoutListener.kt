/*
 * Once the tab text has been laid out, adds a red dot image, 8dp square, to the tab view, just
 * right of the text and 8dp below the top.
 */
package com.youzan.wantui.widget

import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.youzan.wantui.R

class DotViewLayoutListener(
    private val textView: TextView,
    private val tabView: Tabs.TabView
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Unregistered first, because global layout fires on every pass and would otherwise add
        // another dot each time.
        textView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        tabView.mDotView = ImageView(textView.context).apply {
            setImageResource(R.drawable.yzwidget_dot_red)
        }

        val layoutParams = RelativeLayout.LayoutParams(
            tabView.tabs.dpToPx(8.0),
            tabView.tabs.dpToPx(8.0)
        )
        // The dot's left margin uses the measured text width, so it needs to run after layout.
        layoutParams.leftMargin = textView.measuredWidth
        layoutParams.topMargin = tabView.tabs.dpToPx(8.0)

        tabView.mDotView?.layoutParams = layoutParams
        tabView.addView(tabView.mDotView)
    }
}
