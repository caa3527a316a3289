/*
 * Binds the dark square stepper layout's view ids and its enable/disable colors, and adds no
 * behavior of its own beyond that wiring.
 */
package com.youzan.wantui.widget.stepper

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.TextView
import com.youzan.wantui.R
import com.youzan.wantui.widget.StepperAdapterView

class YZWidgetStepperSquareDarkView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : StepperAdapterView(context, attrs, defStyleAttr) {

    /**
     * Looked up on every access; `findViewById` returns null until the layout has been inflated.
     */
    override val amountView: EditText?
        get() {
            return findViewById(R.id.text_amount)
        }

    override val decoratorView: TextView?
        get() {
            return findViewById(R.id.decorator_view)
        }

    override fun getLayoutId(): Int {
        return R.layout.yzwidget_stepper_square_dark
    }

    override val addView: TextView?
        get() {
            return findViewById(R.id.btn_add)
        }

    override val minusView: TextView?
        get() {
            return findViewById(R.id.btn_minus)
        }

    override fun getEnableColorRes(): Int {
        return R.color.yzwidget_base_n8
    }

    override fun getDisableColorRes(): Int {
        return R.color.yzwidget_base_n5
    }
}
