/*
 * Shows a check box whose button image is replaced by one of three drawables chosen by mode. The
 * mode and an optional theme are read from XML attributes at construction, and the mode can be
 * changed later through checkBoxMode. Every change of mode or theme goes through
 * applyModeDrawable. That method resolves the drawable against the theme wrapper context, pads its
 * end when the view has text, and sets it as the left compound drawable. A shared no-op click
 * listener is registered during construction.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.InsetDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatCheckBox
import com.youzan.wantui.R

/**
 *
 * 改造 SDK 中的单选按钮和多选按钮样式。支持三种模式：
 * 1. 默认 CheckBox
 * 2. 单选按钮，选中后为对号
 * 3. 单选按钮，选中后为实心圆点
 */
class CheckBoxView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatCheckBox(context!!, attrs, defStyleAttr) {

    /**
     * Each flag is the integer stored in the mode attribute, and init maps it back to its
     * constant.
     */
    enum class CheckBoxMode(var flag: Int) {
        CheckBox(0),
        RadioCircle(1),
        RadioCheck(2);

    }

    /**
     * Theme resource id used for drawable lookups; null means the view's own context is used.
     */
    private var themeStyle: Int? = null

    private var currentMode = CheckBoxMode.CheckBox

    /**
     * Setting a mode reloads the drawable at once, so the new image shows without any further
     * call.
     */
    var checkBoxMode: CheckBoxMode
        get() = currentMode
        set(mode) {
            currentMode = mode
            applyModeDrawable()
        }

    init{
        val a: TypedArray = context!!.obtainStyledAttributes(
            attrs,
            R.styleable.yzwidget_CheckBox
        )
        //获取自定义属性和默认值
        var modeFlag = a.getInt(
            R.styleable.yzwidget_CheckBox_yzwidget_checkbox_mode,
            CheckBoxMode.CheckBox.flag
        );
        // Flags other than 0, 1 and 2 fall back to CheckBox mode, so an unexpected attribute value
        // still yields a valid mode.
        currentMode = when (modeFlag) {
            CheckBoxMode.CheckBox.flag -> CheckBoxMode.CheckBox
            CheckBoxMode.RadioCircle.flag -> CheckBoxMode.RadioCircle
            CheckBoxMode.RadioCheck.flag -> CheckBoxMode.RadioCheck
            else -> CheckBoxMode.CheckBox
        }
        // -1 marks a missing theme attribute; when one is found, the drawable is loaded here with
        // it and then again below.
        val themeStyle = a.getResourceId(R.styleable.yzwidget_CheckBox_yzwidget_checkbox_theme, -1)
        if (themeStyle != -1) {
            setThemeStyle(themeStyle)
        }

        // Registering a listener keeps the view clickable, and since the listener does nothing, a
        // click only toggles the checked state.
        setOnClickListener(NoOpClickListener.instance)

        a.recycle()

        applyModeDrawable()
    }

    private fun applyModeDrawable() {
        val context = themeStyleContext
        val padding = drawableRightPadding
        val diam = drawableDiam
        var drawable = when (checkBoxMode) {
            CheckBoxMode.CheckBox -> AppCompatResources.getDrawable(
                context, R.drawable.yzwidget_check_box_round
            )
            CheckBoxMode.RadioCircle -> AppCompatResources.getDrawable(
                context, R.drawable.yzwidget_bg_radio_circle
            )
            CheckBoxMode.RadioCheck -> AppCompatResources.getDrawable(
                context, R.drawable.yzwidget_bg_radio_check
            )
            else -> AppCompatResources.getDrawable(
                context, R.drawable.yzwidget_check_box_round
            )
        }

        // With a diameter of 48 px and padding of 16 px, the drawable becomes 64 by 48 px: the
        // image fills the first 48 px and the rest forms a gap before the text.
        drawable = InsetDrawable(drawable!!, 0, 0, padding, 0)
//        padding 只会加到尾部，需要手动指定 bounds
        drawable.setBounds(0, 0, diam + padding, diam)
        setCompoundDrawables(drawable, null, null, null)
    }

    private val drawableDiam: Int
        get() {
            return resources.getDimensionPixelSize(R.dimen.dp_24)
        }

    private val drawableRightPadding: Int
        get() {
            // Padding is decided from the text at the moment the drawable is applied; an empty
            // label gets none, so the image is not offset.
            return if (TextUtils.isEmpty(text)) 0 else resources.getDimensionPixelSize(R.dimen.dp_8)
        }

    private val themeStyleContext: Context
        get() {
            // A new wrapper is built on each call, layering themeStyle over the view's context for
            // resource lookups.
            return if (themeStyle != null) {
                ContextThemeWrapper(context, themeStyle!!)
            } else {
                context
            }
        }

    /**
     * 支持指定 theme
     */
    fun setThemeStyle(style: Int) {
        themeStyle = style
        // The style is applied through a wrapper context with force = true, so its values override
        // existing ones only for this view. The drawables reloaded next resolve against it.
        applyModeDrawable()
    }

}
