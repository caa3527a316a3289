/*
 * Text watcher that rejects input whose newly typed tail holds characters outside a set of allowed
 * ranges, such as UTF-16 surrogate halves, which emoji are made of. beforeTextChanged records the
 * cursor and the text. onTextChanged checks the text from that cursor to the end; on a hit it
 * shows errorMsg as a toast and restores the recorded text. The mResetText flag marks the
 * watcher's own setText, so the nested callbacks neither overwrite the snapshot nor check again.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import com.youzan.wantui.util.showToastMsg

internal class ExcludeEmojiWatcher(
    /**
     * context 上下文
     */
    private val mContext: Context?,
    /**
     * 提示文案
     */
    private val errorMsg: String
) : BaseWatcher() {
    private var mResetText: Boolean = false
    private var mCursorPos: Int = 0
    private var mLastText: String? = null

    override fun afterTextChanged(editable: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        if (!mResetText) {
            // target comes from BaseWatcher and must be set before the first edit.
            mCursorPos = target!!.selectionEnd
            mLastText = s.toString()
        }

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (!mResetText) {
            // Tails shorter than 2 chars are never checked, and a surrogate pair is 2. Example:
            // with the cursor at 3, typing an emoji makes the length 5, and the 2-surrogate tail
            // is rejected.
            if (s.length - mCursorPos >= 2) {
                val subSequence = s.subSequence(mCursorPos, s.length)
                if (containsEmoji(subSequence.toString())) {
                    // Set before setText so that the callbacks it triggers skip the snapshot and
                    // the check; the nested onTextChanged clears it again.
                    mResetText = true
                    if (!TextUtils.isEmpty(errorMsg)) {
                        if(mContext!= null) {
                            mContext.showToastMsg(errorMsg)
                        }
                    }
                    target!!.setText(mLastText)
                    val text = target!!.text
                    if (text is Spannable) {
                        Selection.setSelection(text, text.length)
                    }
                }
            }
        } else {
            mResetText = false
        }


    }

    companion object {
        fun containsEmoji(source: String): Boolean {
            val len = source.length
            for (i in 0 until len) {
                val codePoint = source[i]
                // Returns true as soon as any char falls outside the ranges listed in
                // isEmojiCharacter.
                if (!isEmojiCharacter(codePoint)) {
                    return true
                }
            }
            return false
        }

        fun isEmojiCharacter(codePoint: Char): Boolean {
            return codePoint.toInt() == 0x0 || codePoint.toInt() == 0x9 || codePoint.toInt() == 0xA ||
                    codePoint.toInt() == 0xD || codePoint in ' '..'\uD7FF' ||
                    codePoint in '\uE000'..'\uFFFD' ||
                    codePoint.toInt() >= 0x10000 && codePoint.toInt() <= 0x10FFFF
        }
    }
}
