/*
 * Callback contract: one method receives a SelectDateTimeResult, the other takes no arguments.
 */
package com.youzan.wantui.timepicker.wheelview.widget.entity

interface OnQuickPickerSelectedListener {

    fun OnQuickPickerSelected(selectDateTimeResult: SelectDateTimeResult)


    fun onCancel()
}
