package com.youzan.wantui.dialog.interfaces

import android.view.View
import com.youzan.wantui.dialog.utils.YzBaseDialog

/**
 * Common click callback of all dialog buttons; returning false dismisses the dialog.
 */
interface OnYzDialogBtnClickListener {
    fun onClick(clickSign: String, yzBaseDialog: YzBaseDialog?, v: View?, inputStr: String?): Boolean
}
