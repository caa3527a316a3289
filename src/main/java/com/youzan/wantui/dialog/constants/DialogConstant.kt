package com.youzan.wantui.dialog.constants

/**
 * Holds the sign strings that tell which dialog button was clicked.
 */
object DialogConstant {
    /**
     * btn click sign
     */
    var BTN_OK = "ok"
    var BTN_CANCEL = "cancel"
    var BTN_OTHER = "other"
}
