/*
 * Shared helpers: checkShowCondition decides from a ViewConfiguration whether a guide may appear,
 * and getViewAbsRect measures a view's bounds in window coordinates shifted by a given origin.
 */
package com.youzan.wantui.guideview.utils

import android.app.Activity
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import com.youzan.wantui.guideview.ShowStyle

internal object Common {
    fun checkShowCondition(
        viewConfiguration: ViewConfiguration,
        context: Activity
    ): Boolean {
        // Starts true, so NULL, a null showStyle or CHECKSHOW without a callback allows showing.
        var canShow = true
        when (viewConfiguration.showStyle) {
            // DEFAULT shows once per business name: an empty name or one already marked shown
            // blocks it.
            ShowStyle.DEFAULT -> if (TextUtils.isEmpty(viewConfiguration.businessType) || DataUtil.isViewShowed(
                    viewConfiguration.businessType,
                    context
                )
            ) {
                canShow = false
            } else {
                // Marked as soon as the check passes, so a later check returns false even if the
                // guide never appeared.
                DataUtil.setViewShowState(viewConfiguration.businessType, context, true)
            }
            ShowStyle.CHECKSHOW -> {
                canShow = if (viewConfiguration.onCheckShow != null) {
                    viewConfiguration.onCheckShow!!.checkShow()
                } else {
                    true
                }
            }
            else -> {
            }
        }
        return canShow
    }

    fun getViewAbsRect(view: View, parentX: Int, parentY: Int): Rect {
        val location = intArrayOf(0, 0)
        view.getLocationInWindow(location)
        val result = Rect()
        //左上角坐标(相对于父布局)
        result.set(
            location[0],
            location[1],
            location[0] + view.measuredWidth,
            location[1] + view.measuredHeight
        )
        // Example: a 200 by 50 view at window point (100, 300) with origin (0, 75) gives Rect(100,
        // 225, 300, 275); an unmeasured view gets zero width and height.
        result.offset(-parentX, -parentY)
        return result
    }
}
