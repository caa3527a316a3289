/*
 * A TextView that NoticeBar uses for its main text, reporting focus whenever it is limited to one
 * line.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class NoticeBarTextView : TextView {
    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * 单行时始终视为已获取焦点, 以便Marquee跑马灯效果生效
     */
    override fun isFocused(): Boolean {
        // Checks maxLines only, so any one-line instance counts as focused, marquee or not.
        return if (maxLines == 1) true else super.isFocused()
    }

}
