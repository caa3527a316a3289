/*
 * Combines a title label, an inner ZanEditText and an error label into one form row, inflated from
 * a layout and set up from XML attributes. Each accessor looks up its child with findViewById on
 * every call, so no child references are stored. Text changes in the inner editor pass through a
 * single TextWatcher. That watcher re-runs the optional error checker and then forwards the
 * callback to the one registered OnEditListener. The enabled state and the text color are kept
 * consistent across the title and the editor, with a grey used for the disabled look.
 */
package com.youzan.wantui.widget.input

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.youzan.wantui.R

/**
 * 带标题的EditText，在ZanEditText基础上新增标题部分
 * 基本功能参照ZanEditText
 */
open class TitleEditText : ConstraintLayout {

    /**
     * Produces the error message for the current text; while it is null no validation runs and the
     * error label stays hidden.
     */
    private var errorFormatChecker: ErrorFormatChecker? = null

    /**
     * Only the title and the inner editor field are toggled; the title switches between the n8 and
     * n5 colors, while the editor's disabled color comes from the ColorStateList built in
     * setTextColor.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        findViewById<AppCompatTextView>(R.id.title_text).let {
            it.isEnabled = enabled
            it.setTextColor(
                ContextCompat.getColor(
                context,
                if (enabled) R.color.yzwidget_base_n8
                else R.color.yzwidget_base_n5
            ))
        }
        findViewById<ZanEditText>(R.id.content_edit_text).editText.isEnabled = enabled
    }

    @Deprecated("无效字段")
    var maxInputLines: Int = 0

    /**
     * Delegates to the inner ZanEditText, where false makes that layout intercept all touches; the
     * getter answers true when the child cannot be found.
     */
    var editTextFocusable: Boolean
        get() = findViewById<ZanEditText>(R.id.content_edit_text)?.editTextFocusable ?: true
        set(value) {
            findViewById<ZanEditText>(R.id.content_edit_text)?.editTextFocusable = value
        }

    /**
     * Holds at most one listener; a later setOnEditListener call replaces the earlier one.
     */
    private var onEditListener: OnEditListener? = null

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The non-null assertion throws if a null context is passed. initView must run before
     * applyAttributes, since every attribute setter looks up children that only exist after
     * inflation.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    ) {
        initView()
        applyAttributes(attrs)
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.yzwidget_title_edit_text, this)
        // Watching the inner editor means text typed by the user and text set through setText both
        // trigger validation.
        this.findViewById<ZanEditText>(R.id.content_edit_text).editText.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Validation runs before the listener is told, so the listener already sees
                    // the updated error label.
                    updateErrorText(s?.toString() ?: "")
                    onEditListener?.afterTextChanged(s)
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    onEditListener?.beforeTextChanged(s, start, count, after)
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    onEditListener?.onTextChanged(s, start, before, count)
                }

            }
        )
        this.setDefaultPadding()
    }

    /**
     * Fills in only the sides still at zero after the View constructor has read padding from XML
     * or style. For example, with paddingLeft 8px and the rest unset, the result is 8px left,
     * dp_12 top and bottom, and dp_16 right. A side explicitly set to 0 cannot be told apart from
     * an unset one, so it is replaced too.
     */
    private fun setDefaultPadding() {
        val horizontalPadding = context.resources.getDimensionPixelSize(R.dimen.dp_16)
        val verticalPadding = context.resources.getDimensionPixelSize(R.dimen.dp_12)
        val left = if (paddingLeft == 0) horizontalPadding else paddingLeft
        val top = if (paddingTop == 0) verticalPadding else paddingTop
        val right = if (paddingRight == 0) horizontalPadding else paddingRight
        val bottom = if (paddingBottom == 0) verticalPadding else paddingBottom
        this.setPadding(left, top, right, bottom)
    }

    /**
     * Order matters: setText fires the watcher, which, with no checker set yet, just hides the
     * error label. Enabled is applied before the text color, and the input type defaults to
     * multi-line text.
     */
    private fun applyAttributes(set: AttributeSet?) {
        this.context.obtainStyledAttributes(set, R.styleable.yzwidget_TitleEditText)?.also { array ->
            setTitle(array.getString(R.styleable.yzwidget_TitleEditText_yzwidget_title))
            setHint(array.getString(R.styleable.yzwidget_TitleEditText_android_hint))
            setText(array.getString(R.styleable.yzwidget_TitleEditText_android_text))
            isEnabled =
                array.getBoolean(R.styleable.yzwidget_TitleEditText_android_enabled, true)
            setMTextColor(
                array.getColor(
                    R.styleable.yzwidget_TitleEditText_android_textColor,
                    ContextCompat.getColor(context, R.color.yzwidget_base_n8)
                )
            )
            setInputType(
                array.getInt(
                    R.styleable.yzwidget_TitleEditText_android_inputType,
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                )
            )
            // A background from XML or style wins; white is applied only when none was given.
            if (background == null) {
                this.setBackgroundColor(ContextCompat.getColor(context, R.color.yzwidget_base_w))
            }
            array.recycle()
        }
    }

    /**
     * 设置标题文字
     */
    fun setTitle(@StringRes stringResId: Int) {
        // The same string is used as text and as hint, so the hint shows whenever the title text
        // is later cleared.
        this.findViewById<AppCompatTextView>(R.id.title_text).let {
            it.setText(stringResId)
            it.setHint(stringResId)
        }
    }

    fun setTitle(title: String?) {
        this.findViewById<AppCompatTextView>(R.id.title_text).let {
            it.text = title
            it.hint = title
        }
    }

    /**
     * Returns the title view itself so callers can style it directly.
     */
    fun getTitle(): TextView {
        return this.findViewById<AppCompatTextView>(R.id.title_text)
    }

    fun setOnEditListener(onEditListener: OnEditListener) {
        this.onEditListener = onEditListener;
    }

    /**
     * 获取编辑框
     */
    fun getEditText(): AppCompatEditText {
        return this.findViewById<ZanEditText>(R.id.content_edit_text).editText
    }

    fun getText(): String {
        return this.findViewById<ZanEditText>(R.id.content_edit_text).editText.text.toString()
    }

    /**
     * 设置编辑框内文本
     */
    fun setText(text: String?) {
        this.findViewById<ZanEditText>(R.id.content_edit_text).editText.setText(text)
    }

    /**
     * 设置编辑框内文本
     */
    fun setText(@StringRes textRes: Int) {
        this.findViewById<ZanEditText>(R.id.content_edit_text).editText.setText(textRes)
    }

    /**
     * 设置编辑框内提示文本
     */
    fun setHint(@StringRes textRes: Int) {
        this.findViewById<ZanEditText>(R.id.content_edit_text).editText.setHint(textRes)
    }

    /**
     * 设置编辑框内提示文本
     */
    fun setHint(text: String?) {
        this.findViewById<ZanEditText>(R.id.content_edit_text).editText.hint = text
    }

    /**
     * 显示右边的箭头
     */
    fun showRightArrow() {
        findViewById<ZanEditText>(R.id.content_edit_text).showRightArrow()
    }

    /**
     * 设置右边的监听器
     */
    fun setRightViewClickListener(listener: OnClickListener?) {
        // The listener is attached to the right-hand container inside ZanEditText, so it stays in
        // place when the right view is swapped.
        findViewById<ZanEditText>(R.id.content_edit_text).setRightViewClickListener(listener)
    }

    /**
     * 设置右侧View的点击事件
     */
    fun setRightViewClickListener(listener: (v: OnClickListener?, clickedView: View?) -> Unit) {
        findViewById<ZanEditText>(R.id.content_edit_text).setRightViewClickListener(listener)
    }

    /**
     * 设置输入类型
     */
    fun setInputType(inputType: Int) {
        // The value is set on the editor only. The inner ZanEditText restores its inflated input
        // type whenever its right view is removed, for example by hideRightArrow or
        // showRightArrow.
        findViewById<ZanEditText>(R.id.content_edit_text).editText.inputType = inputType
    }

    /**
     * Both overloads go through setMErrorFormatChecker, so the current text is validated at once
     * rather than at the next edit; passing null clears the checker and hides any error shown.
     */
    fun setErrorFormatChecker(checker: ErrorFormatChecker?) {
        setMErrorFormatChecker(checker)
    }

    fun setErrorFormatChecker(checker: (text: String) -> String?) {
        // The lambda is wrapped in an ErrorFormatChecker object; returning null or an empty string
        // means the text is valid.
        setMErrorFormatChecker(object : ErrorFormatChecker {
            override fun check(text: String): String? {
                return checker.invoke(text)
            }
        })
    }

    private fun setMErrorFormatChecker(value: ErrorFormatChecker?) {
        errorFormatChecker = value
        updateErrorText(
            findViewById<ZanEditText>(R.id.content_edit_text).editText.text.toString()
        )
    }

    private fun updateErrorText(text: String) {
        val errorMsg = errorFormatChecker?.check(text)
        // An empty message counts as valid like null; GONE, unlike INVISIBLE, also removes the
        // label's space from the layout.
        if (errorMsg.isNullOrEmpty()) {
            this.findViewById<AppCompatTextView>(R.id.error_text).visibility = View.GONE
        } else {
            this.findViewById<AppCompatTextView>(R.id.error_text).text = errorMsg
            this.findViewById<AppCompatTextView>(R.id.error_text).visibility = View.VISIBLE
        }
    }

    private fun setMTextColor(value: Int) {
        setTextColor(value)
    }

    fun setTextColor(@ColorInt color: Int) {
        // The first matching state wins: an enabled editor gets the given color and a disabled one
        // the n5 grey, so the color follows setEnabled without further calls.
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
            ), intArrayOf(color, ContextCompat.getColor(context, R.color.yzwidget_base_n5))
        )
        this.findViewById<ZanEditText>(R.id.content_edit_text).editText.setTextColor(colorStateList)
    }

    private fun setRightPadding(rightPadding: Int) {
        this.setPadding(paddingLeft, paddingTop, rightPadding, paddingBottom)
    }

    fun hideRightArrow() {
        // Removes whatever right view is shown, not only the arrow, and resets the editor's input
        // type as described at setInputType.
        this.findViewById<ZanEditText>(R.id.content_edit_text).removeRightView()
    }

}
