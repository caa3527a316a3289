/*
 * Abstract number input built on InputView whose subclasses supply the layout, the minimum height
 * and how text is shown. The init block runs initView, which inflates the layout, reads the styled
 * attributes (unit, text size, style, padding, min height), calls initListeners and then fixes the
 * limits. User edits arrive at onValueUpdate: the listener may veto the change, otherwise the text
 * is laid out through setText and autoFontFit, and onValueChange fires only for valid values.
 * setWeightValue is the code path for setting a value: it runs the input filter and skips the
 * veto.
 */
package com.youzan.wantui.widget.inputview

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.youzan.wantui.R
import com.youzan.wantui.util.inputfilter.BigDecimalFilter
import com.youzan.wantui.widget.InputView

import java.math.BigDecimal

abstract class YZWidgetInputNumberBaseView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : InputView(context, attrs, defStyleAttr) {

    /**
     * Marked final so subclasses cannot change how a background resource is applied.
     */
    final override fun setBackgroundResource(resid: Int) {
        super.setBackgroundResource(resid)
    }

    /**
     * Returns the error drawable when isError is true and the normal one otherwise; the Gray
     * subclass builds its drawable in code instead.
     */
    protected open fun getBackgroundDrawableForState(isError: Boolean): Drawable? {
        return ContextCompat.getDrawable(
            context,
            if (isError) R.drawable.yzwidget_bg_stroke_corner_mr else R.drawable.yzwidget_bg_stroke_corner_n9
        )
    }

    /**
     * Pixel size used as the upper text size for auto-sizing; the BigSize subclass raises it.
     */
    override fun getAutoSizeMaxTextsizeTypePX(): Int {
        return resources.getDimensionPixelOffset(R.dimen.yzwidget_base_font_6)
    }

    /**
     * Hook called from initView after the styled attributes are recycled and before the limits are
     * set.
     */
    open fun initListeners() {
        // 重写实现
    }

    /**
     * 将tag切换为ErrorState 或者 普通状态, 并且切换 背景UI显示
     */
    var showError: Boolean = false
        set(value) {
            field = value
            // Every assignment rebuilds the background, even when the value is unchanged.
            setBackground(getBackgroundDrawableForState(value))
        }

    init {
        // This runs inside the base constructor, before subclass property initializers run, so
        // subclass overrides called from initView must not rely on subclass fields.
        initView(attrs)
    }

    open fun initView(attrs: AttributeSet?) {
        // The constructor accepts a nullable context, but a null one throws here.
        inflate(context!!, getLayoutId(), this)

        orientation = HORIZONTAL

        val types = context.obtainStyledAttributes(
            attrs, R.styleable.YZWidgetInputNumberBaseView
        )

        val unit = types?.getString(R.styleable.YZWidgetInputNumberBaseView_yzwidget_display_unit)

        setWeightUnit(unit)

        val defValueTextSize = resources.getDimensionPixelSize(R.dimen.sp_16)
        val paddingSpace = resources.getDimensionPixelSize(R.dimen.dp_8)
        // Taken in pixels, with sp_16 as the default, and applied to the decorator view further
        // down.
        val decoratorTextSize = types.getDimensionPixelSize(
            R.styleable.YZWidgetInputNumberBaseView_android_textSize,
            defValueTextSize
        )

        // 输入框属性
        val textStyle = types.getInteger(R.styleable.YZWidgetInputNumberBaseView_android_textStyle, Typeface.NORMAL)
        val volume = types.getDimensionPixelSize(
            R.styleable.YZWidgetInputNumberBaseView_yzwidget_padding_space_new, paddingSpace
        )

        types.getBoolean(R.styleable.YZWidgetInputNumberBaseView_yzwidget_is_show_hint_content, false)

        val minHeight = getMinHeight()
        val heightValue =
            types.getLayoutDimension(R.styleable.YZWidgetInputNumberBaseView_android_minHeight, minHeight)

        types.recycle()

        initListeners()

        // 设置最多输入为8位整数
        mMaxValue = "99999999"
        mMinValue = "0"
        precisionBits = 3
        mShowKeyboard = true
        // A background that is already present at this point is kept; otherwise the non-error
        // drawable is used.
        if (getBackground() == null) {
            setBackground(getBackgroundDrawableForState(false))
        }

        decoratorView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, decoratorTextSize.toFloat())
        decoratorView?.setPadding(volume, 0, 0, 0)
        findViewById<TextView>(R.id.tv_unit).setPadding(volume, 0, volume, 0)

        // The default is Typeface.NORMAL, so the style is applied unless the attribute is given as
        // -1.
        if (textStyle != -1) {
            decoratorView?.setTypeface(decoratorView?.getTypeface(), textStyle)
            findViewById<TextView>(R.id.tv_unit)
                .setTypeface(findViewById<TextView>(R.id.tv_unit).getTypeface(), textStyle)
        }
        setMinimumHeight(heightValue)
    }

    abstract fun getMinHeight(): Int

    override val amountView: EditText?
        get() = findViewById(R.id.tv_amount)

    override val decoratorView: TextView?
        get() = findViewById(R.id.decorator_view)

    /**
     * Separate from onUpdateLayoutState so subclasses can intercept user edits only;
     * setWeightValue calls onUpdateLayoutState directly and bypasses this.
     */
    protected open fun updateLayoutState(inputText: String) {
        onUpdateLayoutState(inputText)
    }

    override fun onUpdateLayoutState(s: String?) {
        // Null becomes an empty string, and autoFontFit runs after the text is set so sizing sees
        // the new text.
        setText(s ?: "")
        autoFontFit()
    }

    private fun dispatchBeforeValueChange(currentValue: String, newValue: String): Boolean {
        // An empty string reaches the listener as null. A non-numeric string such as "-" makes
        // BigDecimal throw, which onValueUpdate catches.
        val currentValueBigDecimal = (if (currentValue.isEmpty()) null else BigDecimal(currentValue))
        val newValueBigDecimal = (if (newValue.isEmpty()) null else BigDecimal(newValue))
        // With no listener, every change is allowed.
        return listener?.beforeValueChange(currentValueBigDecimal, newValueBigDecimal)
            ?: true
    }

    override fun onValueUpdate(newValue: String) {
        try {
            // The order is veto, then layout update, then notification; a vetoed value never
            // reaches the layout.
            val handleResult = dispatchBeforeValueChange(currentValue, newValue)
            if (!handleResult) {
                // 拦截输入
                return
            }
            updateLayoutState(newValue)
            if (isValidValue(newValue)) {
                listener?.onValueChange(fixCurrentValue)
            }
        } catch (e: Throwable) {
            // Any exception is printed and swallowed, so a bad value leaves the view as it was
            // when the exception was thrown.
            e.printStackTrace()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Keeps the unit and decorator child views in step with the enabled state of the
        // container.
        findViewById<TextView>(R.id.tv_unit).isEnabled = enabled
        decoratorView?.isEnabled = enabled
    }

    protected abstract fun setText(result: String)

    protected abstract fun getLayoutId(): Int

    /**
     * An empty input reads as minValue, or 0 when that is null; "12.50" reads as 12.50, keeping
     * its scale.
     */
    val fixCurrentValue: BigDecimal
        get() {
            val currentValue = currentValue
            if (currentValue.isEmpty()) {
                return minValue ?: BigDecimal("0")
            }
            return BigDecimal(currentValue)
        }

    /**
     * Stored on the decorator view, so the getter returns null and the setter does nothing when
     * that view is absent.
     */
    var hint: CharSequence?
        get() = decoratorView?.getHint()
        set(value) {
            decoratorView?.setHint(value)
        }

    protected fun getUnitView(): TextView? {
        return findViewById(R.id.tv_unit)
    }

    fun getWeightUnit(): CharSequence? {
        return getUnitView()?.text
    }

    fun setWeightUnit(value: CharSequence?) {
        getUnitView()?.text = value
    }

    /**
     * 设置Decoratorview 的宽度
     */
    override fun setDecoratorViewWidth(pixelWidth: Int) {
        decoratorView?.setWidth(pixelWidth)
    }

    fun getWeightValue(): BigDecimal {
        return fixCurrentValue
    }

    fun setWeightValue(value: BigDecimal) {
        // outInput stays true for the whole filter and layout update and is cleared afterwards.
        outInput = true
        // This skips the veto in onValueUpdate. BigDecimal.toPlainString never uses exponent form,
        // e.g. 1000 rather than 1E+3.
        val filterText = inputFilter.filter(value.toPlainString())
        // When the filter returns NOT_SET_VALUE, the unfiltered plain string is shown as is.
        onUpdateLayoutState(if (filterText == BigDecimalFilter.NOT_SET_VALUE) value.toPlainString() else filterText)
        outInput = false
    }
}
