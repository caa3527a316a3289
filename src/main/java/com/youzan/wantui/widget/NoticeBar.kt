/*
 * Builds a notice strip from an inflated layout holding a left icon, a main text in a
 * NoticeBarTextView, and an optional right text and right icon. All configuration is read once
 * from XML attributes in the constructor and pushed into the child views by private setters, each
 * of which looks its view up by id. A click on the left icon reports to onLeftIconClick, while
 * clicks on the right text and the right icon both report to onRightIconClick. Later changes go
 * through the public setters setLeftIcon, setNoticeText and setSpannableString.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.youzan.wantui.R

class NoticeBar : LinearLayout {

    companion object {
        const val NOTICE_TYPE_NORMAL = 0
        const val NOTICE_TYPE_TIPS = 1
        const val NOTICE_TYPE_INFO = 2
        const val NOTICE_TYPE_WARNING = 3
        const val NOTICE_TYPE_ERROR = 4
        const val NOTICE_TYPE_SUCCESS = 5

        const val TEXT_GRAVITY_LEFT = 0
        const val TEXT_GRAVITY_CENTER = 1
        const val TEXT_GRAVITY_RIGHT = 2

        const val OVERFLOW_TYPE_NORMAL = 0
        const val OVERFLOW_TYPE_ELLIPSIZE = 1
        const val OVERFLOW_TYPE_MARQUEE = 2
    }

    /**
     * Read when a click happens, not when the view listener is attached, so it may be set after
     * construction; while it is null, clicks do nothing.
     */
    var mOnNoticeBarClickListener: OnNoticeBarClickListener? = null

    interface OnNoticeBarClickListener {

        fun onLeftIconClick(view: View)

        fun onRightIconClick(view: View)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyAttributes(context, attrs, defStyleAttr)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        //布局
        inflate(context, R.layout.yzwidget_notice_bar, this)
        // Inflation comes first because every setter below finds its view by id inside this
        // layout.
        val typedArray: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.yzwidget_NoticeBar)

        val noticeType =
            typedArray.getInt(
                R.styleable.yzwidget_NoticeBar_yzwidget_notice_type,
                NOTICE_TYPE_NORMAL
            )
        // A NORMAL type takes its left icon from the icon_left attribute, and any other type picks
        // a built-in drawable and ignores icon_left; -1 marks no icon in both paths.
        if (noticeType == NOTICE_TYPE_NORMAL) {
            val leftIconResId: Int =
                typedArray.getResourceId(
                    R.styleable.yzwidget_NoticeBar_yzwidget_notice_icon_left,
                    -1
                )
            setLeftIcon(leftIconResId)
        } else {
            setLeftIconByNoticeType(noticeType)
        }

        val noticeText: String? =
            typedArray.getString(R.styleable.yzwidget_NoticeBar_yzwidget_notice_text)
        val noticeTextColor: ColorStateList? =
            typedArray.getColorStateList(R.styleable.yzwidget_NoticeBar_yzwidget_notice_text_color)
        val noticeTextSize: Int =
            typedArray.getDimensionPixelSize(R.styleable.yzwidget_NoticeBar_yzwidget_notice_text_size, -1) //设置文字的大小
        val noticeTextMaxLines: Int =
            typedArray.getInt(R.styleable.yzwidget_NoticeBar_yzwidget_notice_text_lines, 1) //设置文字的行数
        val noticeTextOverflow: Int =
            typedArray.getInt(R.styleable.yzwidget_NoticeBar_yzwidget_notice_text_overflow, OVERFLOW_TYPE_NORMAL) //设置文本超出时的处理方式

        val noticeRightText: String? =
            typedArray.getString(R.styleable.yzwidget_NoticeBar_yzwidget_notice_right_text)
        val noticeRightTextColor: ColorStateList? =
            typedArray.getColorStateList(R.styleable.yzwidget_NoticeBar_yzwidget_notice_right_text_color)
        val noticeRightTextGravity: Int =
            typedArray.getInt(R.styleable.yzwidget_NoticeBar_yzwidget_notice_text_gravity, TEXT_GRAVITY_LEFT) //设置文字的位置

        setNoticeText(noticeText)
        setNoticeTextColor(noticeTextColor)
        // -1 is the unset value passed to getDimensionPixelSize; the result is already in pixels,
        // for example 14sp at a scale of 3 gives 42.
        if (noticeTextSize != -1) setNoticeTextSize(noticeTextSize)
        // Lines default to 1, which alone makes NoticeBarTextView report focus.
        setNoticeTextMaxLines(noticeTextMaxLines)
        // Overflow runs after max lines, so MARQUEE can force one line whatever the lines
        // attribute says.
        setNoticeTextOverflow(noticeTextOverflow)
        // The text_gravity attribute positions the main text, not the right text.
        setNoticeTextGravity(noticeRightTextGravity)
        setRightText(noticeRightText, noticeRightTextColor)


        val rightIconResId: Int =
            typedArray.getResourceId(
                R.styleable.yzwidget_NoticeBar_yzwidget_notice_icon_right,
                -1
            )
        setRightIcon(rightIconResId)

        // All reads come before recycle, since the TypedArray must not be used after it.
        typedArray.recycle()
    }

    private fun setRightText(
        noticeRightText: String?,
        noticeRightTextColor: ColorStateList?
    ) {
        // The right text view is shown and wired only when text is given; with null text it stays
        // as the layout defines it.
        if (noticeRightText != null) {
            val mTvRightText = findViewById<TextView>(R.id.tv_notice_right_text)
            mTvRightText.visibility = View.VISIBLE
            mTvRightText.text = noticeRightText
            mTvRightText.setOnClickListener {
                // Finds the view again inside the lambda and reports it through onRightIconClick,
                // the same callback the right icon uses.
                mOnNoticeBarClickListener?.onRightIconClick(findViewById<TextView>(R.id.tv_notice_right_text))
            }
        }

        // The color is applied even when no text was set.
        if (noticeRightTextColor != null) {
            findViewById<TextView>(R.id.tv_notice_right_text).setTextColor(noticeRightTextColor)
        }
    }

    private fun setLeftIconByNoticeType(noticeType: Int) {
        @DrawableRes val
                leftIconResId: Int =
            when (noticeType) {
                NOTICE_TYPE_TIPS -> R.drawable.yzwidget_ic_noticebar_tips
                NOTICE_TYPE_INFO -> R.drawable.yzwidget_ic_noticebar_info
                NOTICE_TYPE_WARNING -> R.drawable.yzwidget_ic_noticebar_voice
                NOTICE_TYPE_ERROR -> R.drawable.yzwidget_ic_noticebar_error
                NOTICE_TYPE_SUCCESS -> R.drawable.yzwidget_ic_noticebar_success
                else -> -1
            }

        setLeftIcon(leftIconResId)
    }

    private fun setNoticeTextColor(noticeTextColor: ColorStateList?) {
        if (noticeTextColor != null) {
            findViewById<NoticeBarTextView>(R.id.tv_notice_text).setTextColor(noticeTextColor)
        }
    }

    private fun setNoticeTextGravity(noticeRightTextGravity: Int?) {
        // Values outside 0..2 leave the gravity as the layout sets it.
        when (noticeRightTextGravity) {
            TEXT_GRAVITY_LEFT -> {
                findViewById<NoticeBarTextView>(R.id.tv_notice_text).gravity = Gravity.START
            }
            TEXT_GRAVITY_CENTER -> {
                findViewById<NoticeBarTextView>(R.id.tv_notice_text).gravity = Gravity.CENTER
            }
            TEXT_GRAVITY_RIGHT -> {
                findViewById<NoticeBarTextView>(R.id.tv_notice_text).gravity = Gravity.END
            }
        }
    }

    private fun setNoticeTextMaxLines(noticeTextMaxLines: Int) {
        findViewById<NoticeBarTextView>(R.id.tv_notice_text).maxLines = noticeTextMaxLines
    }

    private fun setNoticeTextOverflow(noticeTextOverFlow: Int) {
        when (noticeTextOverFlow) {
            // NORMAL keeps the TextView's own overflow settings.
            OVERFLOW_TYPE_NORMAL -> {

            }
            OVERFLOW_TYPE_ELLIPSIZE -> findViewById<NoticeBarTextView>(R.id.tv_notice_text).ellipsize =
                TextUtils.TruncateAt.END
            // Marquee needs one line, endless repeats through limit -1, and focus, which
            // NoticeBarTextView supplies because maxLines is now 1.
            OVERFLOW_TYPE_MARQUEE -> {
                setNoticeTextMaxLines(1)
                findViewById<NoticeBarTextView>(R.id.tv_notice_text).setSingleLine()
                findViewById<NoticeBarTextView>(R.id.tv_notice_text).marqueeRepeatLimit =
                    -1
                //设置自动滚动模式
                findViewById<NoticeBarTextView>(R.id.tv_notice_text).ellipsize =
                    TextUtils.TruncateAt.MARQUEE
            }
        }
    }

    private fun setNoticeTextSize(noticeTextSize: Int) {
        // Pixel unit, since the size comes from getDimensionPixelSize.
        findViewById<NoticeBarTextView>(R.id.tv_notice_text).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            noticeTextSize.toFloat()
        )
    }

    private fun setRightIcon(rightIconResId: Int) {
        // Uses the same -1 rule as the left icon; the image goes in as source, while the left icon
        // uses the background.
        if (rightIconResId != -1) {
            val mIvRightIcon = findViewById<AppCompatImageView>(R.id.iv_notice_right_icon)
            mIvRightIcon.visibility = View.VISIBLE
            mIvRightIcon.setImageResource(rightIconResId)
            mIvRightIcon.setOnClickListener {
                mOnNoticeBarClickListener?.onRightIconClick(findViewById<AppCompatImageView>(R.id.iv_notice_right_icon))
            }
        }
    }

    fun setLeftIcon(leftIconResId: Int) {
        // Passing -1 does nothing, so this can show or change the left icon but never hide it;
        // each call replaces the previous click listener.
        if (leftIconResId != -1) {
            val mIvLeftIcon = findViewById<ImageView>(R.id.iv_notice_left_icon)
            mIvLeftIcon.visibility = View.VISIBLE
            mIvLeftIcon.setBackgroundResource(leftIconResId)
            mIvLeftIcon.setOnClickListener {
                mOnNoticeBarClickListener?.onLeftIconClick(findViewById<ImageView>(R.id.iv_notice_left_icon))
            }
        }
    }

    fun setNoticeText(noticeText: String?) {
        findViewById<NoticeBarTextView>(R.id.tv_notice_text).text = noticeText
    }

    fun setSpannableString(spannableString: CharSequence) {
        // Targets the same view as setNoticeText but keeps any spans of the CharSequence.
        findViewById<NoticeBarTextView>(R.id.tv_notice_text).text = spannableString
    }

}
