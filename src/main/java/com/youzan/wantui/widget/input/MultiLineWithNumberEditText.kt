/*
 * A vertical LinearLayout that inflates an inner edit text, a counter view and an error label, and
 * keeps the counter and error label in step with the text. The class registers itself as the inner
 * field's TextWatcher. Every text change, enabling change or new max value runs updateCountText.
 * That method first runs the optional format checker, then redraws "count/max" and may replace an
 * empty error with a max-length notice. Attributes are read only after inflation, because their
 * setters look up the inflated child views.
 */
package com.youzan.wantui.widget.input

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.youzan.wantui.R

/**
 * @desc 多行可计数的输入框
 */
open class MultiLineWithNumberEditText : LinearLayout, TextWatcher {

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * initView must run before initAttributes, because the attribute setters find child views by
     * id and would hit missing views otherwise.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context, attrs, defStyleAttr
    ) {
        initView()
        initAttributes(attrs)
    }


    /**
     * This is the text after the slash in the counter. It is only filled when the max setter runs,
     * which initAttributes always does.
     */
    private var maxText = "";
    /**
     * The setter re-checks the current text right away, so a newly set checker shows or hides its
     * error without waiting for an edit.
     */
    private var mErrorFormatChecker: ErrorFormatChecker? = null
        set(value) {
            field = value
            checkFormat()
        }

    fun setErrorFormatChecker(checker: ErrorFormatChecker?) {
        mErrorFormatChecker = checker
    }

    /**
     * This overload wraps a plain Kotlin function in an ErrorFormatChecker, so callers can pass a
     * lambda that returns null or an error string.
     */
    fun setErrorFormatChecker(checker: (string:String)->String?) {
        mErrorFormatChecker = object : ErrorFormatChecker {
            override fun check(text: String): String? {
                return checker(text)
            }

        }
    }

    /**
     * UNLIMITED_COUNT (-1) hides the counter completely.
     */
    var max = DEFAULT_COUNT
        set(value) {
            field = value
            maxText = value.toString()
            updateCountText()
        }
    var min = UNLIMITED_COUNT
    val editText: AppCompatEditText
        get() = findViewById(R.id.content_edit_text)
    /**
     * This holds the checker's last result. It becomes null whenever no checker is set.
     */
    private var errorText: String? = ""


    val text: String
        get() = findViewById<AppCompatEditText>(R.id.content_edit_text).text.toString()
    var mOnEditListener: OnEditListener? = null

    /**
     * A null or empty result from the checker hides the error label.
     */
    private fun checkFormat() {
        val editText = findViewById<AppCompatEditText>(R.id.content_edit_text)
        val string = editText?.text?.toString() ?: ""
        errorText = mErrorFormatChecker?.check(string)
        setErrorText(errorText)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        context.obtainStyledAttributes(
                attrs, R.styleable.yzwidget_MultiLineWithNumberEditText
        )
                ?.run {
                    // min only matters inside updateCountText, where text shorter than min is
                    // coloured as an error.
                    min = getInt(
                            R.styleable.yzwidget_MultiLineWithNumberEditText_yzwidget_min,
                            UNLIMITED_COUNT
                    )
                    max = getInt(
                            R.styleable.yzwidget_MultiLineWithNumberEditText_yzwidget_max,
                            DEFAULT_COUNT
                    )
                    setText(getString(R.styleable.yzwidget_MultiLineWithNumberEditText_android_text))
                    setHint(getString(R.styleable.yzwidget_MultiLineWithNumberEditText_android_hint))
                    // Enabled comes before the text colour, because setEnabled resets the colour.
                    isEnabled = getBoolean(
                            R.styleable.yzwidget_MultiLineWithNumberEditText_android_enabled,
                            true
                    )
                    setTextColor(getColor(
                            R.styleable.yzwidget_MultiLineWithNumberEditText_android_textColor,
                            ContextCompat.getColor(context, R.color.yzwidget_base_n8)
                    ))
                    val inputType = getInt(
                            R.styleable.yzwidget_MultiLineWithNumberEditText_android_inputType,
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    )
                    // After setting the input type, single-line mode is switched off so the text
                    // wraps whatever inputType the attribute gave.
                    setInputType(inputType)
                    findViewById<AppCompatEditText>(R.id.content_edit_text).isSingleLine = false
                    // A white background is applied only when neither XML nor the style supplied
                    // one.
                    background ?: run {
                        setBackgroundColor(
                                ContextCompat.getColor(
                                        context, R.color.yzwidget_base_w
                                )
                        )
                    }
                    recycle()
                }
    }

    override fun afterTextChanged(s: Editable?) {
        mOnEditListener?.afterTextChanged(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        mOnEditListener?.beforeTextChanged(s, start, count, after)
    }

    /**
     * Any side whose padding is 0 gets the default 16dp horizontal or 12dp vertical padding. An
     * explicit 0 in XML is therefore also replaced.
     */
    private fun initPadding() {
        val dp16: Int = context.resources.getDimension(R.dimen.dp_16).toInt()
        val dp12: Int = context.resources.getDimension(R.dimen.dp_12).toInt()
        setPadding(
                if (paddingLeft == 0) dp16 else paddingLeft,
                if (paddingTop == 0) dp12 else paddingTop,
                if (paddingRight == 0) dp16 else paddingRight,
                if (paddingBottom == 0) dp12 else paddingBottom
        )
    }

    private fun initView() {
        orientation = VERTICAL
        initPadding()
        LayoutInflater.from(context)
                .inflate(R.layout.yzwidget_multi_line_with_number_edit_text, this)
        // The layout itself receives the inner field's text callbacks, then forwards them to
        // mOnEditListener in the overrides below.
        findViewById<AppCompatEditText>(R.id.content_edit_text).addTextChangedListener(this)
    }

    /**
     * A WRAP_CONTENT height is swapped for a fixed dp_132 height. After that swap the height is no
     * longer WRAP_CONTENT, so the swap happens only once.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val params = layoutParams
        params?.let {
            if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.height = context.resources.getDimension(R.dimen.dp_132).toInt()
                requestLayout()
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The listener is notified first. Then the counter and format check are refreshed on every
     * keystroke.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        mOnEditListener?.onTextChanged(s, start, before, count)
        updateCountText()
    }

    /**
     * This only applies while disabled. The next setEnabled call overwrites it with the fixed
     * disabled colour.
     */
    fun setDisableTextColor(@ColorInt color: Int) {
        val editText = findViewById<AppCompatEditText>(R.id.content_edit_text)
        if (!editText.isEnabled) {
            editText.setTextColor(color)
        }
    }

    /**
     * Enabling always resets the inner text to the n8 colour, and disabling always resets it to
     * n5. Any colour set earlier through setTextColor or setDisableTextColor is lost.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val editText = findViewById<AppCompatEditText>(R.id.content_edit_text)
        editText.isEnabled = enabled
        if (enabled) {
            editText.setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_n8))
        } else {
            editText.setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_n5))
        }
        updateCountText()
    }

    fun setHint(hint: String?) {
        findViewById<AppCompatEditText>(R.id.content_edit_text).hint = hint
    }

    fun setHint(@StringRes resId: Int) {
        (findViewById<View>(R.id.content_edit_text) as AppCompatEditText).setHint(resId)
    }

    fun setInputType(inputType: Int) {
        findViewById<AppCompatEditText>(R.id.content_edit_text).inputType = inputType
    }

    fun setOnEditListener(onEditListener: OnEditListener) {
        mOnEditListener = onEditListener
    }

    fun setText(text: String?) {
        findViewById<AppCompatEditText>(R.id.content_edit_text).setText(text)
    }

    fun setText(@StringRes resId: Int) {
        (findViewById<View>(R.id.content_edit_text) as AppCompatEditText).setText(resId)
    }

    /**
     * The colour is ignored while disabled, so it must be set after enabling.
     */
    fun setTextColor(@ColorInt color: Int) {
        val editText = findViewById<AppCompatEditText>(R.id.content_edit_text)
        if (editText.isEnabled) {
            editText.setTextColor(color)
        }
    }

    /**
     * The checker runs first, so its message takes priority over the built-in max-length notice
     * below.
     */
    private fun updateCountText() {
        checkFormat()
        val editText = findViewById<AppCompatEditText>(R.id.content_edit_text)
        val currentTextCount = editText.length()
        if (max == UNLIMITED_COUNT) {
            findViewById<TextView>(R.id.number_text_view).text = null
            return
        }
        val countString: String
        // The cases are tested in order. A disabled field or empty text shows a grey count. An
        // out-of-range length shows red. Anything else shows the normal n8 colour.
        val color: Int = when {
            !isEnabled -> {
                countString = "$currentTextCount"
                ContextCompat.getColor(context, R.color.yzwidget_base_n5)
            }
            currentTextCount == 0 -> {
                countString = "$currentTextCount"
                ContextCompat.getColor(context, R.color.yzwidget_base_n5)
            }
            // Example: max 200 and 205 characters gives "205/200" with "205" in red. If the
            // checker returned nothing, the notice formatted with 200 is shown.
            currentTextCount < min || (max != UNLIMITED_COUNT && currentTextCount > max) -> {
                countString = "$currentTextCount"
                if (TextUtils.isEmpty(errorText)) {
                    setErrorText(
                            context.getString(
                                    R.string.yzwidget_multi_line_edit_max_count_notice, max
                            )
                    )
                }
                ContextCompat.getColor(context, R.color.yzwidget_base_mr)
            }
            else -> {
                countString = "$currentTextCount"
                ContextCompat.getColor(context, R.color.yzwidget_base_n8)
            }
        }
        // Only the count digits get the span, from 0 to countString.length. The "/max" part keeps
        // the TextView's own colour, e.g. only "5" is tinted in "5/200".
        val countTextString = "$countString/$maxText"
        findViewById<TextView>(R.id.number_text_view).text =
            SpannableStringBuilder(countTextString).apply {
                setSpan(
                        ForegroundColorSpan(color), 0, countString.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
    }

    /**
     * 设置错误提示
     */
    private fun setErrorText(errorText: String?) {
        // INVISIBLE rather than GONE keeps the label's space, so the layout does not jump when
        // errors come and go.
        errorText ?: run {
            findViewById<TextView>(R.id.error_text).visibility = INVISIBLE
            return
        }
        if (errorText.isEmpty()) {
            findViewById<TextView>(R.id.error_text).visibility = INVISIBLE
            return
        }
        findViewById<TextView>(R.id.error_text).text = errorText
        findViewById<TextView>(R.id.error_text).visibility = VISIBLE
    }

    companion object {
        const val UNLIMITED_COUNT = -1
        const val DEFAULT_COUNT = 200
    }
}
