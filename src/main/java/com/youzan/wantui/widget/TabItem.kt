/*
 * A view that only carries a name: it reads its text attribute from XML into mText, empty when
 * unset, and recycles the attributes.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.youzan.wantui.R

/**
 * 装载 Tab 的名称
 */
class TabItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    internal val mText: CharSequence
    init {
        context.obtainStyledAttributes(attrs, R.styleable.yzwidget_TabItem).apply {
            mText = getText(R.styleable.yzwidget_TabItem_yzwidget_text) ?: ""
            recycle()
        }
    }
}
