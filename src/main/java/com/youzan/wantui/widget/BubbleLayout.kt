/*
 * Draws a filled, shadowed bubble behind its children: a rounded rectangle with a pointer that has
 * a curved tip, on the side that direction picks. initView reads the direction, color and offsets
 * from XML. It also pads every side by triangleHeight, so children sit inside the bubble and the
 * pointer has room to draw. onSizeChanged turns the padded area into bubbleRect and calls
 * updateAnchorPoint, which places the pointer's base center on the chosen edge. onDraw then
 * rebuilds the shared path from bubbleRect, anchorPoint and the offsets through one of the four
 * draw methods, so the setters only change fields and request a redraw.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.youzan.wantui.R

class BubbleLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    companion object {
        const val TAG: String = "BubbleLayout"
        //气泡方向
        //气泡方向在左侧，三角形方向向左
        const val LEFT: Int = 1
        //气泡方向在上方，三角形方向向上
        const val TOP: Int = 2
        //气泡方向在右侧，三角形方向向右
        const val RIGHT: Int = 3
        //气泡方向在下方，三角形方向向下
        const val BOTTOM: Int = 4
    }

    //底边到三角形顶点的距离
    private var triangleHeight: Int = 0
    // 气泡的圆角
    private var cornerRadius: Float = 12f
    //气泡的颜色
    private var bubbleColor: Int? = null
    // 三角形大小
    private var triangleSize: Int = 3
    /**
     * One of LEFT, TOP, RIGHT or BOTTOM; any other value matches no branch in updateAnchorPoint or
     * onDraw, so no bubble is drawn.
     */
    private var direction: Int = 0

    /**
     * Shifts the pointer at draw time, in pixels: TOP and BOTTOM add offsetX to the tip's x, RIGHT
     * adds only offsetY, and LEFT adds both.
     */
    private var offsetX: Float = 0f
    private var offsetY: Float = 0f

    private lateinit var paint: Paint
    private lateinit var path: Path
    private lateinit var bubbleRect: RectF
    /**
     * Center of the pointer's base on the bubble edge, before offsets; it stays (0,0) until the
     * first onSizeChanged, which keeps onDraw from drawing.
     */
    private lateinit var anchorPoint: Point

    init {
        initView(context, attrs)
    }

    private fun drawBottomTriangle(canvas: Canvas) {
        // The tip lies triangleHeight below the bottom edge; the base spans from anchor x −
        // triangleHeight to anchor x + triangleHeight on that edge.
        val centerPoint: Point = Point((anchorPoint.x + offsetX).toInt(), anchorPoint.y + triangleHeight)
        val rightPoint: Point = Point(centerPoint.x + triangleSize, centerPoint.y - triangleSize)
        val leftPoint: Point = Point(centerPoint.x - triangleSize, centerPoint.y - triangleSize)
        Log.i(TAG, "drawBottomTriangle: ")
        // The rectangle and the pointer are separate subpaths of one path that are filled
        // together, so the path must be empty on entry, which onDraw's reset ensures.
        path.addRoundRect(bubbleRect, cornerRadius, cornerRadius, Path.Direction.CCW)
        path.moveTo(anchorPoint.x + triangleHeight + offsetX, anchorPoint.y * 1f)
        path.lineTo(rightPoint.x.toFloat(), rightPoint.y.toFloat())
        path.quadTo(centerPoint.x.toFloat(), centerPoint.y.toFloat(),
                leftPoint.x.toFloat(), leftPoint.y.toFloat())
        path.lineTo(anchorPoint.x - triangleHeight + offsetX, anchorPoint.y * 1f)
        path.close()
        canvas.drawPath(path, paint)
    }

    private fun drawLeftTriangle(canvas: Canvas) {
        // The tip sits triangleHeight left of anchorPoint.x, which puts it at x = offsetX, and the
        // base spans 2·triangleHeight vertically around anchorPoint.y + offsetY.
        val centerPoint: Point = Point((anchorPoint.x + offsetX - triangleHeight).toInt(), (anchorPoint.y + offsetY).toInt())
        val rightPoint: Point = Point(centerPoint.x + triangleSize, centerPoint.y - triangleSize)
        val leftPoint: Point = Point(centerPoint.x + triangleSize, centerPoint.y + triangleSize)
        path.addRoundRect(bubbleRect, cornerRadius, cornerRadius, Path.Direction.CCW)
        path.moveTo(anchorPoint.x + offsetX, anchorPoint.y - triangleHeight + offsetY)
        path.lineTo(rightPoint.x.toFloat(), rightPoint.y.toFloat())
        path.quadTo(centerPoint.x.toFloat(), centerPoint.y.toFloat(),
                leftPoint.x.toFloat(), leftPoint.y.toFloat())
        path.lineTo(anchorPoint.x + offsetX, anchorPoint.y + triangleHeight + offsetY)
        path.close()
        canvas.drawPath(path, paint)
    }

    private fun drawRightTriangle(canvas: Canvas) {
        // anchorPoint.x is bubbleRect.right, so the tip reaches triangleHeight past it into the
        // right padding; offsetX is not added here.
        val centerPoint: Point = Point(anchorPoint.x + triangleHeight, (anchorPoint.y + offsetY).toInt())
        val rightPoint: Point = Point(centerPoint.x - triangleSize, centerPoint.y + triangleSize)
        val leftPoint: Point = Point(centerPoint.x - triangleSize, centerPoint.y - triangleSize)
        path.addRoundRect(bubbleRect, cornerRadius, cornerRadius, Path.Direction.CCW)
        path.moveTo(anchorPoint.x * 1f, anchorPoint.y - triangleHeight + offsetY)
        path.lineTo(leftPoint.x.toFloat(), leftPoint.y.toFloat())
        path.quadTo(centerPoint.x.toFloat(), centerPoint.y.toFloat(),
                rightPoint.x.toFloat(), rightPoint.y.toFloat())
        path.lineTo(anchorPoint.x * 1f, anchorPoint.y + triangleHeight + offsetY)
        path.close()
        canvas.drawPath(path, paint)
    }

    private fun drawTopTriangle(canvas: Canvas) { //这是顶部三角，箭头朝上
        Log.i(TAG, "drawTopTriangle: " + bubbleRect + " Point: " + anchorPoint + " mOffsetX: " + offsetX)
        // Example: for a 200×100 view with triangleHeight 12, bubbleRect is (12,12,188,88) and
        // anchorPoint is (100,12). With offsetX 0 the tip is (100,0). The path goes from (112,12)
        // to (103,3), curves through control point (100,0) to (97,3), then runs to (88,12), which
        // gives a 24-pixel base and a tip rounded over triangleSize 3.
        val centerPoint: Point = Point((anchorPoint.x + offsetX).toInt(), anchorPoint.y - triangleHeight)
        val rightPoint: Point = Point(centerPoint.x - triangleSize, centerPoint.y + triangleSize)
        val leftPoint: Point = Point(centerPoint.x + triangleSize, centerPoint.y + triangleSize)
        path.addRoundRect(bubbleRect, cornerRadius, cornerRadius, Path.Direction.CCW)
        path.moveTo(anchorPoint.x + triangleHeight + offsetX, anchorPoint.y.toFloat())
        path.lineTo(leftPoint.x.toFloat(), leftPoint.y.toFloat())
        path.quadTo(centerPoint.x.toFloat(), centerPoint.y.toFloat(),
                rightPoint.x.toFloat(), rightPoint.y.toFloat())
        path.lineTo(anchorPoint.x - triangleHeight + offsetX, anchorPoint.y.toFloat())
        path.close()
        canvas.drawPath(path, paint)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        Log.i(TAG, "init: ")
        val typeArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.yzwidget_BubbleLayout)
        // Direction defaults to TOP when the attribute is absent.
        direction = typeArray.getInt(R.styleable.yzwidget_BubbleLayout_yzwidget_direction, TOP)
        bubbleColor = typeArray.getColor(R.styleable.yzwidget_BubbleLayout_yzwidget_bubble_color,
                ContextCompat.getColor(context, R.color.yzwidget_base_n8))
        // getDimension returns the XML dimension already converted to pixels.
        offsetX = typeArray.getDimension(R.styleable.yzwidget_BubbleLayout_yzwidget_offsetx, 0f)
        offsetY = typeArray.getDimension(R.styleable.yzwidget_BubbleLayout_yzwidget_offsety, 0f)
        typeArray.recycle()
        // triangleHeight is truncated to whole pixels, as is every Point coordinate derived from
        // it.
        triangleHeight = (resources.getDimension(R.dimen.dp_12)).toInt()
        cornerRadius = resources.getDimension(R.dimen.dp_4)
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.yzwidget_transparent))
        paint = Paint()
        paint.isAntiAlias = true
        // getColor always returns an Int, so bubbleColor is non-null here.
        paint.color = bubbleColor!!
        paint.setShadowLayer(resources.getDimension(R.dimen.dp_10), 0f, 0f,
                ContextCompat.getColor(context, R.color.yzwidget_alpha_10_black))
        path = Path()
        bubbleRect = RectF()
        anchorPoint = Point()
        // A ViewGroup skips onDraw by default; this turns it on so the bubble is painted under the
        // children.
        this.setWillNotDraw(false)
        setLayerType(LAYER_TYPE_SOFTWARE, null) // 以支持 Shadow
        // Equal padding on all sides reserves the space the pointer draws into on whichever side
        // direction picks; onSizeChanged derives bubbleRect from this padding.
        setPadding(triangleHeight, triangleHeight, triangleHeight, triangleHeight)
    }

    private fun updateAnchorPoint() {
        when (direction) {
            LEFT -> {
                anchorPoint.x = triangleHeight
                // The anchor x equals triangleHeight, which matches paddingLeft as long as the
                // padding is set from triangleHeight.
                anchorPoint.y = ((bubbleRect.bottom + bubbleRect.top) / 2).toInt()
            }
            TOP -> {
                anchorPoint.x = ((bubbleRect.right + bubbleRect.left) / 2).toInt()
                anchorPoint.y = triangleHeight
            }
            RIGHT -> {
                anchorPoint.x = bubbleRect.right.toInt()
                anchorPoint.y = ((bubbleRect.bottom + bubbleRect.top) / 2).toInt()
            }
            BOTTOM -> {
                anchorPoint.x = ((bubbleRect.right + bubbleRect.left) / 2).toInt()
                // bottom − top plus paddingBottom equals bubbleRect.bottom when the top and bottom
                // padding are equal; for example, with h 100 and padding 12, 76 + 12 = 88.
                anchorPoint.y = (bubbleRect.bottom - bubbleRect.top).toInt() + paddingBottom
            }
        }
    }

    override fun invalidate() {
        Log.i(TAG, "invalidate: ")
        super.invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        Log.i(TAG, "onDraw: ")
        super.onDraw(canvas)
        // Skips drawing before the first layout and whenever an anchor coordinate is zero, for
        // example LEFT with triangleHeight 0.
        if (anchorPoint.x > 0 && anchorPoint.y > 0) {
            // The draw methods append to the shared path; without this reset, each frame would add
            // another rectangle and pointer.
            path.reset()
            when (direction) {
                BubbleLayout.TOP -> {
                    drawTopTriangle(canvas)
                }
                BubbleLayout.RIGHT -> {
                    drawRightTriangle(canvas)
                }
                BubbleLayout.BOTTOM -> {
                    drawBottomTriangle(canvas)
                }
                BubbleLayout.LEFT -> {
                    drawLeftTriangle(canvas)
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        Log.i(TAG, "onSizeChanged: w:" + w + " h: " + h + " paddingLeft: " + paddingLeft)
        super.onSizeChanged(w, h, oldw, oldh)
        // bubbleRect is recomputed only here, from the padding that is current when the size
        // changes.
        bubbleRect.left = paddingLeft.toFloat()
        bubbleRect.top = paddingTop.toFloat()
        bubbleRect.right = (w - paddingRight).toFloat()
        bubbleRect.bottom = (h - paddingBottom).toFloat()
        updateAnchorPoint()
    }

    override fun postInvalidate() {
        Log.i(TAG, "postInvalidate: ")
        super.postInvalidate()
    }

    /**
     * 在外部修改背景颜色等会调用该方法更新画笔颜色
     */
    fun setBubbleColor(@ColorInt color: Int) {
        // Updates the paint directly, because initView copies the color into it only once.
        bubbleColor = color
        paint.color = color
        invalidate()
    }

    fun setDirection(direction: Int) {
        this.direction = direction
        // Uses the current bubbleRect; before the first layout the rect is empty, so every
        // direction yields a zero anchor coordinate and onDraw skips drawing.
        updateAnchorPoint()
        invalidate()
    }

    fun setOffsetX(offsetX: Float) {
        Log.i(TAG, "setOffsetX: " + offsetX)
        this.offsetX = offsetX
        // postInvalidate lets the offset change from a non-UI thread; offsets are applied at draw
        // time, so anchorPoint need not change.
        postInvalidate()
    }

    fun setOffsetY(offsetY: Float) {
        Log.i(TAG, "setOffsetY: " + offsetY)
        this.offsetY = offsetY
        postInvalidate()
    }

    fun setTriangleHeight(triangleHeight: Int) {
        Log.i(TAG, "setTriangleHeight " + triangleHeight)
        this.triangleHeight = triangleHeight
        // Only the padding changes here; setPadding requests a new layout, and bubbleRect follows
        // at the next onSizeChanged.
        this.setPadding(triangleHeight, triangleHeight, triangleHeight, triangleHeight)
    }


}
