/*
 * Extends StepperView so the quantity is typed in amountView while decoratorView shows it. A text
 * watcher filters each edit and passes it to onValueUpdate, and setText writes the text back with
 * the watcher detached. Focus drives the keyboard side. Gaining focus registers a soft-keyboard
 * listener whose hide callback clears focus. Losing focus resyncs the display, re-filters a value
 * below the minimum, notifies onValueDidChangeListener and drops that listener. initListeners must
 * build the listeners before attaching them.
 */
package com.youzan.wantui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo

import com.youzan.wantui.util.KeyboardUtil
import com.youzan.wantui.util.SoftKeyBoardListener
import com.youzan.wantui.util.inputfilter.BigDecimalFilter
import com.youzan.wantui.widget.stepper.StepperView

/**
 * 数量由 amountView 输入，并同步展示在 decoratorView 上；软键盘收起时清除 amountView 的焦点
 */
abstract class StepperAdapterView : StepperView {

    /**
     * Non-null only between focus gain and focus loss of amountView.
     */
    private var softKeyBoardListener: SoftKeyBoardListener? = null
    private lateinit var textWatcher: TextWatcher
    private lateinit var focusChangeListener: OnFocusChangeListener

    /**
     * The filter's NOT_SET_VALUE marker is replaced with currentValue, so such an edit submits the
     * current value again rather than the marker.
     */
    private fun updateValue(changeCount: String) {
        onValueUpdate(
            if (changeCount == BigDecimalFilter.NOT_SET_VALUE) currentValue
            else changeCount
        )
    }

    private fun initFocusChangeListener() {
        focusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    initSoftKeyBoardListener()
                    showCursorIfNeeded()
                } else {
                    // Display is resynced from currentValue before the minimum check.
                    decoratorView?.text = currentValue
                    val filterValue = getFilterValue(true)
                    if (isCurrentValueBelowMinValue()) {
                        updateValue(filterValue)
                    }
                    // Reported on every focus loss, whether or not the value changed.
                    onValueDidChangeListener?.onValueDidChange(fixCurrentValue)
                    destroySoftKeyBoardListener()
                }
            }
        }
    }

    private fun initEditorActionListener() {
        amountView?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done only hides the keyboard and is consumed; any other action is left to the
                // default handling.
                KeyboardUtil.hide(amountView)
                true
            } else {
                false
            }
        }
    }

    /**
     * The keyboard listener is bound to decoratorView; on hide it clears amountView focus, which
     * runs the focus-loss branch above.
     */
    private fun initSoftKeyBoardListener() {
        softKeyBoardListener = SoftKeyBoardListener.setListener(
            decoratorView,
            object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                override fun keyBoardShow() {
                }

                override fun keyBoardHide() {
                    amountView?.run {
                        if (hasFocus()) {
                            clearFocus()
                        }
                    }
                }
            })
    }

    private fun initTextWatcher() {
        textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.apply {
                    when {
                        // Text no longer than currentValue, such as a deletion, is passed on
                        // unfiltered; only longer text goes through inputFilter. With currentValue
                        // "12", text "1" is passed as is and "123" is filtered.
                        this.length <= currentValue.length -> {
                            updateValue(this.toString())
                        }

                        else -> {
                            // insert
                            updateValue(inputFilter.filter(this.toString()))
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }
    }

    /**
     * The field is nulled so the next focus gain registers a fresh listener.
     */
    private fun destroySoftKeyBoardListener() {
        softKeyBoardListener?.onDestroy()
        softKeyBoardListener = null
    }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    @SuppressLint("ClickableViewAccessibility")
    override fun initListeners(context: Context?) {
        // The watcher and focus listener are created before they are attached, since reading an
        // uninitialized lateinit field throws.
        super.initListeners(context)
        initTextWatcher()
        initFocusChangeListener()
        initEditorActionListener()
        amountView?.addTextChangedListener(textWatcher)
        amountView?.onFocusChangeListener = focusChangeListener
        decoratorView?.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // Each touch is consumed. On press, with keyboard editing off, currentValueBd goes
                // to mInputClickListener; otherwise the keyboard is shown for amountView.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (!mShowKeyboard) {
                        // 非编辑模式下 需要手动触发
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

    override fun initView() {
        super.initView()
        // The cursor starts hidden; showCursorIfNeeded is called on focus, on touch and after
        // setText.
        amountView?.isCursorVisible = false
        KeyboardUtil.hideSoftInputOnFocus(amountView)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Disabling also hides any open keyboard for amountView.
        if (!enabled) {
            amountView?.let { KeyboardUtil.hide(it) }
        }
    }

    override fun setText(result: String) {
        // The watcher is detached while writing, so setting text from code does not loop back
        // through updateValue; the caret is then moved to the end.
        amountView?.removeTextChangedListener(textWatcher)
        amountView?.setText(result)
        amountView?.setSelection(result.length)
        amountView?.addTextChangedListener(textWatcher)
        decoratorView?.text = result
        amountView?.run {
            if (hasFocus()) {
                showCursorIfNeeded()
            }
        }
    }
}
