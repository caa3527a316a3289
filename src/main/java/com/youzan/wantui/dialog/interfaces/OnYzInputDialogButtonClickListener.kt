package com.youzan.wantui.dialog.interfaces

import android.view.View
import com.youzan.wantui.dialog.utils.YzBaseDialog

/**
 * Click callback of one button of an input dialog, with the typed text; returning false dismisses the dialog.
 */
interface OnYzInputDialogButtonClickListener {
    fun onClick(baseDialog: YzBaseDialog?, v: View?, inputStr: String?): Boolean
}
