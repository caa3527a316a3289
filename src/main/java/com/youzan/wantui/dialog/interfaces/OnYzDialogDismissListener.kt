/*
 * Dismissal callback with no arguments. Unlike YzDialogLifeCycleListener, it receives no dialog.
 */
package com.youzan.wantui.dialog.interfaces

interface OnYzDialogDismissListener {
    fun onDismiss()
}
