/*
 * Reacts to picker item taps by confirming at once in single mode without a confirm button, or
 * else by refreshing the button state.
 */
package com.youzan.wantui.widget.picker

import android.view.View
import com.youzan.wantui.widget.LoadingButton

/**
 * Description: 列表项点击监听，单选且不显示确认按钮时直接确认，否则更新确认按钮可用性
 */
internal class ConfirmClickListener(
    private val pickerView: PickerView,
    private val modal: PickerBottomModal,
    private val btnConfirm: LoadingButton
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (modal.mode == PickerMode.SINGLE && !modal.showConfirmButton){
            modal.confirmSelection()
        } else {
            // With an empty selection the button is disabled, so nothing can be confirmed from it.
            btnConfirm.isEnabled = pickerView.selectedData.isNotEmpty()
        }
    }
}
