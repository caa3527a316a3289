package com.youzan.wantui.widget.picker

/** Single choice or several choices. */
enum class PickerMode {
    SINGLE, MULTITERM
}
