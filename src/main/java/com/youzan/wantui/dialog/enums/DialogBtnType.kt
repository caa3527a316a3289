package com.youzan.wantui.dialog.enums

/**
 * Button weight: MAJOR is the positive (highlighted) button, MINOR the others.
 */
enum class DialogBtnType {
    MAJOR, MINOR
}
