/*
 * A FlexboxLayout that works as an on-screen keypad for building a numeric string, with a normal
 * panel and a weight panel that are switched by visibility. Construction inflates the keypad and
 * routes every key click to onClick. Digit and point keys pass through appendValue, which applies
 * the leading-zero and single-point rules before calling setValue. Delete, clear and confirm work
 * on the same value string. Any change made through setValue(value, true) is first offered to the
 * listener's onValueChange, which can veto it, while clear() and setValue(value, false) write the
 * string directly.
 */
package com.youzan.wantui.widget.keyboard

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.android.flexbox.AlignContent
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxLayout
import com.youzan.wantui.R
import com.youzan.wantui.util.DensityUtil

/**
 * Both click routing and the text string live in this view; callers read the result with getValue
 * or receive it in onSubmit.
 */
class WeightKeyboardView @JvmOverloads constructor(
        context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FlexboxLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Optional callbacks. When it is null, every change is accepted and the submit, peel and zero
     * keys do nothing.
     */
    private var inputListener: WeightKeyboardInputListener? = null
    /**
     * The text typed so far, kept as a string, for example "0.5". It starts empty.
     */
    private var value: String = ""
    /**
     * Holds the keys whose text size is scaled and that get this view as their click listener.
     */
    private val numberKeys: ArrayList<TextView> = ArrayList()
    /**
     * When false, appendValue keeps the value from starting with more than one zero.
     */
    private var zeroAheadAllowed: Boolean = false
    /**
     * Written only by setKeyboardMode. isWeightMode switches panels without changing it.
     */
    private var keyboardMode: Int = KEYBOARD_MODE_NORMAL
    private var weightLayout: View? = null
    private var normalLayout: View? = null

    /**
     * A null context throws a NullPointerException right away, so initView never runs without a
     * context.
     */
    init {
        context?.let { initView(it) } ?: throw NullPointerException()
    }

    private fun initView(context: Context) {
        alignContent = AlignContent.STRETCH
        alignItems = AlignItems.STRETCH
        setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.yzwidget_divider_keyboard))
        setShowDivider(SHOW_DIVIDER_MIDDLE)
        clipToPadding = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipToOutline = true
            outlineProvider = ViewOutlineProvider.BACKGROUND
        }
        clipChildren = true

        // Inflating into this view must come before every findViewById below, because each lookup
        // depends on the inflated children.
        View.inflate(context, R.layout.yzwidget_weight_keyboard, this)
        this.findViewById<View>(R.id.number_layout)
        this.weightLayout = this.findViewById<View>(R.id.weight_layout)
        this.findViewById<View>(R.id.upperCaseContainer)
        this.findViewById<ImageView>(R.id.ivUpperCase)
        this.normalLayout = this.findViewById<View>(R.id.weight_normal)
        numberKeys.run {
            add(findViewById(R.id.tvKey0))
            add(findViewById(R.id.tvKey0))
            add(findViewById(R.id.tvKey1))
            add(findViewById(R.id.tvKey2))
            add(findViewById(R.id.tvKey3))
            add(findViewById(R.id.tvKey4))
            add(findViewById(R.id.tvKey5))
            add(findViewById(R.id.tvKey6))
            add(findViewById(R.id.tvKey7))
            add(findViewById(R.id.tvKey8))
            add(findViewById(R.id.tvKey9))
            add(findViewById(R.id.tvPoint))
            add(findViewById(R.id.tvKey00))
        }

        for (key in numberKeys) {
            key.setOnClickListener(this)
        }
        // These controls are not in numberKeys, so they are wired one by one. Each click still
        // lands in onClick.
        findViewById<View>(R.id.keyDeleteContainer).setOnClickListener(this)
        findViewById<View>(R.id.tvKeyClear).setOnClickListener(this)
        findViewById<View>(R.id.tvKeyConfirm).setOnClickListener(this)
        findViewById<View>(R.id.upperCaseContainer).setOnClickListener(this)
        findViewById<View>(R.id.tvKeypeel).setOnClickListener(this)
        findViewById<View>(R.id.tvKey_zeo).setOnClickListener(this)
        findViewById<View>(R.id.tvWeightKeyConfirm).setOnClickListener(this)
        findViewById<View>(R.id.tvWeightKeyDelete).setOnClickListener(this)
        findViewById<View>(R.id.upperWeightCaseContainer).setOnClickListener(this)

        setBackgroundColor(ContextCompat.getColor(context, R.color.yzwidget_base_w))
        setPadding(DensityUtil.dip2px(context, 10.0)
                , DensityUtil.dip2px(context, 10.0)
                , DensityUtil.dip2px(context, 10.0)
                , DensityUtil.dip2px(context, 10.0))
        // Both calls only post delayed work, so at this point the view does not need to have been
        // measured yet.
        adjustTextSizes()
        adjustKeyHeights()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Each digit key appends its own label, so tvKey00 appends "00" in one press.
            R.id.tvKey0, R.id.tvKey1, R.id.tvKey2, R.id.tvKey3,
            R.id.tvKey4, R.id.tvKey5, R.id.tvKey6, R.id.tvKey7,
            R.id.tvKey8, R.id.tvKey9, R.id.tvKey00 -> appendValue((v as TextView).text.toString())
            // The point key always appends "." whatever its label shows.
            R.id.tvPoint -> appendValue(".")
            // On an empty value, the listener is still called with an unchanged empty string.
            // Otherwise the last character is dropped, so "12." becomes "12".
            R.id.keyDeleteContainer, R.id.tvWeightKeyDelete -> {
                if (value.isEmpty()) {
                    setValue(value)
                } else {
                    setValue(value.substring(0, value.length - 1))
                }
            }
            R.id.tvKeyConfirm, R.id.tvWeightKeyConfirm -> {
                inputListener?.onSubmit(value)
            }
            R.id.tvKeypeel -> inputListener?.onPeelClicked(this)
            R.id.tvKey_zeo -> inputListener?.onZeroClicked(this)
            R.id.tvKeyClear -> {
                // A listener that returns true has handled clear itself. With false or no
                // listener, the value is reset to "", and that reset can still be vetoed in
                // onValueChange.
                if (inputListener?.onClearClicked(this) != true) {
                    setValue("")
                }
            }
        }
    }

    // Scales key text to the measured keyboard height once laid out
    private fun adjustTextSizes() {
        // The 100 ms delay lets a layout pass finish first, so measuredHeight is not zero when it
        // is read.
        postDelayed({
            val normalSize = KeyboardViewManager.getScaleTextSize(
                    context, measuredHeight, KeyboardViewManager.KeyboardTextType.CONTENT)
            for (key in numberKeys) {
                key.setTextSize(TypedValue.COMPLEX_UNIT_SP, normalSize)
            }

            val controlSize = KeyboardViewManager.getScaleTextSize(
                    context, measuredHeight, KeyboardViewManager.KeyboardTextType.CONTROL)
            findViewById<TextView>(R.id.tvKeypeel).setTextSize(TypedValue.COMPLEX_UNIT_SP, controlSize)
            findViewById<TextView>(R.id.tvKey_zeo).setTextSize(TypedValue.COMPLEX_UNIT_SP, controlSize)
            findViewById<TextView>(R.id.tvWeightKeyConfirm).setTextSize(TypedValue.COMPLEX_UNIT_SP, controlSize)
            findViewById<AppCompatTextView>(R.id.tvKeyClear).setTextSize(TypedValue.COMPLEX_UNIT_SP, controlSize)
            findViewById<TextView>(R.id.tvKeyConfirm).setTextSize(TypedValue.COMPLEX_UNIT_SP, controlSize)
        }, 100)
    }

    // Gives the control keys the same height as the digit keys once laid out
    private fun adjustKeyHeights() {
        // tvKey0 has been measured by the time this runs, and its height is copied to the clear,
        // delete, upper-case and close containers. Layout params are set back on each view so the
        // new height is applied.
        postDelayed({
            KeyboardViewManager.setMaxWith(this@WeightKeyboardView)
            val tvKey0 = findViewById<View>(R.id.tvKey0)

            tvKey0.measuredHeight.let {
                findViewById<AppCompatTextView>(R.id.tvKeyClear).layoutParams.height = it
                (findViewById<AppCompatTextView>(R.id.tvKeyClear).layoutParams.apply {
                    height = it
                }).also {
                    findViewById<AppCompatTextView>(R.id.tvKeyClear).layoutParams = it
                }

                (findViewById<FrameLayout>(R.id.keyDeleteContainer).layoutParams.apply {
                    height = it
                }).also {
                    findViewById<FrameLayout>(R.id.keyDeleteContainer).layoutParams = it
                }

                (findViewById<FrameLayout>(R.id.upperCaseContainer).layoutParams.apply {
                    height = it
                }).also {
                    findViewById<FrameLayout>(R.id.upperCaseContainer).layoutParams = it
                }

                (findViewById<FrameLayout>(R.id.keyCloseKeyboard).layoutParams.apply {
                    height = it
                }).also {
                    findViewById<FrameLayout>(R.id.keyCloseKeyboard).layoutParams = it
                }
            }
        }, 100)
    }

    /**
     * Worked cases with zeroAheadAllowed false. Empty value plus "." gives "0.". Empty plus "00"
     * gives "0". "0" plus "0" or "00" is ignored. "0" plus "." falls through to give "0.". "0"
     * plus "7" replaces the value with "7". "1.2" plus "." is ignored.
     */
    private fun appendValue(_value: String) {
        var value: String = _value
        if (TextUtils.isEmpty(this.value)) {
            when {
                value == "." -> {
                    value = "0."
                }
                value == "00" && !zeroAheadAllowed -> value = "0"
            }
        } else {
            if (this.value == "0") {
                // When zeros ahead are allowed, "0" plus "00" becomes "000".
                if (zeroAheadAllowed) {
                    //允许输入多个0，append
                } else {
                    if (value == "00" || value == "0") {
                        //不允许输入多个0
                        return
                    } else if (value == ".") {

                    } else {
                        setValue(value)
                        return
                    }
                }
            } else {
                if (this.value.contains(".") && value == ".") {
                    return
                }
            }
        }
        setValue(this.value + value)
    }

    fun getValue(): String {
        return value
    }

    fun setValue(value: String) {
        setValue(value, true)
    }

    /**
     * When action is true and the listener returns false, the old value stays. The listener gets
     * the old value first and the new value second.
     */
    fun setValue(value: String, action: Boolean) {
        if (action)
            inputListener?.let {
                if (!it.onValueChange(this.value, value)) return
            }
        this.value = value
    }

    /**
     * Writes the value directly, so onValueChange is not called.
     */
    fun clear() {
        value = ""
    }

    fun setInputListener(inputListener: WeightKeyboardInputListener) {
        this.inputListener = inputListener
    }

    fun getConfirmBtn(): TextView? {
        return findViewById<View>(R.id.tvKeyConfirm) as? TextView
    }

    fun setConfirmText(text: String) {
        (findViewById<View>(R.id.tvKeyConfirm) as? TextView)?.text = text
    }

    fun allowPreposeZero(isAllowPreposed: Boolean) {}

    fun allowZeroAhead() {
        zeroAheadAllowed = true
    }

    /**
     * Removes the point key from view and from click handling. The weights 234 and 113 give tvKey0
     * about twice the width of tvKey00. The casts assume both keys sit in a LinearLayout.
     */
    fun hidePoint() {
        findViewById<TextView>(R.id.tvPoint).run {
            visibility = View.GONE
        }
        findViewById<View>(R.id.tvKey0).apply {
            (this.layoutParams as LinearLayout.LayoutParams).apply {
                weight = 234F
            }.also { layoutParams = it }
        }
        findViewById<View>(R.id.tvKey00).apply {
            (this.layoutParams as LinearLayout.LayoutParams).apply {
                weight = 113F
            }.also { layoutParams = it }
        }
        findViewById<TextView>(R.id.tvPoint).run {
            setOnClickListener(null)
        }
    }

    /**
     * Undoes hidePoint by giving tvKey0 and tvKey00 equal weights of 1 and restoring the point
     * key's click listener.
     */
    fun showPoint() {
        findViewById<TextView>(R.id.tvPoint).run {
            visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tvKey0).apply {
            (this.layoutParams as LinearLayout.LayoutParams).apply {
                weight = 1F
            }.also { layoutParams = it }
        }
        findViewById<TextView>(R.id.tvKey00).apply {
            (this.layoutParams as LinearLayout.LayoutParams).apply {
                weight = 1F
            }.also { layoutParams = it }
        }
        findViewById<TextView>(R.id.tvPoint).run {
            setOnClickListener(this@WeightKeyboardView)
        }
    }

    /**
     * Any mode other than KEYBOARD_MODE_WEIGHT shows the normal panel. Both panels were found in
     * initView, so the !! checks hold unless the inflated layout lacks those ids.
     */
    fun setKeyboardMode(mode: Int) {
        this.keyboardMode = mode
        if (keyboardMode == KEYBOARD_MODE_WEIGHT) {
            weightLayout!!.visibility = View.VISIBLE
            normalLayout!!.visibility = View.GONE
        } else {
            weightLayout!!.visibility = View.GONE
            normalLayout!!.visibility = View.VISIBLE
        }
    }

    /**
     * Switches panels like setKeyboardMode but leaves keyboardMode unchanged.
     */
    fun isWeightMode(boolean: Boolean) {
        if (boolean) {
            this.normalLayout!!.setVisibility(View.GONE)
            this.weightLayout!!.setVisibility(View.VISIBLE)
        } else {
            this.normalLayout!!.setVisibility(View.VISIBLE)
            this.weightLayout!!.setVisibility(View.GONE)
        }
    }

    fun setClearBtnText(text: CharSequence) {
    }

    companion object {
        const val KEYBOARD_MODE_NORMAL: Int = 1
        const val KEYBOARD_MODE_WEIGHT: Int = 2
    }

}
