/*
 * TextWatcher with empty defaults for two callbacks, so implementers need only afterTextChanged.
 */
package com.youzan.wantui.widget.input

import android.text.TextWatcher

interface OnEditListener : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
