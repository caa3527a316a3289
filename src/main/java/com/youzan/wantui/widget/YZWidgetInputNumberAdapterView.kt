/*
 * Wires the base class's editable number field (amountView) and its display view (decoratorView)
 * to typed input, focus and the soft keyboard. initListeners creates the text watcher and focus
 * listener before attaching them, so it must run before setText, which detaches and re-attaches
 * the same watcher. Typed text goes through applyValue to onValueUpdate. Gaining focus registers a
 * keyboard listener whose hide event clears focus. Losing focus corrects a value below the
 * minimum, notifies onValueDidChangeListener and drops the keyboard listener.
 */
package com.youzan.wantui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.youzan.wantui.util.KeyboardUtil
import com.youzan.wantui.util.SoftKeyBoardListener
import com.youzan.wantui.util.inputfilter.BigDecimalFilter
import com.youzan.wantui.widget.inputview.YZWidgetInputNumberBaseView

abstract class YZWidgetInputNumberAdapterView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : YZWidgetInputNumberBaseView(context, attrs, defStyleAttr) {

    /**
     * Created in initListeners; reading it before then throws because it is lateinit.
     */
    private lateinit var textWatcher: TextWatcher
    private lateinit var focusChangeListener: View.OnFocusChangeListener

    /**
     * Held only while the field has focus, so it can be released when focus is lost.
     */
    private var softKeyBoardListener: SoftKeyBoardListener? = null

    private fun applyValue(fixValue: String) {
        // A NOT_SET_VALUE result from the filter falls back to currentValue, so the existing value
        // is kept when the input yields nothing to set.
        onValueUpdate(if (fixValue != BigDecimalFilter.NOT_SET_VALUE) fixValue else currentValue)
    }

    private fun initFocusListener() {
        focusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    initSoftKeyBoardListener()
                    showCursorIfNeeded()
                } else {
                    // On leaving the field, the display view is first brought in line with
                    // currentValue.
                    decoratorView?.text = currentValue
                    val floatValue = getFilterValue(true)
                    // Only a value below the minimum is replaced with the filtered value, and this
                    // happens before the listener below is told of the result.
                    if (isCurrentValueBelowMinValue()) {
                        applyValue(floatValue)
                    }
                    onValueDidChangeListener?.onValueDidChange(fixCurrentValue)
                    // Released on every focus loss, so a keyboard listener from one edit session
                    // does not outlive it.
                    releaseSoftKeyBoardListener()
                }
            }
        }
    }

    private fun initEditorActionListener() {
        amountView?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtil.hide(amountView)
                    return true
                }
                return false
            }

        })
    }

    private fun initSoftKeyBoardListener() {
        softKeyBoardListener = SoftKeyBoardListener.setListener(decoratorView, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow() {
            }

            override fun keyBoardHide() {
                // Closing the keyboard clears focus, which runs the focus-loss path above; the
                // check skips this when the field has already lost focus.
                if (amountView?.hasFocus() == true) {
                    amountView?.clearFocus()
                }
            }

        })
    }

    private fun releaseSoftKeyBoardListener() {
        softKeyBoardListener?.onDestroy()
        softKeyBoardListener = null
    }

    private fun initTextWatcher() {
        textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.run {
                    // Text no longer than currentValue, such as a deletion or a same-length edit,
                    // is applied as typed; longer text passes through inputFilter first. For
                    // example, with currentValue "12", typing to "123" is filtered, while deleting
                    // to "1" is applied directly.
                    if (length <= currentValue.length) {
                        applyValue(this.toString())
                    } else {
                        applyValue(inputFilter.filter(this.toString()))
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initListeners() {
        super.initListeners()
        // Both listener objects must exist before they are attached below.
        initTextWatcher()
        initFocusListener()
        initEditorActionListener()
        amountView?.addTextChangedListener(textWatcher)
        amountView?.onFocusChangeListener = focusChangeListener
        // Consumes every touch on the display view. On ACTION_DOWN it passes currentValueBd to the
        // click listener when mShowKeyboard is false; otherwise it opens the keyboard for
        // amountView.
        decoratorView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (!mShowKeyboard) {
                        mInputClickListener?.onClick(currentValueBd)
                    } else {
                        KeyboardUtil.show(amountView)
                        showCursorIfNeeded()
                    }
                }
                return true
            }
        })
    }

    override fun initView(attrs: AttributeSet?) {
        super.initView(attrs)
        // The cursor starts hidden; showCursorIfNeeded is called on focus and on taps that open
        // the keyboard.
        amountView?.isCursorVisible = false
        KeyboardUtil.hideSoftInputOnFocus(amountView)
        // Done hides the keyboard and consumes the action; other actions return false and get
        // default handling.
        amountView?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtil.hide(amountView)
                    return true
                }
                return false
            }

        })
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Disabling the field also closes the keyboard in case it was open.
        if (!enabled) {
            amountView?.run {
                KeyboardUtil.hide(this)
            }
        }
    }

    /**
     * Writes a value set from code to both views without running the watcher, so it does not loop
     * back into applyValue. textWatcher must already exist, so initListeners must have run first.
     */
    override fun setText(result: String) {
        // 先清除监听器，否则setText将触发监听器
        amountView?.removeTextChangedListener(textWatcher)
        amountView?.setText(result)
        // NOTE: 需要每次改变 text 后重新设置 selection
        amountView?.setSelection(result.length)
        amountView?.addTextChangedListener(textWatcher)
        decoratorView?.setText(result)
        // 设置后需要重新保持焦点
        if (amountView?.hasFocus() == true) {
            showCursorIfNeeded()
        }
    }
}
