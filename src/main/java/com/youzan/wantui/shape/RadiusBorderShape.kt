/*
 * A Shape that draws a rectangle with a separate radius for each corner, filled with
 * backgroundColor and outlined with color. onResize builds the outline into path, inset by
 * strokeWidth on every side, and draw translates by strokeWidth before filling and then stroking
 * that path. Because path is rebuilt only in onResize, a change to the radii or to strokeWidth
 * shows only after the next resize.
 */
package com.youzan.wantui.shape

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.shapes.Shape
import androidx.annotation.ColorInt

/**
 * To draw a radius border shape.
 */
class RadiusBorderShape : Shape() {

    /**
     * Rebuilt by onResize and read by drawFill and drawStroke; its coordinates start at the inset
     * origin, which draw reaches by translating.
     */
    private var path = Path()

    /**
     * Corner sizes in order top-left, top-right, bottom-right, bottom-left, read by index 0 to 3
     * in onResize. Each value is the side of the arc's bounding square, so 20 gives a corner arc
     * of radius 10.
     */
    private var radii: FloatArray = floatArrayOf(5F, 0F, 20F, 30F)

    @ColorInt
    var color: Int = Color.RED

    @ColorInt
    var backgroundColor: Int = Color.GREEN

    /**
     * Negative input is clamped to 0; the value both insets the path in onResize and becomes the
     * paint's stroke width in draw.
     */
    var strokeWidth = 5f
        set(value) {
            field = if (value < 0f) {
                0f
            } else {
                value
            }
        }

    /**
     * The path's fill type is saved and put back after drawing, because WINDING is forced only
     * when the background is not transparent.
     */
    private fun drawFill(canvas: Canvas, paint: Paint) {
        var fillType = path.fillType
        val save = canvas.save()
        paint.style = Paint.Style.FILL
        paint.color = backgroundColor
        if (backgroundColor != Color.TRANSPARENT) {
            path.setFillType(Path.FillType.WINDING)
        }
        canvas.drawPath(path, paint)
        canvas.restoreToCount(save)
        path.fillType = fillType
    }

    /**
     * Called after drawFill, so the outline is painted over the fill; the paint style and color it
     * changes are put back by draw.
     */
    private fun drawStroke(canvas: Canvas, paint: Paint) {
        paint.style = Paint.Style.STROKE
        paint.color = color
        canvas.scale(1f, 1f)
        canvas.drawPath(path, paint)
    }

    /**
     * The paint belongs to the caller, so its style, color and width are recorded first and
     * written back at the end; restoreToCount undoes the translation.
     */
    override fun draw(canvas: Canvas, paint: Paint) {
        val prePaintStyle = paint.style
        val preColor = paint.color
        val preWidth = paint.strokeWidth
        paint.strokeWidth = strokeWidth
        val save = canvas.save()
        canvas.translate(strokeWidth, strokeWidth)
        drawFill(canvas, paint)
        drawStroke(canvas, paint)
        canvas.restoreToCount(save)
        paint.style = prePaintStyle
        paint.color = preColor
        paint.strokeWidth = preWidth
    }

    override fun onResize(width: Float, height: Float) {
        super.onResize(width, height)
        // Example: width 100 with strokeWidth 5 gives actualWidth 90, so the path spans 0 to 90
        // and lands at 5 to 95 after draw's translation. If either side is 0 or less, the path
        // stays empty and nothing is drawn.
        var actualWidth = width - strokeWidth * 2
        var actualHeight = height - strokeWidth * 2
        path.reset()
        if (actualWidth <= 0 || actualHeight <= 0) {
            return
        }

        //绘制左上角圆角
        val topLeftRadius = radii[0]
        // The outline runs clockwise, and each arc sweeps 90 degrees starting at 180, 270, 0 and
        // 90 degrees. Each arcTo also adds a straight segment from the current point to the start
        // of its arc.
        path.moveTo(0f, topLeftRadius);//从左上圆角的下方开始
        val tl = RectF(0F, 0F, 0 + topLeftRadius, 0 + topLeftRadius)
        path.arcTo(tl, 180f, 90f)

        //绘制右上角圆角
        val topRightRadius = radii[1]
        path.lineTo(actualWidth - topRightRadius, 0f)//右上角圆角左侧位置
        val tr =
            RectF(actualWidth - topRightRadius, 0 + 0f, actualWidth, 0 + topRightRadius)
        path.arcTo(tr, 270f, 90f)

        //绘制右下角圆角
        val bottomRightRadius = radii[2]
        path.lineTo(actualWidth, actualHeight - bottomRightRadius)//右下角圆角正上方位置
        val br = RectF(actualWidth - bottomRightRadius, actualHeight - bottomRightRadius, actualWidth, actualHeight)
        path.arcTo(br, 0f, 90f)

        //绘制左下角圆角
        val bottomLeftRadius = radii[3]
        path.lineTo(bottomLeftRadius, actualHeight)//左下角圆角右侧位置
        val bl = RectF(0f, actualHeight - bottomLeftRadius, bottomLeftRadius, actualHeight)
        path.arcTo(bl, 90f, 90f)
        path.lineTo(0f, topLeftRadius)//左上角圆角左侧位置
        path.close()
    }

    /**
     * Applies one value to all four corners; the path keeps its old shape until onResize runs
     * again.
     */
    fun setRadius(radius: Float) {
        radii = floatArrayOf(radius, radius, radius, radius)
    }

    /**
     * The path is copied into a new Path so that a later onResize on the clone leaves this shape's
     * outline untouched.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Shape {
        val shape = super.clone() as RadiusBorderShape
        shape.path = Path(path)
        shape.radii = radii
        shape.strokeWidth = strokeWidth
        shape.color = color
        return shape
    }
}
