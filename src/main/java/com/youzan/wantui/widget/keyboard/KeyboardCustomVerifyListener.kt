package com.youzan.wantui.widget.keyboard

/**
 * When set on KeyboardValueDispose, this check replaces the regex check entirely.
 */
interface KeyboardCustomVerifyListener {

    /**
     * 自定义校验输入的值
     *
     * @param before 输入前的值
     * @param after 输入后的值
     *
     * @return 校验结果：true-接受输入 false-拒绝输入
     */
    fun onVerify(before: String, after: String): Boolean
}
