/*
 * A SeekBar that draws a fixed prompt centred across its width. Every constructor sets up the
 * paint for it: 16dp, anti-aliased, dark grey.
 */
package com.youzan.mobile.account.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

class TextSeekbar : AppCompatSeekBar {
    private lateinit var textPaint: Paint

    constructor(context: Context) : super(context) {
        init()
    }

    private fun init() {
        textPaint = Paint()
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = DensityUtils.dp2px(context, 16.0f).toFloat()
        textPaint.isAntiAlias = true
        textPaint.color = Color.parseColor("#323233")
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    override fun onDraw(canvas: Canvas?) { val fontMetrics = textPaint.fontMetrics
        val top = fontMetrics.top
        val bottom = fontMetrics.bottom
        // top is negative and bottom is positive, so subtracting their average from half the
        // height centres the text vertically; height 100, top -30 and bottom 8 give 50 + 15 - 4 =
        // 61.
        val baseLineY = (height / 2 - top / 2 - bottom / 2).toInt()
        // 让进度条的文字在中间显示 , 通过画布去实现 默认是在最左边显示
        canvas?.drawText("向右滑动滑块填充拼图", (width / 2).toFloat(), baseLineY.toFloat(), textPaint)
        // The bar is drawn after the text, so the track and thumb paint over it.
        super.onDraw(canvas)
    }
}
