package com.youzan.wantui.guideview.utils

/** Where the target sits on the screen; picks the arrow and the card position. */
enum class TargetLocation {
    TOP_CENTER, BUTTON_CENTER, LEFT_CENTER, RIGHT_CENTER, TOP_LEFT, BUTTON_LEFT, TOP_RIGHT, BUTTON_RIGHT, OTHER
}
