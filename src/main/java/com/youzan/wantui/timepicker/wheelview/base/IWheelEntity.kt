package com.youzan.wantui.timepicker.wheelview.base

/**
 * 你需要滚动选择框的 数据类 需要实现 IWheelEntity 接口
 */
interface IWheelEntity {
    /**
     * Text shown for this item in the wheel.
     */
    fun getWheelText(): String
}
