/*
 * Text view that dims to 70% opacity while pressed and returns to full opacity when the touch ends
 * or is cancelled, leaving click handling to TextView.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView

internal class YzAlphaTextView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
): TextView(context, attrs, defStyleAttr) {

    init {
        // Makes TextView's onTouchEvent return true for ACTION_DOWN, so the later move, up and
        // cancel events that reset the alpha reach this view.
        isClickable = true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event throws here.
        when(event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                alpha = 0.7f
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                alpha = 1f
            }
            MotionEvent.ACTION_MOVE -> {
                alpha = 0.7f
            }
        }

        return super.onTouchEvent(event)
    }
}
