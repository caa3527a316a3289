/*
 * An action bar with a title and right-side text, both read from XML attributes, whose left panel
 * acts as a back button. The constructor inflates the layout, fills both texts, gives the left
 * panel a BackPressClickListener, then recycles the attributes.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.youzan.wantui.R

class WidgetActionbarTextRight : ConstraintLayout {
    /**
     * These are looked up lazily on first access and asserted non-null, so they throw if the ids
     * are missing from the inflated layout.
     */
    val backClickPanel: LinearLayout by lazy { findViewById<LinearLayout>(R.id.actionbar_left_panel)!! }
    val rightClickPanel: LinearLayout by lazy { findViewById<LinearLayout>(R.id.actionbar_right_panel)!! }
    val titleView: TextView by lazy { findViewById<TextView>(R.id.action_bar_title)!! }

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attr: AttributeSet?) : this(context, attr, 0)
    constructor(context: Context?, attr: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attr,
        defStyleAttr) {
        inflate(context, R.layout.yzwidget_actionbar_right_text, this)
        val typedArray =
            context!!.obtainStyledAttributes(attr, R.styleable.yzwidget_WidgetActionbarTextRight)
        findViewById<TextView>(R.id.action_bar_title).text =
            typedArray.getText(R.styleable.yzwidget_WidgetActionbarTextRight_yzwidget_title)
        findViewById<TextView>(R.id.title_right_textview).text =
            typedArray.getText(R.styleable.yzwidget_WidgetActionbarTextRight_yzwidget_rightText)
        findViewById<LinearLayout>(R.id.actionbar_left_panel).apply {
            // The back press only happens when the context is an Activity.
            setOnClickListener(BackPressClickListener(context))
        }
        typedArray.recycle()
    }
}
