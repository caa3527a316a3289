/*
 * Builds the text panel of a guide overlay: each constructor inflates the guide_view layout into
 * this frame and caches its title, content and confirm views, and the setters then fill or hide
 * them. Title and content are hidden when given null or empty text. The button label depends on
 * whether another step follows. adjustView aligns the inner container horizontally. On screens
 * classed large or bigger, the content width is capped once, at inflation.
 */
package com.youzan.wantui.guideview.view

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.youzan.wantui.guideview.R
import com.youzan.wantui.guideview.utils.TextLocation

class TextContentView : FrameLayout {
    var confirmButton: TextView? = null
    private var contentView: TextView? = null
    private var titleView: TextView? = null

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        View.inflate(context, R.layout.guide_view, this).also {
            titleView = it.findViewById(R.id.title)
            contentView = it.findViewById(R.id.content)
            confirmButton = it.findViewById(R.id.btnConfirm)
            // Only the screen-size bits of screenLayout are compared, so both LARGE and XLARGE
            // qualify; the width cap is applied only here at inflation.
            if (isLargeScreen(context)) {
                contentView?.maxWidth = context.resources.getDimensionPixelOffset(R.dimen.dp_324)
            }
        }
    }

    private fun isLargeScreen(context: Context): Boolean {
        val screenLayout = context.resources.configuration.screenLayout
        return (screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Looks the container up on every call and changes only its gravity; any TextLocation value
     * other than the three handled leaves the gravity as it was.
     */
    fun adjustView(location: TextLocation) {
        when (location) {
            TextLocation.LEFT -> {
                val lLeft = findViewById<LinearLayout>(R.id.container)
                lLeft.gravity = Gravity.LEFT
            }
            TextLocation.RIGHT -> {
                val lRight = findViewById<LinearLayout>(R.id.container)
                lRight.gravity = Gravity.RIGHT
            }
            TextLocation.CENTER -> {
                val lCenter = findViewById<LinearLayout>(R.id.container)
                lCenter.gravity = Gravity.CENTER_HORIZONTAL
            }
            else -> {
            }
        }
    }

    /*
    * 设置按钮文字
    * */
    fun setButtonText(hasNext: Boolean) {
        // True selects the next-step label and false the i-know label, both read from string
        // resources.
        if (hasNext) {
            confirmButton?.text = context?.resources?.getString(R.string.guide_next_step)
        } else {
            confirmButton?.text = context?.resources?.getString(R.string.guide_i_know)
        }

    }

    fun setContentText(text: String?) {
        // TextUtils.isEmpty treats null and "" alike, so either one hides the view; the old text
        // stays set but is not shown.
        if (TextUtils.isEmpty(text)) {
            contentView?.visibility = View.GONE
        } else {
            contentView?.text = text
            contentView?.visibility = View.VISIBLE
        }
    }

    fun setTitleText(text: String?) {
        if (TextUtils.isEmpty(text)) {
            titleView?.visibility = View.GONE
        } else {
            titleView?.text = text
            titleView?.visibility = View.VISIBLE
        }
    }
}
