/*
 * Combines a text field, a tip line, a scan/clear icon and a KeyboardView into one input panel;
 * the view registers itself as the keyboard's KeyboardInputListener, so every value change passes
 * through onValueChange here before reaching the outside listener. That outer listener decides
 * whether each change is accepted, and the field then shows either the new or the previous value.
 * Most public methods just forward to the inner KeyboardView. The scanVisible and
 * customSizeEnabled flags come from XML attributes or setters. refreshScanIcon must run after any
 * change to the text or to scanVisible so the icon matches them.
 */
package com.youzan.wantui.widget.keyboard

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.youzan.wantui.R
import com.youzan.wantui.util.DensityUtil

/**
 * 键盘输入按钮控件
 * - 有键盘
 * - 有输入框
 * - 有扫码按钮
 */
@Suppress("NAME_SHADOWING")
class KeyboardInput @JvmOverloads @SuppressLint("CustomViewStyleable")
constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr),
        KeyboardInputListener {

    /**
     * Outer receiver of submit, value-change and scan callbacks; while null, every change is
     * accepted and scan clicks do nothing.
     */
    private var listener: KeyboardInputListener? = null
    private var scanVisible = true
    private var customSizeEnabled = false


    /**
     * The layout must be inflated before any findViewById, and the styled attributes are read
     * before the TypedArray is recycled; dark mode is switched on by default at the end.
     */
    init {
        inflate(context, R.layout.yzwidget_keyboard_input, this)
        if (context != null) {
            // Sets only a minimum height; the actual size is decided in onMeasure.
            minimumHeight = DensityUtil.dip2px(context, 394.0)
        }
        getKeyboard().setInputListener(this)

        val typedArray = context!!.obtainStyledAttributes(attrs, R.styleable.yzwidget_KeyboardInput)

        findViewById<TextView>(R.id.text_input).hint = typedArray.getText(R.styleable.yzwidget_KeyboardInput_yzwidget_input_hint)
        scanVisible = typedArray.getBoolean(R.styleable.yzwidget_KeyboardInput_yzwidget_show_scanner, false)
        getScanIcon().visibility = if (scanVisible) View.VISIBLE else View.GONE
        customSizeEnabled = typedArray.getBoolean(R.styleable.yzwidget_KeyboardInput_yzwidget_customSize, false);
        // Overrides the visibility set just above, because text content and scanVisible together
        // decide the icon state.
        refreshScanIcon()

        typedArray.recycle()
        setDarkMode(true)
    }

    /**
     * Gives the icon one of three states, with non-empty text taking priority: a clear icon that
     * sets the keyboard value to an empty string, then a scan icon that calls onScanClicked when
     * scanVisible is true, otherwise hidden. A clear icon therefore appears even when scanning is
     * turned off.
     */
    private fun refreshScanIcon() {
        val textInput = findViewById<TextView>(R.id.text_input)
        if (textInput.text.toString().isNotEmpty()) {
            getScanIcon().visibility = View.VISIBLE
            getScanIcon().setImageResource(R.drawable.yzwidget_keyboard_icon_clear)
            getScanIcon().setOnClickListener { getKeyboard().setValue("") }
        } else if (scanVisible) {
            getScanIcon().visibility = View.VISIBLE
            getScanIcon().setImageResource(R.drawable.yzwidget_keyboard_icon_scan)
            getScanIcon().setOnClickListener { listener?.onScanClicked() }
        } else {
            getScanIcon().visibility = View.GONE
        }

    }

    fun allowPreposeZero(mIsAllowPreposeZero: Boolean) {
        getKeyboard().allowPreposeZero(mIsAllowPreposeZero)
    }

    fun getConfirmBtn(): TextView? {
        return getKeyboard().getConfirmBtn()
    }

    fun getKeyBoardView(): KeyboardView {
        return findViewById(R.id.keyboard)
    }

    fun getKeyboard(): KeyboardView = findViewById<KeyboardView>(R.id.keyboard)

    fun getScanIcon(): AppCompatImageView = findViewById<AppCompatImageView>(R.id.scan_icon)

    fun getValue(): String = getKeyboard().getValue()

    fun hideDotAndShortcutZero() {
        getKeyboard().hideDotAndShortcutZero()
    }

    /**
     * Unless customSizeEnabled is true, the parent's measure specs are ignored and the view is
     * forced to exactly the dp_480 by dp_394 dimension sizes; setSupportCustomSize only changes
     * which branch the next measure pass takes.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (customSizeEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(resources.getDimensionPixelSize(R.dimen.dp_480), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(resources.getDimensionPixelSize(R.dimen.dp_394), MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onSubmit(value: String) {
        listener?.onSubmit(value)
    }

    /**
     * Acts as a filter between the keyboard and the outer listener: with no listener, or a
     * listener returning true, the field shows after; otherwise it shows before. For example, with
     * before "12" and after "123", a listener returning false leaves "12" visible and returns
     * false to the keyboard. The tip is cleared only when the resulting text is empty.
     */
    override fun onValueChange(before: String, after: String): Boolean {
        val isAccept = listener?.onValueChange(before, after) ?: true
        if (isAccept) findViewById<TextView>(R.id.text_input).text = after
        else findViewById<TextView>(R.id.text_input).text = before

        val inputText = findViewById<TextView>(R.id.text_input).text.toString()
        if (inputText.isEmpty()) findViewById<TextView>(R.id.txt_tip).text = ""

        refreshScanIcon()
        return isAccept
    }

    fun setConfirmText(text: String) {
        getKeyboard().setConfirmText(text)
    }

    fun setDarkMode(dark: Boolean) {
        getKeyboard().setDarkMode(dark, true)
    }

    // 2 为数字键盘，1 为普通键盘
    fun setDigitalKeyboard(isDigital: Boolean) = getKeyboard().setKeyboardMode(if (isDigital) 2 else 1)

    fun setHint(text: String) {
        findViewById<TextView>(R.id.text_input).hint = text
    }

    fun setKeyboardListener(listener: KeyboardInputListener) {
        this.listener = listener
    }

    fun setSupportCustomSize(supportCustomSize: Boolean) {
        this.customSizeEnabled = supportCustomSize
    }

    fun setTip(charSequence: CharSequence) {
        findViewById<TextView>(R.id.txt_tip).text = charSequence
    }

    /**
     * A null value is passed on as an empty string.
     */
    fun setValue(value: String?) = getKeyboard().setValue(value ?: "")

    fun showABCLayout(show: Boolean) {
        getKeyboard().showABCLayout(show)
    }

    fun showDotAndShortcutZero() {
        getKeyboard().showDotAndShortcutZero()
    }

    /**
     * Only changes what the icon shows while the text is empty; non-empty text keeps the clear
     * icon.
     */
    fun showScan(show: Boolean) {
        scanVisible = show
        refreshScanIcon()
    }

    fun suppportUpperCase(isSupport: Boolean) {
        getKeyboard().suppportUpperCase(isSupport)
    }
}
