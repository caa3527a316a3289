/*
 * Show callback that receives the dialog itself, so the listener can act on it once it is shown.
 */
package com.youzan.wantui.dialog.interfaces

import com.youzan.wantui.dialog.utils.YzBaseDialog

interface OnYzDialogShowListener {
    fun onShow(dialog: YzBaseDialog)
}
