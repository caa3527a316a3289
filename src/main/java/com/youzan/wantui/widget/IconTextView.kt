/*
 * A compound view that inflates a layout holding one TextView, icon_text, and copies the standard
 * android text, drawable, colour, size, lines, ellipsize and gravity attributes from XML onto it.
 * All attributes are read once in init from a single TypedArray, which is recycled afterwards;
 * setLeftDrawable later swaps the left drawable.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.Nullable
import com.youzan.wantui.R
import kotlinx.android.synthetic.main.yzwidget_icon_textview.view.*

class IconTextView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    init {
        View.inflate(context, R.layout.yzwidget_icon_textview, this)
        // context is nullable in the constructor signature but must be non-null here.
        val typedArray = context!!.obtainStyledAttributes(attrs, R.styleable.yzwidget_IconTextView)
        with( icon_text) {
            setText(typedArray.getText(R.styleable.yzwidget_IconTextView_android_text))
            // The left drawable is drawn at its intrinsic size; a missing attribute gives null and
            // therefore no drawable.
            setCompoundDrawablesWithIntrinsicBounds(typedArray.getDrawable(R.styleable.yzwidget_IconTextView_android_drawableLeft),
                null, null, null)
            // Without android:textColor the layout's colour stays.
            typedArray.getColorStateList(R.styleable.yzwidget_IconTextView_android_textColor)?.let { setTextColor(it) }
            // A missing textSize falls back to 20, and the size is applied in raw pixels.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(
                    R.styleable.yzwidget_IconTextView_android_textSize, 20 ).toFloat()
            )
            // Without android:lines the layout's line count stays.
            if (typedArray.hasValue(R.styleable.yzwidget_IconTextView_android_lines)) {
                setLines(typedArray.getInteger(R.styleable.yzwidget_IconTextView_android_lines, Int.MAX_VALUE))
            }
            // Values 1, 2 and 3 map to start, middle and end; any other value, including the -1
            // default when the attribute is absent, leaves the layout's ellipsize.
            when(typedArray.getInt( R.styleable.yzwidget_IconTextView_android_ellipsize, -1)){
                1 -> ellipsize = TextUtils.TruncateAt.START
                2 -> ellipsize = TextUtils.TruncateAt.MIDDLE
                3 -> ellipsize = TextUtils.TruncateAt.END
            }
            // Gravity is set only when the inner view's params are FrameLayout params; assigning
            // them back makes the new gravity take effect.
            layoutParams = (layoutParams as? FrameLayout.LayoutParams)?.apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    gravity = typedArray.getInt(
                        R.styleable.yzwidget_IconTextView_android_gravity,
                        -1
                    )
                } else {
                    gravity = typedArray.getInt(
                        R.styleable.yzwidget_IconTextView_android_gravity,
                        Gravity.START and Gravity.TOP
                    )
                }
            }
        }

        // Recycled only after every read, since the TypedArray must not be used afterwards.
        typedArray.recycle()
    }

    fun setLeftDrawable(@Nullable left: Drawable) {
        icon_text.apply {
            // Passing null for the other sides clears any top, right or bottom drawable.
            setCompoundDrawablesWithIntrinsicBounds(left, null, null, null)
        }
    }
}
