package com.youzan.wantui.widget

import android.view.Gravity

/**
 * Where an AlertToast shows: gravity plus offsets as fractions of the screen width and height.
 */
enum class Position(val gravity: Int, val xOffset: Float, val yOffset: Float) {
    Center(Gravity.CENTER, 0f, 0f),
    Bottom(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0f, 0.1f)
}
