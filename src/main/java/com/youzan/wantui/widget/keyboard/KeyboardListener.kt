package com.youzan.wantui.widget.keyboard

/**
 * Each call gets the whole accumulated value, not only the key just pressed.
 */
interface KeyboardListener {

    /**
     * 键盘单次输入结果
     * @param value 一次输入结果
     */
    fun onValueChange(value: String)

    /**
     * 点击确定按钮
     * @param value 整体键盘输入结果
     */
    fun onSubmit(value: String) {}
}
