/*
 * Binds the circle stepper layout's view ids and colors, and swaps the input's background when
 * keyboard input is toggled: a clickable drawable when it is on, transparent when it is off. Each
 * view getter calls `findViewById` on every access.
 */
package com.youzan.wantui.widget.stepper

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.TextView
import com.youzan.wantui.R
import com.youzan.wantui.widget.StepperAdapterView

class YZWidgetStepperCircleView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : StepperAdapterView(context, attrs, defStyleAttr) {
    override fun showKeyboard(show: Boolean) {
        super.showKeyboard(show)
        // The background tracks `show`, so the input only looks tappable while keyboard entry is
        // possible.
        decoratorView?.setBackgroundResource(
            if (show) {
                R.drawable.yzwidget_bg_stepper_input_clickable
            } else {
                R.color.yzwidget_transparent
            }
        )
    }

    init {
        // Calls `canShowKeyboard` rather than `showKeyboard`, so construction enables input
        // without changing the background.
        canShowKeyboard(true)
    }

    override val amountView: EditText?
        get() {
            return findViewById(R.id.text_amount)
        }

    override val decoratorView: TextView?
        get() {
            return findViewById(R.id.decorator_view)
        }

    override fun getLayoutId(): Int {
        return R.layout.yzwidget_stepper_circle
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
        return R.color.yzwidget_base_dsb4
    }

    override fun getDisableColorRes(): Int {
        return R.color.yzwidget_base_dsb2
    }
}
