/*
 * Gray-filled variant that uses the shared edit layout with a 32dp minimum height. Its background
 * is a GradientDrawable built in code instead of the base class drawables: rounded corners, a fill
 * chosen by the enabled state, and a stroke only in the error state.
 */
package com.youzan.wantui.widget.inputview

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.youzan.wantui.R
import com.youzan.wantui.widget.YZWidgetInputNumberAdapterView

class YZWidgetInputNumberGrayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : YZWidgetInputNumberAdapterView(context, attrs, defStyleAttr) {

    override fun getLayoutId(): Int {
        return R.layout.yzwidget_input_edit
    }

    private fun createBackgroundDrawable(hasStroke: Boolean): Drawable {
        val drawable = GradientDrawable()
        val cornerRadius = resources.getDimensionPixelSize(R.dimen.yzwidget_corner_radius_2)
        val color: Int
        // The fill reflects isEnabled when the drawable is built. Toggling enabled later keeps the
        // old fill until the background is rebuilt, for example by assigning showError.
        if (isEnabled) {
            color = ContextCompat.getColor(context, R.color.yzwidget_base_n2)
        } else {
            color = ContextCompat.getColor(context, R.color.yzwidget_base_n1)
        }
        val strokeColor = ContextCompat.getColor(context, R.color.yzwidget_base_mr)
        val strokeWidth = context.resources.getDimensionPixelSize(R.dimen.dp_1)
        drawable.cornerRadius = cornerRadius.toFloat()
        drawable.setColor(color)
        // A 1dp stroke is added only for the error state; the normal state has no border.
        if (hasStroke) {
            drawable.setStroke(
                strokeWidth, strokeColor
            )
        }
        return drawable
    }

    /**
     * Also called during base construction, when isEnabled still has its default value.
     */
    override fun getBackgroundDrawableForState(isError: Boolean): Drawable? {
        return createBackgroundDrawable(isError)
    }

    override fun getMinHeight(): Int {
        return resources.getDimensionPixelSize(R.dimen.dp_32)
    }
}
