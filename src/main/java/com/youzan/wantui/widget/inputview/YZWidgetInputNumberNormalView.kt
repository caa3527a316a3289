/*
 * Default variant of the number input: the shared edit layout, a 32dp minimum height, and the base
 * class's drawable backgrounds for the normal and error states.
 */
package com.youzan.wantui.widget.inputview

import android.content.Context
import android.util.AttributeSet

import com.youzan.wantui.R
import com.youzan.wantui.widget.YZWidgetInputNumberAdapterView

class YZWidgetInputNumberNormalView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : YZWidgetInputNumberAdapterView(context, attrs, defStyleAttr) {

    override fun getLayoutId(): Int {
        return R.layout.yzwidget_input_edit
    }

    override fun getMinHeight(): Int {
        return resources.getDimensionPixelSize(R.dimen.dp_32)
    }
}
