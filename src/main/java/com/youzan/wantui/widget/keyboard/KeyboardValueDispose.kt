/*
 * Collects key presses into a buffer and reports the whole trimmed text to a KeyboardListener
 * after each accepted key or delete, rather than each key on its own. Each appended value is first
 * checked by a custom verifier if one is present, otherwise by a regex. The ENTER key code submits
 * the current text. Because it implements InputListener, it can receive clicks from key views such
 * as KeyboardVerificationCodeView.
 */
package com.youzan.wantui.widget.keyboard

import android.view.KeyEvent

import java.util.regex.Pattern

/**
 * 一个键盘输入的监听结果处理工具类
 * @param listener 键盘处理事件监听器 对键盘的输入数据进行组合 监听一次性结果数据
 * @param regex 输入限制的正则表达式
 * @param keyboardCustomVerifyListener 自定义校验输入的值
 */
class KeyboardValueDispose @JvmOverloads constructor (
    private var listener: KeyboardListener? = null,
    private val regex: String? = null,
    private val keyboardCustomVerifyListener: KeyboardCustomVerifyListener? = null
) : InputListener {
    
    private val dataBuffer = StringBuffer()

    /**
     * 将键盘的所有输入进行拼接后再通知给外部，并非通知每一次的单独输入
     */
    private fun notifyListener() {
        listener?.onValueChange(getData())
    }

    /**
     * The candidate text is the trimmed buffer plus the trimmed click. Pattern.matches must match
     * the whole string, so with "[0-9]{0,6}" a buffer of "123456" plus "7" gives seven digits and
     * is rejected. A regex with bad syntax rejects every key.
     */
    private fun isValidInput(valueClick: String): Boolean {
        val input = "${getData()}${valueClick.trim()}"
        // 优先使用自定义校验
        if (null != keyboardCustomVerifyListener) return keyboardCustomVerifyListener.onVerify(getData(), input)

        if (regex.isNullOrEmpty()) return true
        return try {
            Pattern.matches(regex, input)
        } catch (e: Exception) {
            false
        }
    }

    fun clearData() {
        dataBuffer.delete(0, dataBuffer.length)
    }

    /**
     * 键盘全部输入的结果
     */
    fun getData(): String = dataBuffer.toString().trim()
    

    /**
     * Any other key code, including null, is ignored, and a delete on an empty buffer sends no
     * notification.
     */
    override fun onControlClick(invisibleKeyCode: Int?) {
        when(invisibleKeyCode){
            //点击删除
            KeyEvent.KEYCODE_DEL -> {
                if (dataBuffer.isNotEmpty()) {
                    dataBuffer.deleteCharAt(dataBuffer.length - 1)
                    notifyListener()
                }
            }
            //点击完成
            KeyEvent.KEYCODE_ENTER ->{
                listener?.onSubmit(getData())
            }

        }
    }

    override fun onValueClick(clickValue: String) {
        if (isValidInput(clickValue)){
            dataBuffer.append(clickValue)
            notifyListener()
        }
    }

    /**
     * Appends without validation or notification; call clearData first to replace the content.
     */
    fun setData(data: String) {
        dataBuffer.append(data)
    }

}
