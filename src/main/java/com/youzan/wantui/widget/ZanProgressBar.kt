/*
 * Animates by redrawing every frame rather than through an animator. Each onDraw paints the whole
 * ring in cycleColor, then an arc of angle degrees in progressColor. The arc's start comes from
 * the uptime clock, so the spinner needs no state between frames.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.view.View
import androidx.annotation.ColorInt

/**
 * Spinner: an arc of progressAngle degrees turning over a ring, one turn per `time` ms.
 */
class ZanProgressBar(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 2 * context.resources.displayMetrics.density
    }
    private val rect = RectF()
    private var time = 1000L
    private var angle = 90f
    @ColorInt
    private var cycleColor = Color.LTGRAY
    @ColorInt
    private var progressColor = Color.DKGRAY

    /**
     * No redraw is requested here; the new period applies from the next frame.
     */
    fun setTime(time: Long) {
        this.time = time
    }

    fun setProgressWidth(width: Float) {
        paint.strokeWidth = width
        invalidate()
    }

    fun setProgressAngle(angle: Float) {
        this.angle = angle
        invalidate()
    }

    fun setCycleColor(@ColorInt color: Int) {
        cycleColor = color
        invalidate()
    }

    fun setProgressColor(@ColorInt color: Int) {
        progressColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insets the rect by half the stroke, so the stroke stays within the view's bounds.
        val half = paint.strokeWidth / 2
        rect.set(half, half, width - half, height - half)
        paint.color = cycleColor
        canvas.drawOval(rect, paint)
        paint.color = progressColor
        // With time 1000 and an uptime of 12250, the remainder 250 gives a start angle of 90
        // degrees.
        val start = (SystemClock.uptimeMillis() % time) * 360f / time
        canvas.drawArc(rect, start, angle, false, paint)
        // A hidden view stops scheduling frames, and it starts again once it is shown and drawn.
        if (isShown) {
            postInvalidateOnAnimation()
        }
    }
}
