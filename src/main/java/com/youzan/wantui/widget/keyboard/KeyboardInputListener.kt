package com.youzan.wantui.widget.keyboard

/**
 * Keyboard Input 控件的相关岸家
 */
interface KeyboardInputListener {

    /**
     * 点击"确定"的响应
     *
     * @param value 当前的键盘输入值
     */
    fun onSubmit(value: String)

    /**
     * 当前的输入值发生变化
     *
     * @param before 修改之前的值
     * @param after 修改之后的值
     *
     * @return 是否接受输入
     */
    fun onValueChange(before: String, after: String): Boolean

    /**
     * 清空按钮点击后的处理
     *
     * @return 是否接受处理
     */
    fun onClearClicked(view: KeyboardView): Boolean {
        // By default the clear click is declined.
        return false
    }

    /**
     * 点击"关闭"按钮的响应
     */
    fun onCloseClicked() {}

    /**
     * 点击"扫码"按钮的响应
     */
    fun onScanClicked() {}
}
