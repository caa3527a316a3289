/*
 * Gives a square, light-styled stepper by filling in the StepperAdapterView hooks. It supplies a
 * layout resource, lookups of the minus, add, amount and decorator views in that layout, enabled
 * and disabled color resources, a stroked background and a maximum auto-size text size. Each view
 * property calls findViewById on every read, so it returns null if the inflated layout lacks that
 * id.
 */
package com.youzan.wantui.widget.stepper

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.youzan.wantui.R
import com.youzan.wantui.iconfont.YZIconFontView
import com.youzan.wantui.widget.StepperAdapterView

class YZWidgetStepperSquareLightView  : StepperAdapterView {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    override fun getLayoutId(): Int {
        return R.layout.yzwidget_stepper_square_light
    }

    /**
     * The minus and add buttons are found as YZIconFontView but exposed as plain TextView.
     */
    override val minusView: TextView?
        get() = findViewById<YZIconFontView>(R.id.btn_minus)

    override val addView: TextView?
        get() = findViewById<YZIconFontView>(R.id.btn_add)

    override val amountView: EditText?
        get() = findViewById<AppCompatEditText>(R.id.text_amount)

    override val decoratorView: TextView?
        get() = findViewById<AppCompatTextView>(R.id.decorator_view)

    override fun getEnableColorRes(): Int {
        return R.color.yzwidget_base_n8
    }

    override fun getDisableColorRes(): Int {
        return R.color.yzwidget_base_n5
    }

    /**
     * The base setup runs first, so this background is the one left in place if that setup sets
     * one too.
     */
    override fun initView() {
        super.initView()
        setBackgroundResource(R.drawable.yzwidget_bg_stroke_corner_n9)
    }

    /**
     * Returns whole pixels, converted from the dimension resource.
     */
    override fun getAutoSizeMaxTextsizeTypePX(): Int {
        return resources.getDimensionPixelSize(R.dimen.yzwidget_base_font_9)
    }
}
