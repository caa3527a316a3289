package com.youzan.wantui.guideview.utils

/** Alignment of the guide card relative to its target. */
enum class TextLocation {
    LEFT, RIGHT, CENTER
}
