/*
 * Draws a full-screen translucent layer with a transparent hole over a target rectangle or circle.
 * It paints into an offscreen bitmap the size of the real display, fills it with fullingPaint's
 * color, clears the hole with a CLEAR-mode paint, and then copies the bitmap onto the view's
 * canvas. Callers set alpha, corner and target rect, then call invalidate to redraw; the bitmap is
 * released on detach.
 */
package com.youzan.wantui.guideview.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.WindowManager
import com.youzan.wantui.guideview.TargetViewStyle

class MaskCoverView : ViewGroup {

    /**
     * Paint's default color is opaque black, so setFullingAlpha controls how dark the overlay is.
     */
    private var fullingPaint: Paint? = null
    private var clearPaint: Paint? = null
    /**
     * The hole is cleared in this offscreen bitmap instead of the window canvas, so CLEAR yields
     * transparent pixels rather than erasing what lies beneath.
     */
    private var maskBitmap: Bitmap? = null
    private var maskCanvas: Canvas? = null

    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    private var graphStyle: Int = 0
    private var highTargetCorner: Int = 0
    /**
     * Starts empty at 0,0,0,0, so before setTargetRect the hole has zero size.
     */
    private val targetRect = RectF()
    private val screenRect = RectF()

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    private fun initView(context: Context) {
        // ViewGroup skips onDraw by default; this is required for the mask to be painted.
        setWillNotDraw(false)
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()

        // getRealMetrics reports the full display including system bars, so the mask covers the
        // whole screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.defaultDisplay.getRealMetrics(outMetrics)
        }
        screenWidth = outMetrics.widthPixels
        screenHeight = outMetrics.heightPixels
        screenRect.set(0f, 0f, screenWidth.toFloat(), screenHeight.toFloat())

        // ARGB_8888 keeps an alpha channel, which the cleared hole needs to stay transparent.
        maskBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888)
        maskCanvas = Canvas(maskBitmap!!)
        fullingPaint = Paint()
        clearPaint = Paint().apply {
            color = Color.WHITE
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            flags = Paint.ANTI_ALIAS_FLAG
        }

    }


    /**
     * Setting alpha also changes the color read in onDraw; for example, 178 of 255 gives about 70%
     * opacity.
     */
    fun setFullingAlpha(alpha: Int) {
        fullingPaint?.alpha = alpha
    }

    fun setHighTargetCorner(corner: Int) {
        highTargetCorner = corner
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams? {
        return ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Left empty, so children are measured but never positioned.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        try {
            clearFocus()
            // Detaches the bitmap from the canvas and drops the reference so its memory can be
            // reclaimed.
            maskCanvas?.setBitmap(null)
            maskBitmap = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Erased on every frame so an old hole does not linger when the target rect moves.
        maskBitmap?.eraseColor(Color.TRANSPARENT)

        maskCanvas?.drawColor(fullingPaint!!.color)
        // style 1 cuts a circle around the target, any other style a rounded rectangle
        if (graphStyle != TargetViewStyle.CIRCLE) {
            maskCanvas?.drawRoundRect(targetRect, highTargetCorner.toFloat(), highTargetCorner.toFloat(), clearPaint)
        } else {
            // The radius reaches the rectangle's corners: a 60 by 80 rect gives hypot(30, 40) =
            // 50.
            val radius = Math.hypot(targetRect.width() / 2.toDouble(), targetRect.height() / 2.toDouble())
            maskCanvas?.drawCircle(targetRect.centerX(), targetRect.centerY(), radius.toFloat(), clearPaint)
        }
        canvas?.drawBitmap(maskBitmap, screenRect.left, screenRect.top, null)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        // screenRect follows the measured size, while the bitmap stays at display size.
        screenRect.set(0f, 0f, width.toFloat(), height.toFloat())
        val count = childCount
        for (i in 0 until count) {
            val childAt = getChildAt(i)
            childAt?.let { measureChild(it, widthMeasureSpec, heightMeasureSpec) }
        }
    }

    /**
     * A null rect only updates the style and keeps the previous hole.
     */
    fun setTargetRect(rect: Rect?, style: Int) {
        graphStyle = style
        rect?.let { targetRect.set(it) }
    }

}
