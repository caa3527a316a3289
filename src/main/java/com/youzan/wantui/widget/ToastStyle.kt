package com.youzan.wantui.widget

/**
 * Look of an AlertToast: minimum width in dp and text size in sp.
 */
enum class ToastStyle(val minWidth: Double, val textSize: Float) {
    Normal(120.0, 14f)
}
