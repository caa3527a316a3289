/*
 * An empty-state block: a centered vertical LinearLayout holding an image, a hint and a button,
 * all set once from XML attributes in the constructor.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.youzan.wantui.R

class ContentEmptyView : LinearLayout {
    
    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // With this as root, the layout's children are added directly to this view.
        View.inflate(context, R.layout.yzwidget_content_empty_view, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val typedArray = context!!.obtainStyledAttributes(attrs, R.styleable.yzwidget_ContentEmptyView)
        // The image shows unless showDrawable is false; the button below stays hidden unless
        // showButton is true.
        findViewById<AppCompatImageView>(R.id.empty_image).visibility = if (typedArray.getBoolean(R.styleable.yzwidget_ContentEmptyView_yzwidget_showDrawable, true)) VISIBLE else GONE
        // A missing attribute yields null, which clears the image.
        findViewById<AppCompatImageView>(R.id.empty_image).setImageDrawable(typedArray.getDrawable(R.styleable.yzwidget_ContentEmptyView_yzwidget_emptyDrawable))
        findViewById<TextView>(R.id.empty_hint).text = typedArray.getText(R.styleable.yzwidget_ContentEmptyView_yzwidget_hintText)
        findViewById<TextView>(R.id.empty_btn).visibility = if (typedArray.getBoolean(R.styleable.yzwidget_ContentEmptyView_yzwidget_showButton, false)) VISIBLE else GONE
        findViewById<TextView>(R.id.empty_btn).text = typedArray.getText(R.styleable.yzwidget_ContentEmptyView_yzwidget_buttonText)
        // Recycled after the last attribute read.
        typedArray.recycle()
    }
}
