package com.youzan.wantui.dialog.interfaces

import android.view.View
import com.youzan.wantui.dialog.utils.YzBaseDialog

/**
 * Click callback of one button; returning false dismisses the dialog.
 */
interface OnYzDialogButtonClickListener {
    fun onClick(baseDialog: YzBaseDialog?, v: View?): Boolean
}
