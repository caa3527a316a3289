package com.youzan.wantui.widget.keyboard

object KeyboardHelper {
    /**
     * Zero to six digits. The factories below only apply it when it is passed in as regex.
     */
    const val regex = "[0-9]{0,6}"

    /**
     * 键盘通用监听
     *
     * @param listener 键盘结果监听
     * @param regex 正则表达式
     */
    fun getKeyboardValueDispose(
        listener: KeyboardListener,
        regex: String? = null
    ) = KeyboardValueDispose(listener, regex)

    /**
     * 键盘通用监听
     *
     * @param listener 键盘结果监听
     * @param keyboardCustomVerifyListener 自定义校验输入值结果
     */
    fun getKeyboardValueDispose(
        listener: KeyboardListener,
        keyboardCustomVerifyListener: KeyboardCustomVerifyListener
    ) = KeyboardValueDispose(
        listener,
        keyboardCustomVerifyListener = keyboardCustomVerifyListener
    )
}
