package com.youzan.wantui.widget.input

/**
 * Callers hide the error line when this returns null or an empty string.
 */
fun interface ErrorFormatChecker {
    /**
     * @param text 输入的字符串
     * @return null 无错误 格式正确
     * 非 null 错误提示，输入非法
     */
    fun check(text: String): String?
}
