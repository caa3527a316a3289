/*
 * An on-screen keyboard widget that keeps the typed text in `value` and asks a
 * KeyboardInputListener to approve each change before storing it. The constructor inflates the key
 * layout, gathers the character keys into keyViews and makes this view the click listener for them
 * and the control keys, then applies dark styling. onClick routes each press by view id to
 * appendInput, setValue, a pad switch or a listener callback. Sizing is deferred: text sizes are
 * set after the first layout pass, and adjustKeyLayout copies a measured key size onto the control
 * keys 10 ms later, so many visibility changes call it again.
 */
package com.youzan.wantui.widget.keyboard

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.youzan.wantui.R

/**
 * One onClick handles every key, so each key must have both its id in onClick's `when` and this
 * view as its listener.
 */
class KeyboardView : LinearLayout, View.OnClickListener {
    companion object {
        /**
         * Mode in which tvKey123 and tvKeyAbc switch between the letter pad and the number pad.
         */
        const val KEYBOARD_MODE_NORMAL = 1

        /**
         * Mode with only the number pad, where tvKeyAbc is relabelled "." and adds a decimal
         * point.
         */
        const val KEYBOARD_MODE_DIGITAL = 2

    }

    private var numberLayout: View? = null

    private var abcLayout: ViewGroup? = null

    private var containerView: View?=null

    private var upperCaseContainer: View? = null

    private var upperCaseIcon: ImageView? = null

    /**
     * Holds the last dark flag passed in; the colours themselves are applied by setDarkModeInner.
     */
    private var drakMode = false

    /**
     * Current input; changed through setValue, except clear(), which resets it without asking the
     * listener.
     */
    private var value = ""

    /**
     * Starts true, so initViews uppercases the letter labels; the upperCaseContainer key flips it.
     */
    private var upperCase = true

    /**
     * When false, appendInput stops the value from becoming repeated zeros such as "00".
     */
    private var preposeZeroAllowed = false

    private var keyboardMode = KEYBOARD_MODE_NORMAL

    /**
     * Kept so every pad switch can recompute the case key's visibility through suppportUpperCase.
     */
    private var upperCaseSupported = false

    private var inputListener: KeyboardInputListener? = null

    /**
     * Character keys plus tvKey123 and tvKeyAbc; these get restyled and case-converted, the
     * control keys do not.
     */
    private val keyViews = ArrayList<TextView>()

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * `context!!` throws on a null context; dark styling runs after initViews because it needs
     * keyViews filled.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context!!)
        // 默认使用深色模式
        this.drakMode = true
        setDarkModeInner(true)
    }

    private fun initViews(context: Context) {
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.yzwidget_divider_keyboard)
        clipToPadding = true
        // From API 21 children are clipped to the outline of the view's background.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            clipToOutline =true
            outlineProvider = ViewOutlineProvider.BACKGROUND
        }
        clipChildren = true
        // Adds the layout as children of this view, so the findViewById calls below search it.
        inflate(context, R.layout.yzwidget_keyboard_layout, this)
        numberLayout = findViewById(R.id.number_layout)

        abcLayout = findViewById(R.id.abc_layout)
        upperCaseContainer = findViewById(R.id.upperCaseContainer)
        upperCaseIcon = findViewById(R.id.ivUpperCase)
        containerView = findViewById(R.id.container)
        // Every id here must also appear in onClick, otherwise the key gets a listener but does
        // nothing.
        keyViews.add(findViewById(R.id.tvKey00))
        keyViews.add(findViewById(R.id.tvKey0))
        keyViews.add(findViewById(R.id.tvKey1))
        keyViews.add(findViewById(R.id.tvKey2))
        keyViews.add(findViewById(R.id.tvKey3))
        keyViews.add(findViewById(R.id.tvKey4))
        keyViews.add(findViewById(R.id.tvKey5))
        keyViews.add(findViewById(R.id.tvKey6))
        keyViews.add(findViewById(R.id.tvKey7))
        keyViews.add(findViewById(R.id.tvKey8))
        keyViews.add(findViewById(R.id.tvKey9))
        keyViews.add(findViewById(R.id.tvKeyA))
        keyViews.add(findViewById(R.id.tvKeyB))
        keyViews.add(findViewById(R.id.tvKeyC))
        keyViews.add(findViewById(R.id.tvKeyD))
        keyViews.add(findViewById(R.id.tvKeyE))
        keyViews.add(findViewById(R.id.tvKeyF))
        keyViews.add(findViewById(R.id.tvKeyG))
        keyViews.add(findViewById(R.id.tvKeyH))
        keyViews.add(findViewById(R.id.tvKeyI))
        keyViews.add(findViewById(R.id.tvKeyJ))
        keyViews.add(findViewById(R.id.tvKeyK))
        keyViews.add(findViewById(R.id.tvKeyL))
        keyViews.add(findViewById(R.id.tvKeyM))
        keyViews.add(findViewById(R.id.tvKeyN))
        keyViews.add(findViewById(R.id.tvKeyO))
        keyViews.add(findViewById(R.id.tvKeyP))
        keyViews.add(findViewById(R.id.tvKeyQ))
        keyViews.add(findViewById(R.id.tvKeyR))
        keyViews.add(findViewById(R.id.tvKeyS))
        keyViews.add(findViewById(R.id.tvKeyT))
        keyViews.add(findViewById(R.id.tvKeyU))
        keyViews.add(findViewById(R.id.tvKeyV))
        keyViews.add(findViewById(R.id.tvKeyW))
        keyViews.add(findViewById(R.id.tvKeyX))
        keyViews.add(findViewById(R.id.tvKeyY))
        keyViews.add(findViewById(R.id.tvKeyZ))
        keyViews.add(findViewById(R.id.tvKey123))
        keyViews.add(findViewById(R.id.tvKeyAbc))
        keyViews.forEach {
            it.setOnClickListener(this)
        }

        // Control keys are not in keyViews, so they need their own listener and are skipped by
        // setUpperCase.
        findViewById<View>(R.id.keyDeleteContainer).setOnClickListener(this)
        findViewById<View>(R.id.tvKeyConfirm).setOnClickListener(this)
        findViewById<View>(R.id.upperCaseContainer).setOnClickListener(this)
        findViewById<View>(R.id.keyCloseKeyboard).setOnClickListener(this)
        findViewById<View>(R.id.tvKeyClear).setOnClickListener(this)
        gravity = Gravity.CENTER
        // Needs upperCaseIcon found above and keyViews filled, since it sets the icon and rewrites
        // the labels.
        setUpperCase(upperCase)
        // 等布局绘制完成后再设置字体大小
        scaleKeyTextSizes()

        // 调整按键宽高及边距
        adjustKeyLayout()
    }

    /**
     * With zeros blocked: "" plus "00" gives "0"; "0" plus "0" or "00" is dropped; "0" plus "5"
     * gives "05"; "" plus "7" gives "7". With zeros allowed, input is appended as is.
     */
    private fun appendInput(input: String) {
        if (preposeZeroAllowed) {
            setValue("$value$input")
        } else {
            val value = this.value
            val i = if (TextUtils.isEmpty(value)) {
                // 当前值为空时 输入“00”只追加一个“0”
                if ("00" == input) 1 else 0
            } else {
                // 无前置零时 禁用前置输入零
                if ("0" == value && ("00" == input || "0" == input)) 2 else 0
            }
            // Code 2 rejects the key; code 1 swaps "00" for a single "0". setValue can still be
            // vetoed by the listener.
            if (i != 2) {
                setValue(value + if (i == 1) "0" else input)
            }
        }
    }

    /**
     * Posted so measuredHeight holds the laid-out keyboard height, which KeyboardViewManager turns
     * into CONTENT sizes for character keys and CONTROL sizes for confirm and clear.
     */
    private fun scaleKeyTextSizes() {
        post {
            val textSize = KeyboardViewManager.getScaleTextSize(context, measuredHeight, KeyboardViewManager.KeyboardTextType.CONTENT)
            keyViews.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize) }
            val controlTextSize = KeyboardViewManager.getScaleTextSize(context, measuredHeight, KeyboardViewManager.KeyboardTextType.CONTROL)
            findViewById<TextView>(R.id.tvKeyConfirm).setTextSize(TypedValue.COMPLEX_UNIT_SP, controlTextSize)
            findViewById<AppCompatTextView>(R.id.tvKeyClear).setTextSize(TypedValue.COMPLEX_UNIT_SP, controlTextSize)
        }
    }

    /**
     * After 10 ms it takes tvKey1's measured size, or tvKeyA's when the letter pad is visible or
     * tvKey1 measured 0 (number pad gone), and applies that size to other keys.
     */
    private fun adjustKeyLayout() {
        postDelayed({
            var height = findViewById<TextView>(R.id.tvKey1).measuredHeight
            var width = findViewById<TextView>(R.id.tvKey1).measuredWidth
            if (abcLayout?.visibility == View.VISIBLE || height == 0) {
                height = findViewById<TextView>(R.id.tvKeyA).measuredHeight
                width = findViewById<TextView>(R.id.tvKeyA).measuredWidth
            }
            val customView = findViewById<AppCompatTextView>(R.id.tvKeyClear)
            // Only visible control keys get the key height, and weight resets to 0, so the fixed
            // height replaces any weight share.
            if (customView != null && customView.visibility == View.VISIBLE) {
                customView.applyLayoutParams(height = height)
            }
            val keyDeleteContainer = findViewById<FrameLayout>(R.id.keyDeleteContainer)
            if (keyDeleteContainer != null && keyDeleteContainer.visibility == View.VISIBLE) {
                keyDeleteContainer.applyLayoutParams(height = height)
            }
            val upperCaseContainer = findViewById<FrameLayout>(R.id.upperCaseContainer)
            if (upperCaseContainer != null && upperCaseContainer.visibility == View.VISIBLE) {
                upperCaseContainer.applyLayoutParams(height = height)
            }
            val keyCloseContainer = findViewById<FrameLayout>(R.id.keyCloseKeyboard)
            if (keyCloseContainer != null && keyCloseContainer.visibility == View.VISIBLE) {
                keyCloseContainer.applyLayoutParams(height = height)
            }
            val keyAbc = findViewById<TextView>(R.id.tvKeyAbc)
            // tvKeyAbc and tvKey00 get both width and height whether they are visible or not.
            keyAbc.applyLayoutParams(width = width, height = height)
            val keyZero = findViewById<TextView>(R.id.tvKey00)
            keyZero.applyLayoutParams(width = width, height = height)

            val abcLayout = findViewById<View>(R.id.abc_layout)
            if (abcLayout != null && abcLayout.visibility == View.VISIBLE) {
                val tvKey123 = findViewById<TextView>(R.id.tvKey123)
                // 123键宽度与U键、T键宽度之和（含U键左边距）一致
                tvKey123.applyLayoutParams(width = findViewById<TextView>(R.id.tvKeyU).measuredWidth +
                        (findViewById<TextView>(R.id.tvKeyU).layoutParams as LinearLayout.LayoutParams).leftMargin + findViewById<TextView>(R.id.tvKeyT).measuredWidth)

                val controlParentView = findViewById<View>(R.id.controlParentView)
                // Inside this LinearLayout subclass `LayoutParams` means
                // LinearLayout.LayoutParams, so controlParentView's parent must be a LinearLayout
                // or the cast throws.
                val lpParams = controlParentView.layoutParams as LayoutParams
                // The control column's left margin copies the gap before U on the letter pad, or
                // before tvKey9 on the number pad.
                lpParams.leftMargin = (findViewById<TextView>(R.id.tvKeyU).layoutParams as LayoutParams).leftMargin
                controlParentView.layoutParams = lpParams
            } else {
                val controlParentView = findViewById<View>(R.id.controlParentView)
                val lpParams = controlParentView.layoutParams as LayoutParams
                lpParams.leftMargin = (findViewById<TextView>(R.id.tvKey9).layoutParams as LayoutParams).leftMargin
                controlParentView.layoutParams = lpParams
            }

        }, 10L)

    }

    /**
     * Dark uses the base colour background with dark key drawables; light uses a transparent
     * background. Confirm is not restyled in either case.
     */
    private fun setDarkModeInner(dark: Boolean) {
        if (dark) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.yzwidget_base_n3))
            keyViews.forEach {
                it.setBackgroundResource(R.drawable.yzwidget_keyboard_key_dark)
            }
            findViewById<AppCompatTextView>(R.id.tvKeyClear).setBackgroundResource(R.drawable.yzwidget_keyboard_key_dark)
            findViewById<FrameLayout>(R.id.keyDeleteContainer).setBackgroundResource(R.drawable.yzwidget_keyboard_key_dark)
            findViewById<FrameLayout>(R.id.upperCaseContainer).setBackgroundResource(R.drawable.yzwidget_keyboard_key_dark)
            findViewById<FrameLayout>(R.id.keyCloseKeyboard).setBackgroundResource(R.drawable.yzwidget_keyboard_key_dark)
        } else {
            setBackgroundColor(ContextCompat.getColor(context, R.color.yzwidget_transparent))
            keyViews.forEach {
                it.setBackgroundResource(R.drawable.yzwidget_keyboard_key_light)
            }
            findViewById<AppCompatTextView>(R.id.tvKeyClear).setBackgroundResource(R.drawable.yzwidget_keyboard_key_light)
            findViewById<FrameLayout>(R.id.keyDeleteContainer).setBackgroundResource(R.drawable.yzwidget_keyboard_key_light)
            findViewById<FrameLayout>(R.id.upperCaseContainer).setBackgroundResource(R.drawable.yzwidget_keyboard_key_light)
            findViewById<FrameLayout>(R.id.keyCloseKeyboard).setBackgroundResource(R.drawable.yzwidget_keyboard_key_light)
        }
    }

    /**
     * The case key's icon shows the current case.
     */
    private fun setUpperCase(isUpperCase: Boolean) {
        if (isUpperCase) {
            upperCaseIcon!!.setImageResource(R.drawable.yzwidget_icon_upper_case_normal)
        } else {
            upperCaseIcon!!.setImageResource(R.drawable.yzwidget_icon_lower_case_normal)
        }
        keyViews.forEach {
            // Only one-character labels change, so "00", "123" and "ABC" keep their case;
            // appendInput later reads these labels, so the case chosen here decides the letter
            // typed.
            if (it.text.length == 1) {
                if (isUpperCase) {
                    it.text = it.text.toString().uppercase()
                } else {
                    it.text = it.text.toString().lowercase()
                }
            }
        }
    }

    /**
     * 前置零
     * @param allowed Boolean
     */
    fun allowPreposeZero(allowed: Boolean) {
        preposeZeroAllowed = allowed
    }

    /**
     * Does not call the listener's onValueChange, unlike setValue("").
     */
    fun clear() {
        value = ""
    }

    fun getValue(): String {
        return value
    }

    /**
     * Set confirm text
     */
    fun setConfirmText(text: String) {
        (findViewById<View>(R.id.tvKeyConfirm) as? TextView)?.text = text

    }

    /**
     * @param paddingWithDarkMode 是否同时调整容器内边距
     */
    @JvmOverloads
    fun setDarkMode(dark: Boolean, paddingWithDarkMode: Boolean = false) {
        if (paddingWithDarkMode) {
            if (dark) {
                val padding = context.resources.getDimensionPixelSize(R.dimen.dp_10)
                containerView?.setPadding(padding, padding, padding, padding)
            } else {
                containerView?.setPadding(0, 0, 0, 0)
            }
        }
        // Key sizes are re-measured after the padding change; the restyle is posted to run after
        // pending work.
        adjustKeyLayout()
        this.drakMode = dark
        post {
            setDarkModeInner(dark)
        }
    }

    @Deprecated("过期，不对外提供功能")
    fun setClearBtnText(text: CharSequence) {
    }

    fun setInputListener(inputListener: KeyboardInputListener) {
        this.inputListener = inputListener
    }


    /**
     * 获取确认按钮
     */
    fun getConfirmBtn(): TextView? {
        return findViewById<View>(R.id.tvKeyConfirm) as? TextView
    }

    /**
     * 获取自定义按钮
     */
    fun getCustomView(): TextView {
        return findViewById<AppCompatTextView>(R.id.tvKeyClear)
    }

    /**
     * 设置键盘模式
     * @param mode Int
     */
    fun setKeyboardMode(mode: Int) {
        adjustKeyLayout()
        this.keyboardMode = mode
        // Digital hides the letter pad, so suppportUpperCase hides the case key. Normal only
        // relabels the key and hides the custom key; it leaves the current pad as is.
        if (mode == KEYBOARD_MODE_DIGITAL) {
            abcLayout!!.visibility = View.GONE
            numberLayout!!.visibility = View.VISIBLE
            suppportUpperCase(upperCaseSupported)
            findViewById<TextView>(R.id.tvKeyAbc).text = "."
        } else {
            findViewById<TextView>(R.id.tvKeyAbc).text = "ABC"
            getCustomView().visibility = View.GONE
        }
    }

    /**
     * 隐藏双零按钮
     */
    fun hideDoubleZero() {
        adjustKeyLayout()
        // Has no effect in normal mode; the same holds for the other dot and double-zero toggles.
        if (keyboardMode == KEYBOARD_MODE_DIGITAL) {
            findViewById<TextView>(R.id.tvKey00).visibility = View.GONE
            findViewById<TextView>(R.id.tvKey00).setOnClickListener(null)
        }
    }

    /**
     * 显示双零按钮
     */
    fun showDoubleZero() {
        adjustKeyLayout()
        if (keyboardMode == KEYBOARD_MODE_DIGITAL) {
            findViewById<TextView>(R.id.tvKey00).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvKey00).setOnClickListener(this)
        }
    }

    /**
     * 隐藏“.”按钮
     */
    fun hideDot() {
        adjustKeyLayout()
        if (keyboardMode == KEYBOARD_MODE_DIGITAL) {
            findViewById<TextView>(R.id.tvKeyAbc).visibility = View.GONE
            findViewById<TextView>(R.id.tvKeyAbc).setOnClickListener(null)
        }
    }

    /**
     * 显示“.”按钮
     */
    fun showDot() {
        adjustKeyLayout()
        if (keyboardMode == KEYBOARD_MODE_DIGITAL) {
            findViewById<TextView>(R.id.tvKeyAbc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvKeyAbc).setOnClickListener(this)
        }
    }


    /**
     * 同时隐藏“.”和“00”按钮
     */
    fun hideDotAndShortcutZero() {
        if (keyboardMode == KEYBOARD_MODE_DIGITAL) {
            findViewById<TextView>(R.id.tvKey00).visibility = View.GONE
            findViewById<TextView>(R.id.tvKeyAbc).visibility = View.GONE
            findViewById<TextView>(R.id.tvKey00).setOnClickListener(null)
            findViewById<TextView>(R.id.tvKeyAbc).setOnClickListener(null)
        }
    }

    /**
     * 同时显示“.”和“00”按钮
     */
    fun showDotAndShortcutZero() {
        adjustKeyLayout()
        if (keyboardMode == KEYBOARD_MODE_DIGITAL) {
            findViewById<TextView>(R.id.tvKey00).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvKeyAbc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvKey00).setOnClickListener(this)
            findViewById<TextView>(R.id.tvKeyAbc).setOnClickListener(this)
        }
    }

    /**
     * Showing is immediate; hiding plays yzwidget_keyboard_hide and sets GONE only when it ends,
     * so the view stays visible during the animation.
     */
    fun setKeyboardVisible(visible: Boolean) {
        if (visible) {
            visibility = View.VISIBLE
        } else {
            val animation = AnimationUtils.loadAnimation(context, R.anim.yzwidget_keyboard_hide)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
            startAnimation(animation)
        }
    }

    /**
     * When action is true and a listener is set, onValueChange(old, new) returning false drops the
     * change; action false stores the value silently.
     */
    @JvmOverloads
    fun setValue(value: String, action: Boolean = true) {
        if (action) {
            inputListener?.let {
                if (!it.onValueChange(this.value, value)) {
                    return
                }
            }
        }
        this.value = value
    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            // Letter and digit keys append their current label text.
            R.id.tvKey0, R.id.tvKey1, R.id.tvKey2, R.id.tvKey3, R.id.tvKey4,
            R.id.tvKey5, R.id.tvKey6, R.id.tvKey7, R.id.tvKey8, R.id.tvKey9,
            R.id.tvKey00,
            R.id.tvKeyA, R.id.tvKeyB, R.id.tvKeyC, R.id.tvKeyD, R.id.tvKeyE,
            R.id.tvKeyF, R.id.tvKeyG, R.id.tvKeyH, R.id.tvKeyI, R.id.tvKeyJ,
            R.id.tvKeyK, R.id.tvKeyL, R.id.tvKeyM, R.id.tvKeyN, R.id.tvKeyO,
            R.id.tvKeyP, R.id.tvKeyQ, R.id.tvKeyR, R.id.tvKeyS, R.id.tvKeyT,
            R.id.tvKeyU, R.id.tvKeyV, R.id.tvKeyW, R.id.tvKeyX, R.id.tvKeyY,
            R.id.tvKeyZ -> appendInput((v as TextView).text.toString())
            R.id.tvKey123, R.id.tvKeyAbc -> {
                adjustKeyLayout()
                // Digital mode adds at most one point: "" gives "0.", "12" gives "12.", "1.5" is
                // unchanged. This bypasses appendInput's zero rules.
                if (keyboardMode == KEYBOARD_MODE_DIGITAL) {
                    if (!value.contains(".")) {
                        //整数为空必须显示“0.”
                        if (value.isBlank()) {
                            setValue("0.")
                        } else {
                            setValue("$value.")
                        }
                    }
                } else {
                    // Normal mode: 123 shows the number pad, ABC shows the letter pad, then the
                    // case key follows the visible pad.
                    if (id == R.id.tvKey123) {
                        adjustKeyLayout()
                        abcLayout!!.visibility = View.GONE
                        numberLayout!!.visibility = View.VISIBLE
                    } else {
                        abcLayout!!.visibility = View.VISIBLE
                        numberLayout!!.visibility = View.GONE
                    }
                    suppportUpperCase(upperCaseSupported)
                }
            }
            R.id.tvKeyClear -> {
                // A listener returning true from onClearClicked has handled the press; otherwise,
                // or with no listener, the value is cleared through setValue.
                if (inputListener?.onClearClicked(this) != true) {
                    setValue("")
                }
            }

            R.id.keyDeleteContainer -> {
                // An empty value is ignored; otherwise the last character goes, so "12." becomes
                // "12".
                if (value.isEmpty()) return
                setValue(value.substring(0, value.length - 1))
            }
            R.id.tvKeyConfirm -> {
                // The keyboard stays visible after submit.
                inputListener?.onSubmit(value)
            }
            R.id.upperCaseContainer -> {
                upperCase = !upperCase
                setUpperCase(upperCase)
            }
            R.id.keyCloseKeyboard -> {
                // The listener is told before the hide animation starts.
                inputListener?.onCloseClicked()
                setKeyboardVisible(false)
            }

        }
    }

    fun suppportUpperCase(supported: Boolean) {
        upperCaseSupported = supported
        // The case key shows only when it is supported and the letter pad is visible.
        val showUpperCase = supported && abcLayout!!.visibility == View.VISIBLE
        upperCaseContainer!!.visibility = if (showUpperCase) View.VISIBLE else View.GONE
    }

    fun showABCLayout(show: Boolean) {
        adjustKeyLayout()
        getCustomView().visibility = View.GONE
        // Switches pads directly, without regard to keyboardMode.
        abcLayout!!.visibility = if (show) View.VISIBLE else View.GONE
        numberLayout!!.visibility = if (show) View.GONE else View.VISIBLE
        suppportUpperCase(upperCaseSupported)
    }

    fun setCloseButtonVisibility(show: Boolean) {
        adjustKeyLayout()
        findViewById<View>(R.id.keyCloseKeyboard).visibility = if (show) View.VISIBLE else View.GONE
    }
}

/**
 * A null width or height keeps the current value, but weight always becomes the given value (0 by
 * default); reassigning layoutParams requests a new layout. The cast throws unless the view sits
 * in a LinearLayout.
 */
private fun View.applyLayoutParams(width: Int? = null, height: Int? = null, weight: Float = 0f) {
    val params = layoutParams as LinearLayout.LayoutParams
    width?.let { params.width = it }
    height?.let { params.height = it }
    params.weight = weight
    layoutParams = params
}
