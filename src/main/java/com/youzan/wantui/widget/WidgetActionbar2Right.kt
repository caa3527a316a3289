/*
 * An action bar with a title and two right-side icons. The constructor inflates the layout into
 * itself, fills the title and both icons from XML attributes, then recycles them. The accessors
 * look up the back panel, the two right-side click groups and the title by id, so callers attach
 * their own click handling.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.youzan.wantui.R

class WidgetActionbar2Right : ConstraintLayout {

    constructor(context: Context?) :this(context,null)

    constructor(context: Context?,attr:AttributeSet?) :this(context, attr,0)

    /**
     * The shorter constructors pass down null attributes and style 0; a null context throws here
     * through the non-null assertion.
     */
    constructor(context: Context?,attr:AttributeSet?, defStyleAttr:Int) : super(context!!,attr,defStyleAttr){
        View.inflate(context, R.layout.yzwidget_actionbar_2_right,this)
        val typedArray: TypedArray = context!!.obtainStyledAttributes(attr, R.styleable.yzwidget_WidgetActionbar2Right)
        findViewById<TextView>(R.id.action_bar_title).text = typedArray.getText(R.styleable.yzwidget_WidgetActionbar2Right_yzwidget_title)
        // A missing icon attribute falls back to resource id 0.
        findViewById<AppCompatImageView>(R.id.right_image).setImageResource(typedArray.getResourceId(R.styleable.yzwidget_WidgetActionbar2Right_yzwidget_icon_right1,0))
        findViewById<AppCompatImageView>(R.id.classify_icon).setImageResource(typedArray.getResourceId(R.styleable.yzwidget_WidgetActionbar2Right_icon_right2,0))
        typedArray.recycle()
    }

    fun backGroup():FrameLayout? {
        return findViewById<FrameLayout>(R.id.actionbar_left_panel)
    }

    fun clickGroup1():LinearLayout? {
        return findViewById<LinearLayout>(R.id.actionbar_right_panel)
    }

    fun clickGroup2():LinearLayout? {
        return findViewById<LinearLayout>(R.id.classify_group)
    }

    fun titleTextView():TextView {
        // Unlike the other accessors, this one asserts non-null, so a layout without the title id
        // throws.
        return findViewById<TextView>(R.id.action_bar_title)!!
    }
}
