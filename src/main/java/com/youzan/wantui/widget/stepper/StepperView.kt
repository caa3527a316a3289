/*
 * Provides an abstract plus/minus numeric stepper on top of `InputView`: subclasses supply the
 * layout, the buttons, the text setter and the enable/disable colors. A button click computes
 * old±1 and runs it through `inputFilter`; if the result is `NOT_SET_VALUE`, it clamps with
 * `limitValue` instead. `listener.beforeValueChange` can then veto the change; if it does not, the
 * text and button states are refreshed and `onValueChange` is fired. Button enabled states come
 * from `buttonEnabled`, `isEnabled` and the min/max compared with `fixCurrentValue`, so anything
 * that changes these must call `updateAddState` and `updateMinusState` afterwards.
 */
package com.youzan.wantui.widget.stepper

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.youzan.wantui.R
import com.youzan.wantui.util.inputfilter.BigDecimalFilter
import com.youzan.wantui.widget.InputView
import java.math.BigDecimal

abstract class StepperView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0) : InputView(context, attrs, defStyleAttr) {
    private var buttonEnabled = true
    /**
     * Calls the subclass overrides during construction, before subclass properties exist, so those
     * overrides must return constants, as the shown subclasses do.
     */
    private var themeColorRes = intArrayOf(getEnableColorRes(), getDisableColorRes())
    /**
     * When not empty, takes precedence over `themeColorRes`; index 0 is the enabled color and
     * index 1 the disabled one.
     */
    private var themeColorInts = arrayListOf<Int>()
    /**
     * Cached by `updateMinusState` and `updateAddState` and checked by the click handlers, so a
     * button at its bound ignores clicks.
     */
    private var minusEnabled = true
    private var addEnabled = true

    abstract val addView: TextView?
    abstract val minusView: TextView?
    abstract fun getLayoutId(): Int
    abstract fun getEnableColorRes(): Int
    abstract fun getDisableColorRes(): Int
    protected abstract fun setText(result: String)

    /**
     * The layout is inflated before `initView` and `initListeners` because the subclass view
     * getters find views inside it; the defaults give an integer range of 0 to 99999999.
     */
    init {
        View.inflate(context, getLayoutId(), this)

        initView()
        initListeners(context)

        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        mShowKeyboard = true
        mMaxValue = "99999999"
        mMinValue = "0"
        precisionBits = 0
    }

    open fun initView() {}

    /**
     * Empty text reads as the minimum, or 0 without one; for example "" with a minimum of 1 yields
     * 1.
     */
    val fixCurrentValue: BigDecimal
        get() {
            val currentValue = currentValue
            return if (currentValue.isEmpty()) {
                minValue ?: BigDecimal("0")
            } else {
                BigDecimal(currentValue)
            }
        }

    open fun initListeners(context: Context?) {
        // Stepping up from empty text gives "1" rather than parsing an empty string.
        val increaseValue = { oldValue: String ->
            if (oldValue.isNotEmpty()) {
                BigDecimal(oldValue).add(BigDecimal.ONE).toString()
            } else {
                BigDecimal.ONE.toString()
            }
        }

        // Clamps a value into the min/max range; an empty value falls back to the minimum
        val limitValue = { oldValue: String ->
            when {
                oldValue.isEmpty() -> minValue.toString()
                // `compareTo` ignores scale, so 5.0 against a maximum of 5 stays unchanged; with a
                // maximum of 5, "6" becomes "5".
                BigDecimal(oldValue).compareTo(maxValue) > 0 -> maxValue.toString()
                BigDecimal(oldValue).compareTo(minValue) < 0 -> minValue.toString()
                else -> oldValue
            }
        }

        addView?.setOnClickListener {
            if (canChangeValue() && addEnabled) {
                val old = currentValue
                val increased = increaseValue(old)
                // `NOT_SET_VALUE` from the filter means it produced no value, so the raw increment
                // is clamped instead.
                var value = inputFilter.filter(increased, true)
                if (value == BigDecimalFilter.NOT_SET_VALUE) {
                    value = limitValue(increased)
                }
                // Type 2 marks button-driven changes; typed input through `onValueUpdate` uses the
                // default type 1.
                if (checkValueChange(old, value, 2)) {
                    onUpdateLayoutState(value)
                    listener?.onValueChange(fixCurrentValue)
                }
                // Fires after every accepted click, even when `beforeValueChange` vetoed the
                // update.
                onValueDidChangeListener?.onValueDidChange(fixCurrentValue)
            }
        }

        minusView?.setOnClickListener {
            // Minus is ignored on empty text, because `BigDecimal("")` would throw.
            if (canChangeValue() && minusEnabled && currentValue.isNotEmpty()) {
                val old = currentValue
                val decreased = BigDecimal(old).subtract(BigDecimal.ONE).toString()
                var value = inputFilter.filter(decreased, true)
                if (value == BigDecimalFilter.NOT_SET_VALUE) {
                    value = limitValue(decreased)
                }
                if (checkValueChange(old, value, 2)) {
                    onUpdateLayoutState(value)
                    listener?.onValueChange(fixCurrentValue)
                }
                onValueDidChangeListener?.onValueDidChange(fixCurrentValue)
            }
        }
    }

    /**
     * Text is set first so that the button states, computed from `fixCurrentValue`, reflect the
     * new value.
     */
    override fun onUpdateLayoutState(s: String?) {
        setText(s ?: "")
        autoFontFit()
        updateAddState()
        updateMinusState()
    }

    protected open fun updateLayoutState(inputText: String) = onUpdateLayoutState(inputText)

    /**
     * Handles typed input: any exception, such as unparsable text, is printed instead of thrown,
     * and `onValueChange` fires only when `isValidValue` accepts the text.
     */
    internal override fun onValueUpdate(s: String) {
        try {
            if (checkValueChange(currentValue, s)) {
                updateLayoutState(s)
                if (isValidValue(s)) {
                    listener?.onValueChange(fixCurrentValue)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    open fun showKeyboard(show: Boolean) {
        canShowKeyboard(show)
    }

    /**
     * Keyboard input is gated both by `mShowKeyboard` and by whether the amount view can take
     * clicks and focus.
     */
    protected fun canShowKeyboard(show: Boolean) {
        mShowKeyboard = show
        amountView?.isClickable = show
        amountView?.isFocusable = show
    }

    /**
     * Sets a value without calling `checkValueChange` or the listeners, with `outInput` raised for
     * the duration; if the filter returns `NOT_SET_VALUE`, the unfiltered `toString` form is
     * shown.
     */
    fun setValue(value: BigDecimal) {
        outInput = true
        var v = inputFilter.filter(value.toPlainString())
        if (v == BigDecimalFilter.NOT_SET_VALUE) {
            v = value.toString()
        }
        onUpdateLayoutState(v)
        outInput = false
    }

    fun setTextAmountMaxWidth(maxPixelsWidth: Int) {
        decoratorView?.maxWidth = maxPixelsWidth
    }

    fun setTextAmountMinWidth(minPixelsWidth: Int) {
        decoratorView?.minimumWidth = minPixelsWidth
        // Sets both the view-level `minimumWidth` and the `TextView` min width, since a `TextView`
        // honors both.
        decoratorView?.setMinWidth(minPixelsWidth)
    }

    override fun setDecoratorViewWidth(pixelWidth: Int) {
        decoratorView?.width = pixelWidth
    }

    fun setButtonEnable(isEnable: Boolean) {
        buttonEnabled = isEnable
        updateMinusState()
        updateAddState()
    }

    private fun canChangeValue(): Boolean {
        return buttonEnabled && isEnabled
    }

    /**
     * Empty strings become null; with no listener, every change is allowed.
     */
    private fun checkValueChange(oldValue: String, newValue: String, type: Int = 1): Boolean {
        val oValue = if (oldValue.isEmpty()) null else BigDecimal(oldValue)
        val nValue = if (newValue.isEmpty()) null else BigDecimal(newValue)
        return listener?.beforeValueChange(oValue, nValue, type) ?: true
    }

    private fun updateAddState() {
        val mMaxValue = mMaxValue
        // Needs a maximum strictly above the current value: with a maximum of 10 and a current
        // value of 10, plus is disabled.
        this.addEnabled = canChangeValue() && mMaxValue != null && BigDecimal(mMaxValue) > fixCurrentValue
        updateTextColor(addView, this.addEnabled)
    }

    private fun updateMinusState() {
        val mMinValue = mMinValue
        // Same rule at the bottom: with a minimum of 0 and a current value of 0, minus is
        // disabled.
        this.minusEnabled = canChangeValue() && mMinValue != null && BigDecimal(mMinValue) < fixCurrentValue
        updateTextColor(minusView, this.minusEnabled)
    }

    /**
     * `canChangeValue` reads `isEnabled`, so both button states must be recomputed here.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        updateAddState()
        updateMinusState()
        updateDecoratorEnabled()
    }

    private fun updateDecoratorEnabled() {
        decoratorView?.isEnabled = isEnabled
    }

    /**
     * Color ints win once any are set; otherwise the color resources are resolved through
     * `ContextCompat` on each update.
     */
    private fun updateTextColor(view: TextView?, canChangeValue: Boolean) {
        if (!themeColorInts.isEmpty()) {
            if (view != null) {
                val index: Int = if (canChangeValue) {
                    themeColorInts[0]
                } else {
                    themeColorInts[1]
                }
                view.setTextColor(index)
            }
            return
        }
        if (view != null) {
            val index = if (canChangeValue) {
                themeColorRes[0]
            } else {
                themeColorRes[1]
            }
            view.setTextColor(ContextCompat.getColor(context, index))
        }
    }

    /**
     * 设置Value改变颜色
     */
    fun setThemeColorRes(@ColorRes enableColor: Int, @ColorRes disableColor: Int) {
        // Recolors both buttons at once by recomputing their states.
        themeColorRes = intArrayOf(enableColor, disableColor)
        updateAddState()
        updateMinusState()
    }

    /**
     * 设置Value改变颜色
     */
    fun setThemeColorResByColorInt(@ColorInt enableColor: Int, @ColorInt disableColor: Int) {
        // Only appends; the new colors appear at the next `updateAddState` or `updateMinusState`.
        with(themeColorInts) {
            add(enableColor)
            add(disableColor)
        }
    }

    /**
     * Returns the largest auto-size text size in pixels, taken from a dimen resource.
     */
    override fun getAutoSizeMaxTextsizeTypePX(): Int {
        return resources.getDimensionPixelSize(R.dimen.yzwidget_base_font_6)
    }

    companion object
}
