/*
 * Custom LinearLayout that shows a numeric badge or a plain dot, using an inflated RelativeLayout
 * root and a TextView for the number. setCount stores the count, writes its text through
 * formatCount and calls updateLayout. updateLayout picks the NORMAL or SPECIAL sizing table, and
 * both tables end in applyStyle, which resizes the root and swaps its background. The mode and the
 * white-stroke flag are read only during such a pass, so set them before calling setCount,
 * setBadgeMode or setPoint.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import com.youzan.wantui.R

class BadgeView : LinearLayout {


    /**
     * modeFlag matches the integer read from the yzwidget_badge_mode attribute in the constructor.
     */
    enum class BadgeMode(val modeFlag: Int) {
        NORMAL(0x01),
        SPECIAL(0x02)
    }

    /**
     * Last value given to setCount; null means cleared, and setPoint leaves it unchanged.
     */
    private var count: Int? = null
    private var whiteStroke: Boolean = false

    private var mode = BadgeMode.NORMAL

    private var rootLayout: RelativeLayout? = null
    private var contentView: TextView? = null

    constructor(context: Context?) : this(context, null)

    private fun resetBadge() {
        clear()
    }

    private fun updateLayout() {
        if (mode == BadgeMode.NORMAL) {
            setNormalLayoutParams(count)
        } else {
            setSpecialLayoutParams(count)
        }
    }

    private fun applyStyle(
        @DimenRes textSizeRes: Int,
        @DimenRes widthRes: Int,
        @DimenRes heightRes: Int,
        @DrawableRes backgroundRes: Int
    ) {
        // The pixel size is passed with COMPLEX_UNIT_PX because the plain setTextSize overload
        // treats its value as sp and would scale the already converted dimension a second time.
        contentView?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(textSizeRes).toFloat()
        )
        rootLayout?.run {
            val params = layoutParams as LayoutParams
            params.width = resources.getDimensionPixelSize(widthRes)
            params.height = resources.getDimensionPixelSize(heightRes)
            // Reassigning layoutParams makes the view request a new layout; only changing fields
            // on the params object would not.
            layoutParams = params
            setBackgroundResource(backgroundRes)
        }
    }

    /**
     * Turns a count into badge text: null or negative gives null, which shows as empty text, and
     * anything above 99 is capped, e.g. 150 gives "99+" while 42 gives "42".
     */
    private fun formatCount(count: Int?): String? {
        return when {
            count == null || count < 0 -> {
                null
            }
            count > 99 -> {
                "99+"
            }
            else -> {
                count.toString()
            }
        }
    }

    /**
     * Width grows with the number of digits: null or negative gives an 8dp dot, 0–9 a 16dp circle,
     * 10–99 a 24x16dp pill and 100 and up a 30x16dp pill that fits "99+". whiteStroke picks the
     * stroked variant of each drawable.
     */
    private fun setNormalLayoutParams(count: Int?) {
        val mediumRound = if (whiteStroke) {
            R.drawable.yzwidget_bg_solid_round_mr_white_stroke
        } else {
            R.drawable.yzwidget_bg_solid_round_mr
        }
        val mediumCorner = if (whiteStroke) {
            R.drawable.yzwidget_bg_solid_corner_mr_white_stroke
        } else {
            R.drawable.yzwidget_bg_solid_corner_mr
        }
        when {
            count == null || count < 0 -> {
                applyStyle(R.dimen.sp_12, R.dimen.dp_8, R.dimen.dp_8, mediumRound)
            }
            count < 10 -> {
                applyStyle(R.dimen.sp_12, R.dimen.dp_16, R.dimen.dp_16, mediumRound)
            }
            count < 100 -> {
                applyStyle(R.dimen.sp_12, R.dimen.dp_24, R.dimen.dp_16, mediumCorner)
            }
            else -> {
                applyStyle(R.dimen.sp_12, R.dimen.dp_30, R.dimen.dp_16, mediumCorner)
            }
        }
    }

    /**
     * Larger 15sp variant: counts 0–99 share a 24dp circle and 100 and up widen to 40x24dp, always
     * with the round background.
     */
    private fun setSpecialLayoutParams(count: Int?) {
        val mediumRound = if (whiteStroke) {
            R.drawable.yzwidget_bg_solid_round_mr_white_stroke
        } else {
            R.drawable.yzwidget_bg_solid_round_mr
        }
        when {
            count == null || count < 0 -> {
                applyStyle(R.dimen.sp_15, R.dimen.dp_12, R.dimen.dp_12, mediumRound)
            }
            count < 10 -> {
                applyStyle(R.dimen.sp_15, R.dimen.dp_24, R.dimen.dp_24, mediumRound)
            }
            count < 100 -> {
                applyStyle(R.dimen.sp_15, R.dimen.dp_24, R.dimen.dp_24, mediumRound)
            }
            else -> {
                applyStyle(R.dimen.sp_15, R.dimen.dp_40, R.dimen.dp_24, mediumRound)
            }
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        mode = BadgeMode.NORMAL
        inflate(context, R.layout.yzwidget_badge_view, this)
        rootLayout = findViewById(R.id.badge_root)
        contentView = findViewById(R.id.badge_content)
        // This runs before the attributes are read, so the first sizing uses NORMAL. A SPECIAL
        // mode set in XML reaches the layout only on the next setCount or setBadgeMode.
        resetBadge()
        val typeArray = context!!.obtainStyledAttributes(attrs, R.styleable.yzwidget_Badge_View)
        // The default of 1 is NORMAL's flag; only a value of 2 selects SPECIAL, and any other
        // value keeps NORMAL.
        val modeFlag = typeArray.getInt(R.styleable.yzwidget_Badge_View_yzwidget_badge_mode, 1)
        if (modeFlag != BadgeMode.NORMAL.modeFlag && modeFlag == BadgeMode.SPECIAL.modeFlag) {
            mode = BadgeMode.SPECIAL
        }
        typeArray.recycle()
    }

    fun clear() {
        setCount(null)
    }

    fun getCount(): Int? {
        return count
    }

    fun setBadgeMode(badgeMode: BadgeMode) {
        this.mode = badgeMode
        updateLayout()
    }

    fun setCount(count: Int?) {
        // Hidden only for null or zero. The text is always made visible here.
        rootLayout?.visibility = if (count == null || count == 0) View.GONE else View.VISIBLE
        contentView?.visibility = View.VISIBLE
        this.count = count
        contentView?.text = formatCount(count)
        updateLayout()
    }

    /**
     * Shows a fixed 8dp dot with the number hidden; a later setCount makes the text visible again.
     */
    fun setPoint() {
        rootLayout?.visibility = View.VISIBLE
        contentView?.visibility = View.GONE
        val background = if (whiteStroke) {
            R.drawable.yzwidget_bg_solid_round_mr_white_stroke
        } else {
            R.drawable.yzwidget_bg_solid_round_mr
        }
        rootLayout?.run {
            val params = layoutParams as LayoutParams
            params.width = resources.getDimensionPixelSize(R.dimen.dp_8)
            params.height = resources.getDimensionPixelSize(R.dimen.dp_8)
            layoutParams = params
            setBackgroundResource(background)
        }
    }

    /**
     * Only sets the flag; the backgrounds change on the next setCount, setBadgeMode or setPoint.
     */
    fun setWhiteStrokeStyle() {
        whiteStroke = true
    }
}
