/*
 * TextWatcher base that attaches to one EditText at a time: watch first detaches from any previous
 * target, and unWatch detaches and clears target for subclasses.
 */
package com.youzan.wantui.widget

import android.text.TextWatcher
import android.widget.EditText

abstract class BaseWatcher : TextWatcher {


    protected var target: EditText? = null

    fun unWatch() {
        target?.removeTextChangedListener(this)
        target = null
    }

    fun watch(editText: EditText) {
        if (target != null) {
            target?.removeTextChangedListener(this)
        }
        target = editText
        target?.addTextChangedListener(this)
    }
}
