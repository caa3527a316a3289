package com.youzan.wantui.widget.keyboard

/**
 * Receives single key presses; KeyboardValueDispose implements it to build up the typed value.
 */
interface InputListener {

    /**
     * 特殊按钮点击事件
     *
     * @param invisibleKeyCode KeyEvent.KEY_CODE 无特殊控件默认传空即可
     */
    fun onControlClick(invisibleKeyCode: Int? = null)

    /**
     * 普通按钮点击事件
     *
     * @param clickValue
     */
    fun onValueClick(clickValue: String)
}
