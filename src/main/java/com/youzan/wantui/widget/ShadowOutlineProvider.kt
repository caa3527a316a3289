package com.youzan.wantui.widget

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Rounded-rectangle outline of the view's bounds, so that its elevation casts a shadow.
 */
class ShadowOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, 4 * view.resources.displayMetrics.density)
    }
}
