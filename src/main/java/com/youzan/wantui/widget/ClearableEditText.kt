/*
 * Adds a tap-to-clear icon at the end of an editable text field and can filter emoji input.
 * Construction reads two boolean attributes, picks and sizes the icon, and installs the focus
 * listener. Attaching to a window starts the text and emoji watchers, and detaching stops them.
 * Text changes and focus changes both lead to updateClearBtnState, which decides whether
 * showClearIcon puts the icon into the end compound drawable slot. onTouchEvent treats a release
 * over that slot as a clear request and then notifies the optional OnClearTextListener.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.res.ResourcesCompat
import com.youzan.wantui.R

/**
 * @desc 可清除输入的输入框。支持快速清除，排除Emoji布局。
 */
class ClearableEditText : AppCompatEditText {

    /**
     * 是否排除emoji表情
     */
    private val excludeEmoji: Boolean

    /**
     * 是否一直显示图标
     */
    private val alwaysShowIcon: Boolean
    /**
     * Kept even while hidden, so showClearIcon can put it back into the end slot.
     */
    private var clearIcon: Drawable? = null
    private var clearTextListener: OnClearTextListener? = null


    /**
     * 输入框内容change回调
     */
    private val textWatcher: BaseWatcher = object: BaseWatcher(){
        // Runs on every edit while attached, including the clear done in onTouchEvent, to show or
        // hide the icon.
        override fun afterTextChanged(s: Editable) {
            updateClearBtnState();
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Assigned as the view's OnFocusChangeListener; setting another listener replaces it, and the
     * icon then no longer follows focus.
     */
    private val focusChangeListener: OnFocusChangeListener = object : OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            // Hiding first and then recomputing changes the result only when alwaysShowIcon is
            // set, which puts the icon back.
            if (!hasFocus) {
                showClearIcon(false);
            }
            updateClearBtnState();
        }
    }

    private val emojiWatcher: ExcludeEmojiWatcher

    constructor(context: Context, attrs: AttributeSet)  : super(context, attrs){
        emojiWatcher = ExcludeEmojiWatcher(context, "")
        val array = context.obtainStyledAttributes(attrs, R.styleable.yzwidget_ClearableEditText)
        // Emoji exclusion defaults to on, and always showing the icon defaults to off.
        excludeEmoji = array.getBoolean(R.styleable.yzwidget_ClearableEditText_yzwidget_exclude_emoji,true)
        alwaysShowIcon = array.getBoolean(R.styleable.yzwidget_ClearableEditText_yzwidget_always_show_icon,false)
        array.recycle()
        setupClearIcon()
    }

    private fun setupClearIcon() {
        val paddingWidth = context.resources.getDimension(R.dimen.dp_10).toInt()
        // If any side is zero, left and right become dp_10 and top and bottom become 0, including
        // sides that were set.
        if (paddingLeft == 0 || paddingRight == 0 || paddingBottom == 0 || paddingTop == 0) {
            setPadding(paddingWidth, 0, paddingWidth, 0)
        }

        if (compoundDrawablePadding == 0) {
            compoundDrawablePadding = paddingWidth
        }

        // Index 2 is the right (end) drawable, so one given in XML is reused instead of the
        // default icon.
        clearIcon = if (compoundDrawables[2] != null) {
            compoundDrawables[2]
        } else {
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.yzwidget_common_icon_close,
                null
            )
        }
        if (gravity == Gravity.NO_GRAVITY) {
            gravity = Gravity.CENTER_VERTICAL
        }

        // Scales the icon to four fifths using integer division, so a 40 by 40 px icon becomes 32
        // by 32.
        clearIcon!!.setBounds(
            0, 0, 4 * clearIcon!!.intrinsicWidth / 5,
            4 * clearIcon!!.intrinsicHeight / 5
        )

        onFocusChangeListener = focusChangeListener
        updateClearBtnState()
    }

    override fun onAttachedToWindow() {// View被绑定
        super.onAttachedToWindow()
        textWatcher.watch(this)
        if(excludeEmoji){
            emojiWatcher.watch(this)
        }
    }

    override fun onDetachedFromWindow() {// View被移除
        super.onDetachedFromWindow()
        textWatcher.unWatch()
        emojiWatcher.unWatch()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                if (compoundDrawables[2] != null) {
                    // totalPaddingRight is paddingRight plus icon width plus
                    // compoundDrawablePadding, so this gives the icon's left edge. For example,
                    // width 300, paddingRight 20, icon 32 and drawable padding 20 give a span of
                    // 248 to 280. Only x is checked, and both edges are excluded.
                    val startDeleteX = width - (totalPaddingRight - compoundDrawablePadding)
                    val endClickX = width - paddingRight
                    if (event.x > startDeleteX && event.x < endClickX) {
                        // Clearing also triggers the text watcher, which updates the icon; the
                        // event is still passed on to super afterwards.
                        text = null
                        if (clearTextListener != null) {
                            clearTextListener!!.onCleared()
                        }
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * 设置清理数据的监听
     *
     * @param listener
     */
    fun setClearTextListener(listener: OnClearTextListener) {
        this.clearTextListener = listener
    }

    fun showClearIcon(visible: Boolean) {
        // Passing null removes the end drawable, which also disables the hit test in onTouchEvent;
        // the other three slots are kept.
        val delete = if (visible) clearIcon else null
        setCompoundDrawables(
            compoundDrawables[0], compoundDrawables[1], delete, compoundDrawables[3]
        )
    }

    /**
     * @desc 更新清理按钮状态
     */
    fun updateClearBtnState() {
        val height = height
        // Before layout, height is 0 and this step is skipped; an icon as tall as the view or
        // taller is resized to a square of the view's height.
        if (height != 0 && clearIcon?.intrinsicHeight!! >= height) {
            clearIcon?.setBounds(0, 0, height, height)
        }

        // && binds before ||, so alwaysShowIcon alone shows the icon; otherwise both focus and
        // non-empty text are needed.
        val isVisible = alwaysShowIcon || hasFocus() && !TextUtils.isEmpty(text.toString())
        showClearIcon(isVisible)
    }

    /**
     * 清除数据监听
     */
    interface OnClearTextListener {
        /**
         * 清除数据的回调函数
         */
        fun onCleared()
    }
}
