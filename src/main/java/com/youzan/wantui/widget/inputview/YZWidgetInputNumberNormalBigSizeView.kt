/*
 * Larger variant of the number input that uses the shared edit layout with a 40dp minimum height.
 */
package com.youzan.wantui.widget.inputview

import android.content.Context
import android.util.AttributeSet

import com.youzan.wantui.R
import com.youzan.wantui.widget.YZWidgetInputNumberAdapterView

class YZWidgetInputNumberNormalBigSizeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : YZWidgetInputNumberAdapterView(context, attrs, defStyleAttr) {

    override fun getLayoutId(): Int {
        return R.layout.yzwidget_input_edit
    }

    override fun getMinHeight(): Int {
        return resources.getDimensionPixelSize(R.dimen.dp_40)
    }

    /**
     * Lets auto-sizing grow the text up to font_9 instead of the base font_6.
     */
    override fun getAutoSizeMaxTextsizeTypePX(): Int {
        return resources.getDimensionPixelSize(R.dimen.yzwidget_base_font_9)
    }
}
