/*
 * Abstract LinearLayout base for numeric input widgets: the entered number lives as text in a
 * subclass-supplied decorator TextView and is checked against an optional BigDecimal range. The
 * view acts as the IBigDecimalRange for its own BigDecimalFilter, so the filter reads min, max and
 * precision from it and calls back onOverMaxValue or onBelowMinValue. Those callbacks go to the
 * boundary hint listener unless outInput is set. While mShowKeyboard is true, a one-character "#"
 * span drawn as a thin tinted bar is appended as a cursor, and currentValue strips every "#"
 * before the text is parsed.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.TextViewCompat

import com.youzan.wantui.R
import com.youzan.wantui.shape.CenterImageSpan
import com.youzan.wantui.util.inputfilter.BigDecimalFilter
import com.youzan.wantui.util.inputfilter.IBigDecimalRange

import java.math.BigDecimal

/*
* input view as base view
* */
abstract class InputView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), IBigDecimalRange {

    /**
     * Passes this view as the range source the filter reads limits and precision from.
     */
    protected val inputFilter: BigDecimalFilter = BigDecimalFilter(this)
    /**
     * Bounds are kept as plain strings and parsed into a new BigDecimal on each read of minValue
     * or maxValue; null means no bound has been set.
     */
    protected var mMinValue: String? = null
    protected var mMaxValue: String? = null
    var precisionBits: Int = 0
    var listener: OnValueChangeListener? = null
    var onValueDidChangeListener: OnValueDidChangeListener? = null
    private var onBoundaryValueHintListener: OnBoundaryValueHintListener? = null
    protected var mShowKeyboard: Boolean = false
    private var cursor: SpannableString? = null
    /**
     * When true, boundary hints are suppressed in onOverMaxValue and onBelowMinValue.
     */
    protected var outInput: Boolean = false
    protected var mInputClickListener: OnInputClickListener? = null
    private var autoFontFit = false

    fun setInputClickListener(listener: OnInputClickListener?) {
        this.mInputClickListener = listener
    }

    companion object {
        const val CURSOR_MARK = "#"
    }

    protected abstract fun getAutoSizeMaxTextsizeTypePX(): Int
    protected abstract fun onUpdateLayoutState(text:String? = null)
    abstract val decoratorView: TextView?
    protected abstract val amountView: EditText?
    abstract fun setDecoratorViewWidth(pixelWidth:Int)
    internal abstract fun onValueUpdate(text:String)

    /**
     * Acts only if setAutoFontFit(true) was called first. It applies uniform autosizing in pixels,
     * from dp_2 up to the subclass maximum, in dp_1 steps.
     */
    protected fun autoFontFit() {
        if(autoFontFit) {
            decoratorView?.apply {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                        this,
                        resources.getDimensionPixelSize(R.dimen.dp_2),
                        getAutoSizeMaxTextsizeTypePX(),
                        resources.getDimensionPixelSize(R.dimen.dp_1), TypedValue.COMPLEX_UNIT_PX
                )
            }
        }
    }

    /**
     * Built once and cached, so the cursor height is fixed by the decorator text size at the first
     * call. It falls back to measuredHeight when there is no decorator view.
     */
    protected open fun buildCursor(): SpannableString {
        if (cursor != null) {
            return cursor as SpannableString
        }
        cursor = SpannableString(CURSOR_MARK)
        val cursorShape: Drawable = ShapeDrawable(RectShape())
        DrawableCompat.setTint(cursorShape, ContextCompat.getColor(context,R.color.yzwidget_base_mc4))
        val cursorHeight = decoratorView?.textSize?.toInt() ?: measuredHeight
        val cursorWidth  = resources.getDimensionPixelSize(R.dimen.dp_1)
        val cursorPadding = resources.getDimensionPixelSize(R.dimen.dp_2)
        cursorShape.setBounds(0,0,cursorWidth,cursorHeight)
        // A left inset of dp_1 inside a box dp_2 wide leaves a dp_1-wide bar on the right half,
        // giving a gap before the bar.
        val cursorBar = InsetDrawable(cursorShape,cursorWidth,0,0,0)
        cursorBar.setBounds(0,0,cursorPadding,cursorHeight)
        cursor!!.setSpan(CenterImageSpan(cursorBar),0,1,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return cursor as SpannableString
    }

    /**
     * Removes cursor marks, e.g. "12.5#" becomes "12.5"; yields "" when there is no decorator
     * view.
     */
    val currentValue: String
        get() = decoratorView?.text?.replace(Regex(CURSOR_MARK), "")?:""

    val currentValueBd: BigDecimal?
        get() {
            if (currentValue.isEmpty())
                return null
            // The BigDecimal constructor throws NumberFormatException if the stripped text is not
            // a number, e.g. a lone ".".
            return BigDecimal(currentValue)
        }

    /**
     * parse value as [BigDecimal] and check that it lies within the value range
     */
    protected fun isValidValue(value: String): Boolean {
        return try {
            // The bounds are inclusive. Any exception, including text that cannot be parsed,
            // yields false.
            BigDecimal(value) >= minValue && BigDecimal(value) <= maxValue
        } catch (e: Exception) {
            false
        }
    }

    fun setValueRange(min: BigDecimal, max: BigDecimal) {
        // An equal min and max is accepted, fixing the value to one number.
        if (max < min) {
            throw java.lang.RuntimeException("min vale bigger than max value")
        }
        mMinValue = min.toPlainString()
        mMaxValue = max.toPlainString()
    }

    override val maxValue: BigDecimal?
        get() = mMaxValue?.let(::BigDecimal)

    override val minValue: BigDecimal?
        get() = mMinValue?.let(::BigDecimal)

    /**
     * Reports precisionBits as the allowed number of fraction digits; the default is 0.
     */
    override val digitsAfterZero: Int?
        get() = precisionBits

    override fun onOverMaxValue() {
        if (onBoundaryValueHintListener != null && !outInput) {
            onBoundaryValueHintListener!!.onOverMaxHint(currentValueBd, maxValue)
        }
    }

    override fun onBelowMinValue() {
        if (onBoundaryValueHintListener != null && !outInput) {
            onBoundaryValueHintListener!!.onBelowMinHint(currentValueBd, minValue)
        }
    }

    /**
     * A null context gives a listener that does nothing. Only the below-min message is formatted
     * with the bound.
     */
    fun getDefaultOnBoundaryValueHintListener(context: Context?): OnBoundaryValueHintListener = object : OnBoundaryValueHintListener {
        override fun onBelowMinHint(current: BigDecimal?, min: BigDecimal?) {
            if (context != null) {
                context.showAlertToast(
                        String.format(context.getString(R.string.yzwidget_input_value_less_than_least_hint, min)),
                        position = Position.Bottom
                )
            }
        }

        override fun onOverMaxHint(current: BigDecimal?, max: BigDecimal?) {
            if (context != null) {
                context.showAlertToast(
                        context.getString(R.string.yzwidget_input_value_more_than_most_hint),
                        position = Position.Bottom
                )
            }
        }
    }

    open fun setAutoFontFit(autoFontFit: Boolean) {
        this.autoFontFit = autoFontFit
    }

    fun setOnBoundaryValueHintListener(listener: OnBoundaryValueHintListener) {
        onBoundaryValueHintListener = listener
    }

    /*
    * on Boundary value hint callback
    * 边界值提示回调接口
    * */
    interface OnBoundaryValueHintListener {
        fun onOverMaxHint(current: BigDecimal?, max: BigDecimal?)
        fun onBelowMinHint(current: BigDecimal?, min: BigDecimal?)
    }

    interface OnValueChangeListener {
        /**
         * @param newValue
         * @return return false just pre change value,but never change
         */
        fun beforeValueChange(oldValue: BigDecimal?, newValue: BigDecimal?): Boolean

        /**
         * 得到更改值对应的来源
         *
         * @param source
         */
        fun beforeValueChange(oldValue: BigDecimal?, newValue: BigDecimal?, source: Int): Boolean = beforeValueChange(oldValue, newValue)

        /**
         * @param value
         */
        fun onValueChange(value: BigDecimal?)
    }

    interface OnValueDidChangeListener {
        /**
         * @param value
         * update rightnow for include
         */
        fun onValueDidChange(value: BigDecimal)
    }

    interface OnInputClickListener {
        fun onClick(value: BigDecimal?)
    }

    /**
     * @return current value after filter, falls back to the filtered min value or "0".
     */
    protected fun getFilterValue(isFilterMinValue: Boolean = false): String {
        // The fallback is the filtered minimum, or "0" when the filter returns null (for example,
        // when no minimum is set and the filter returns null).
        fun defValue(): String {
            return inputFilter.filter(minValue?.toPlainString()) ?: "0"
        }

        return try {
            if (currentValue.isNotEmpty()) {
                var result = inputFilter.filter(currentValue,isFilterMinValue)
                // The filter's NOT_SET_VALUE sentinel is replaced by the fallback instead of being
                // returned.
                if (result == BigDecimalFilter.NOT_SET_VALUE) {
                    result = defValue()
                }
                result
            } else {
                defValue()
            }
        } catch (e: Exception) {
            // Any failure is logged and the fallback returned, so callers always receive a string.
            e.printStackTrace()
            defValue()
        }
    }

    protected fun showCursorIfNeeded() {
        // The cursor is drawn only while the keyboard is shown, and is appended so it follows the
        // last character.
        if (!mShowKeyboard)
            return
        decoratorView?.append(buildCursor())
    }

    /**
     * reset
     * @param flag true:set to maxValue when text value is out of range
     * @param flag false:set to minValue when text value is out of range
     */
    fun isOverMaxValueResetToMaxValue(flag: Boolean) {
        // Passes the choice to the filter, which decides which bound replaces an out-of-range
        // value.
        inputFilter.isAutoToMaxValue(flag)
    }

    protected fun isCurrentValueBelowMinValue(): Boolean {
        val currentValueBd = this.currentValueBd
        // An empty value counts as below the minimum.
        return currentValueBd == null || currentValueBd < minValue
    }
}
