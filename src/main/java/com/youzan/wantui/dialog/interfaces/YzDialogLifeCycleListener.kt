package com.youzan.wantui.dialog.interfaces

import com.youzan.wantui.dialog.utils.YzBaseDialog

/**
 * Process-wide hook (YzDialogSettings.yzDialogLifeCycleListener) told when any dialog shows or is dismissed.
 */
interface YzDialogLifeCycleListener {
    fun onShow(dialog: YzBaseDialog)
    fun onDismiss(dialog: YzBaseDialog)
}
