/*
 * An EditText that gives an optional listener the first look at each key event before the input
 * method handles it, and that can be set to ignore touches. The listener and the editable flag are
 * both public properties that callers set after construction.
 */
package com.youzan.wantui.widget.input

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

/**
 * 拦截 EditText 按键事件的控件
 */
class KeyEventInterceptorEditText : AppCompatEditText {

    var editable: Boolean = true

    var dispatchKeyEventListener: DispatchKeyEventListener? = null
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
            context, attrs, defStyleAttr
    )

    /**
     * When the listener returns true, the event counts as consumed and the default pre-IME
     * dispatch is skipped. With no listener, or a false result, handling falls through to super.
     */
    override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
        dispatchKeyEventListener?.let{
            if (it.onDispatchKeyEventPreIme(event,this)){
                return true
            }
        }
        return super.dispatchKeyEventPreIme(event)
    }

    /**
     * With editable false, every touch is reported as unhandled, so taps cannot focus the field or
     * move the cursor. Key input is not blocked by this flag.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return if (editable) super.dispatchTouchEvent(event) else false
    }

    interface DispatchKeyEventListener {
        fun onDispatchKeyEventPreIme(event: KeyEvent, textView: TextView): Boolean
    }
}
