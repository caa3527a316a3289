package com.youzan.wantui.widget.picker

import androidx.fragment.app.DialogFragment

/**
 * Description: 选择弹窗操作回调
 */
interface PickerOperationListener {
    /**
     * @param dialog 可直接调用 dialog.dismiss()
     */
    fun onClickCancel(dialog: DialogFragment)

    /**
     * @param dialog 可直接调用 dialog.dismiss()
     * @param checkedDatas 选中项列表
     */
    fun onClickOk(dialog: DialogFragment, checkedDatas: MutableList<BasePickData>)
}
