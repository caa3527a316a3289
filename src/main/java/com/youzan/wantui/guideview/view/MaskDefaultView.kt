/*
 * Draws a full-screen guide overlay: it clears a hole shaped like a target rectangle out of a mask
 * bitmap, then draws an arrow bitmap and a rendered content bitmap beside the target. It also lays
 * out child views against the target's sides. setTargetRect must run before the first draw. It
 * stores the target and picks the arrow through resolveArrowLocation, renders the content view to
 * a bitmap, and computes the arrow and content positions. onDraw dereferences both bitmaps with
 * !!. onMeasure records how far the measured height has drifted from the first measured height,
 * and the next onDraw moves the target by that amount.
 */
package com.youzan.wantui.guideview.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.youzan.wantui.guideview.R
import com.youzan.wantui.guideview.TargetViewStyle
import com.youzan.wantui.guideview.utils.DimenUtil
import com.youzan.wantui.guideview.utils.TargetLocation
import com.youzan.wantui.guideview.utils.TextLocation

/**
 * Fills the whole screen and uses targetRect as the shared reference for the mask hole, the arrow,
 * the content bitmap and every child's layout.
 */
class MaskDefaultView constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : ViewGroup(context, attrs, defStyle) {
    // 蒙层拐角
    private var cornerRadius = 0
    /**
     * Compared only against TargetViewStyle.CIRCLE; any other value gives a rounded rectangle of
     * cornerRadius.
     */
    private var style = 0

    // 当前使用的箭头
    private var arrowBitmap: Bitmap? = null
    // 当前使用的内容
    private var contentBitmap: Bitmap? = null

    // 原始高度
    private var originalHeight = 0
    /**
     * Set in onMeasure to the latest height minus originalHeight, then consumed and reset to 0 by
     * onDraw.
     */
    private var heightDelta = 0

    // 箭头的位置
    private var arrowY = 0f
    /**
     * Top-left corner of the arrow bitmap in this view's coordinates, computed in setTargetRect.
     */
    private var arrowX = 0f

    // TextContentView的位置
    var contentTop = 0f
    /**
     * Public and readable from outside; it may be rewritten by adjustContentLeft after
     * setTargetRect computes it.
     */
    var contentLeft = 0f

    /**
     * Area of the hole, in this view's coordinates; onDraw shifts it when the height changes.
     */
    private val targetRect = RectF()
    /**
     * Reset to the full display size in init and to the measured size in onMeasure.
     */
    private val screenRect = RectF()
    /**
     * Scratch rectangle reused for each child in onLayout; the anchor branches overwrite all four
     * edges before the child is laid out.
     */
    private val childRect = RectF()

    // 记录是否是第一次测量
    private var firstMeasure = true

    // 箭头距离目标的距离
    private var arrowSpacing = 8.0f
    // 内容距离箭头的距离
    private var contentSpacing = 16.0f

    // 记录一下屏幕的宽高
    private var screenWidth = 0
    /**
     * Taken from the real display metrics in init, so the mask bitmap and content centering use
     * the full display size.
     */
    private var screenHeight = 0

    // 蒙层
    private var maskBitmap: Bitmap? = null

    /**
     * Draws into maskBitmap, so shapes painted with clearPaint punch holes into that bitmap.
     */
    private val maskCanvas: Canvas
    private val backgroundPaint: Paint
    private val clearPaint: Paint
    private val bitmapPaint: Paint



    /**
     * On API 17 and later, getRealMetrics reports the full display including system bars. The mask
     * is ARGB_8888, four bytes per pixel, so a 1080x1920 display takes about 8.3 MB.
     */
    init {
        setWillNotDraw(false)
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.defaultDisplay.getRealMetrics(outMetrics)
        }
        screenWidth = outMetrics.widthPixels
        screenHeight = outMetrics.heightPixels
        screenRect.set(0f, 0f, screenWidth.toFloat(), screenHeight.toFloat())
        maskBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888)
        maskCanvas = Canvas(maskBitmap!!)
        backgroundPaint = Paint()
        clearPaint = Paint()
        clearPaint.color = Color.WHITE
        // With the CLEAR mode, any shape drawn with this paint sets its pixels to fully
        // transparent instead of painting white.
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        clearPaint.flags = Paint.ANTI_ALIAS_FLAG
        bitmapPaint = Paint()
        bitmapPaint.isAntiAlias = true
    }

    /**
     * Centers the content horizontally when it would start at or past the left edge, or reach the
     * right edge. Example: screenWidth 1080, content 400 wide, contentLeft 800. Since 800+400 ≥
     * 1080, contentLeft becomes 540-200 = 340. A contentLeft of exactly 0 is also re-centered.
     */
    private fun adjustContentLeft() {
        if (contentLeft <= 0 || contentLeft + contentBitmap!!.width >= screenWidth) {
            val centreWidth = screenWidth / 2.0f
            contentLeft = centreWidth - contentBitmap!!.width / 2.0f
        }
    }

    /**
     * 根据TargetRect的位置判断出箭头和内容显示的位置
     */
    private fun resolveArrowLocation(options: BitmapFactory.Options, textContentView: TextContentView): TargetLocation {
        // The order of the branches matters. Wide targets (width at least half the screen) are
        // tested first by vertical center, then tall targets by horizontal center, and only then
        // the quadrant of the target's top-left corner. Each branch also decodes the arrow
        // drawable and sets the text alignment before the content is rendered.
        val targetLeft = targetRect.left
        val targetTop = targetRect.top
        val halfScreenWidth = screenWidth / 2
        val halfScreenHeight = screenHeight / 2
        val targetWidth = (targetRect.right - targetLeft).toFloat()
        val targetHeight = (targetRect.bottom - targetTop).toFloat()
        val targetCenterX = targetRect.centerX()
        val targetCenterY = targetRect.centerY()

        val returnValue: TargetLocation

        // Example on a 1080x1920 screen: a target 600 wide centered at y=300 matches here, giving
        // TOP_CENTER with the content placed below the target.
        if (targetWidth >= halfScreenWidth && targetCenterY <= halfScreenHeight) {
            // 显示在下方的居中位置
            arrowBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.guide_arrow_top_left, options)
            textContentView.adjustView(TextLocation.CENTER)
            returnValue = TargetLocation.TOP_CENTER
        } else if (targetWidth >= halfScreenWidth && targetCenterY > halfScreenHeight) {
            // 显示在上方的居中位置
            arrowBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.guide_arrow_bottom_left, options)
            textContentView.adjustView(TextLocation.CENTER)
            returnValue = TargetLocation.BUTTON_CENTER
        } else if (targetHeight >= halfScreenHeight && targetCenterX <= halfScreenWidth) {
            // 左边
            arrowBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.guide_arrow_top_left, options)
            textContentView.adjustView(TextLocation.CENTER)
            returnValue = TargetLocation.LEFT_CENTER
        } else if (targetHeight >= halfScreenHeight && targetCenterX > halfScreenWidth) {
            // 右边
            arrowBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.guide_arrow_top_right, options)
            textContentView.adjustView(TextLocation.CENTER)
            returnValue = TargetLocation.RIGHT_CENTER
        } else if (targetLeft <= halfScreenWidth && targetTop <= halfScreenHeight) {
            // 左上
            textContentView.adjustView(TextLocation.LEFT)
            arrowBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.guide_arrow_top_left, options)
            returnValue = TargetLocation.TOP_LEFT
        } else if (targetLeft <= halfScreenWidth && targetTop > halfScreenHeight) {
            // 左下
            arrowBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.guide_arrow_bottom_left, options)
            textContentView.adjustView(TextLocation.LEFT)
            returnValue = TargetLocation.BUTTON_LEFT
        } else if (targetLeft > halfScreenWidth && targetTop <= halfScreenHeight) {
            // 右上
            textContentView.adjustView(TextLocation.RIGHT)
            arrowBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.guide_arrow_top_right, options)
            returnValue = TargetLocation.TOP_RIGHT
        } else if (targetLeft > halfScreenWidth && targetTop > halfScreenHeight) {
            // 右下
            textContentView.adjustView(TextLocation.RIGHT)
            arrowBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.guide_arrow_bottom_right, options)
            returnValue = TargetLocation.BUTTON_RIGHT
        } else {
            returnValue = TargetLocation.OTHER
        }

        return returnValue
    }

    /**
     * Sets the rect's horizontal edges relative to targetRect; a position other than the three
     * constants leaves them untouched. Centering example: target left 100 and width 300, child
     * width 100. That gives left (300-100)/2 = 100 and right 200, and the offset by 100 yields
     * 200..300.
     */
    private fun alignHorizontal(child: View, rect: RectF, parentPosition: Int) {
        when (parentPosition) {
            LayoutParams.PARENT_END -> {
                rect.right = targetRect.right
                rect.left = rect.right - child.measuredWidth
            }

            LayoutParams.PARENT_START -> {
                rect.left = targetRect.left
                rect.right = rect.left + child.measuredWidth
            }

            LayoutParams.PARENT_CENTER -> {
                rect.left = (targetRect.width() - child.measuredWidth) / 2f
                rect.right = (targetRect.width() + child.measuredWidth) / 2f
                rect.offset(targetRect.left, 0f)
            }
        }
    }

    /**
     * The vertical counterpart of alignHorizontal: END aligns bottoms, START aligns tops, and
     * CENTER centers on the target's height, then offsets by targetRect.top.
     */
    private fun alignVertical(child: View, rect: RectF, parentPosition: Int) {
        when (parentPosition) {
            LayoutParams.PARENT_END -> {
                rect.bottom = targetRect.bottom
                rect.top = targetRect.bottom - child.measuredHeight
            }

            LayoutParams.PARENT_START -> {
                rect.top = targetRect.top
                rect.bottom = rect.top + child.measuredHeight
            }

            LayoutParams.PARENT_CENTER -> {
                rect.top = (targetRect.height() - child.measuredHeight) / 2f
                rect.bottom = (targetRect.height() + child.measuredHeight) / 2f
                rect.offset(0f, targetRect.top)
            }
        }
    }

    /**
     * dispatchDraw是用来绘制子View的，onDraw用来绘制自己的图案
     */
    override fun dispatchDraw(canvas: Canvas) {
        // Draws the children in index order with one drawing time. A NullPointerException from any
        // child ends this pass silently, so the later children are not drawn in that frame.
        val drawFlag = drawingTime

        try {
            for (i in 0 until childCount) {
                drawChild(canvas, getChildAt(i), drawFlag)
            }
        } catch (e: NullPointerException) {

        }

    }

    /**
     * 为子View创建布局参数
     */
    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
        // Children added without explicit params get the defaults: anchored below the target and
        // centered horizontally on it.
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Depends on contentBitmap, so it is valid only after setTargetRect has rendered the content.
     */
    fun getContentBottom(): Float {
        return contentTop + contentBitmap!!.height
    }

    /**
     * 当View与Window分离的时候清除蒙层bitmap
     */
    override fun onDetachedFromWindow() {
        // Detaches maskCanvas from its bitmap and drops the reference so the full-screen bitmap
        // can be reclaimed.
        super.onDetachedFromWindow()
        try {
            clearFocus()
            maskCanvas.setBitmap(null)
            maskBitmap = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Applies a pending height change. Example: the height shrinks from 1920 to 1800, giving a
        // delta of -120. The target moves up 120 px, originalHeight becomes 1800, and the delta
        // returns to 0.
        if (heightDelta != 0) {
            targetRect.offset(0f, heightDelta.toFloat())
            originalHeight += heightDelta
            heightDelta = 0
        }
        //清除蒙层bitmap内容
        maskBitmap!!.eraseColor(Color.TRANSPARENT)
        maskCanvas.drawColor(Color.TRANSPARENT)
        // style为1时使用圆形，否则使用圆角矩形
        if (style != TargetViewStyle.CIRCLE) {
            maskCanvas.drawRoundRect(targetRect, cornerRadius.toFloat(), cornerRadius.toFloat(), clearPaint)
        } else {
            // The radius is half the rectangle's diagonal, so the circle encloses all four
            // corners; a 300x400 target gives hypot(150, 200) = 250.
            val radius = Math.hypot(targetRect.width() / 2.toDouble(), targetRect.height() / 2.toDouble())
            maskCanvas.drawCircle(targetRect.centerX(), targetRect.centerY(), radius.toFloat(), clearPaint)
        }
        // The arrow is drawn first and the content second, both directly on the view canvas at
        // positions fixed by setTargetRect.
        canvas.drawBitmap(arrowBitmap!!, arrowX, arrowY, bitmapPaint)
        canvas.drawBitmap(contentBitmap!!, contentLeft, contentTop, bitmapPaint)
    }

    /**
     * 对所有子View进行布局
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // For each child, the anchor places the child just outside the chosen side of targetRect,
        // or centered over it. The cross axis is then aligned by targetParentPosition.
        var child: View?
        val childrenCount = childCount
        var lp: LayoutParams
        val density = resources.displayMetrics.density
        for (i in 0 until childrenCount) {
            child = getChildAt(i)
            child ?: continue
            lp = child.layoutParams as LayoutParams
            when (lp.targetAnchor) {
                LayoutParams.ANCHOR_LEFT -> {
                    childRect.right = targetRect.left
                    childRect.left = childRect.right - child.measuredWidth
                    alignVertical(child, childRect, lp.targetParentPosition)
                }

                LayoutParams.ANCHOR_TOP -> {
                    childRect.bottom = targetRect.top
                    childRect.top = childRect.bottom - child.measuredHeight
                    alignHorizontal(child, childRect, lp.targetParentPosition)
                }

                LayoutParams.ANCHOR_RIGHT -> {
                    childRect.left = targetRect.right
                    childRect.right = childRect.left + child.measuredWidth
                    alignVertical(child, childRect, lp.targetParentPosition)
                }

                LayoutParams.ANCHOR_BOTTOM -> {
                    childRect.top = targetRect.bottom
                    childRect.bottom = childRect.top + child.measuredHeight
                    alignHorizontal(child, childRect, lp.targetParentPosition)
                }

                LayoutParams.ANCHOR_OVER -> {
                    // The halving uses shr 1 on integers after truncating the target size to Int,
                    // so odd differences round down. For example, a 301-wide target with a
                    // 100-wide child gives a left of 100.
                    childRect.left = ((targetRect.width().toInt() - child.measuredWidth) shr 1).toFloat()
                    childRect.top = ((targetRect.height().toInt() - child.measuredHeight) shr 1).toFloat()
                    childRect.right = ((targetRect.width().toInt() + child.measuredWidth) shr 1).toFloat()
                    childRect.bottom = ((targetRect.height().toInt() + child.measuredHeight) shr 1).toFloat()
                    childRect.offset(targetRect.left, targetRect.top)
                }
            }
            // Offsets are in dp; adding 0.5 before the later toInt truncation rounds positive
            // values. With offsetX 10 at density 3, the shift is 30.5, so a left of 200 becomes
            // 230.5 and is laid out at 230.
            childRect.offset(lp.offsetX * density + 0.5f, lp.offsetY * density + 0.5f)
            child.layout(childRect.left.toInt(), childRect.top.toInt(), childRect.right.toInt(),
                    childRect.bottom.toInt())
        }
    }

    /**
     * 对子View进行测量
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The first call fixes originalHeight; later calls compare against it until onDraw folds
        // the difference in.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        if (firstMeasure) {
            originalHeight = height
            firstMeasure = false
        }
        // Example: original 1920 and new 1800 give -120; equal heights give 0.
        heightDelta = if (originalHeight > height || originalHeight < height) height - originalHeight else 0
        setMeasuredDimension(width, height)
        screenRect.set(0.0f, 0.0f, width.toFloat(), height.toFloat())
        // Find out how big everyone wants to be
        var child: View?
        val childCount = getChildCount()
        for (i in 0 until childCount) {
            child = getChildAt(i)
            child ?: continue
            // Each child is measured against this view's own specs, so a child may take up to the
            // full overlay size.
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * 设置蒙层的透明度
     */
    fun setFullingAlpha(alpha: Int) {
        // Stores the alpha on backgroundPaint only.
        backgroundPaint.alpha = alpha
    }

    /**
     * The order of steps matters. resolveArrowLocation sets the arrow bitmap and the text
     * alignment before the text view is rendered into contentBitmap. The positions then depend on
     * both bitmaps' sizes, and adjustContentLeft runs last on the result.
     */
    fun setTargetRect(rect: Rect?,
                      textContentView: TextContentView,
                      style: Int,
                      hasNoTitle: Boolean) {
        this.style = style
        targetRect.set(rect)
        val targetCenterX = targetRect.centerX()
        val targetCenterY = targetRect.centerY()
        if (style == TargetViewStyle.CIRCLE) {
            Math.hypot(targetRect.width() / 2.toDouble(), targetRect.height() / 2.toDouble())
        }
        // 加载对应的箭头
        val options = BitmapFactory.Options()
        // With inScaled false, the drawables decode at their stored pixel size without density
        // scaling.
        options.inTargetDensity = TypedValue().density
        options.inScaled = false
        val targetLocation = resolveArrowLocation(options, textContentView)
        // Both spacings are reloaded from the same dp_16 dimension, replacing the field defaults
        // of 8 and 16.
        arrowSpacing = context.resources.getDimensionPixelSize(R.dimen.dp_16).toFloat()
        contentSpacing = context.resources.getDimensionPixelSize(R.dimen.dp_16).toFloat()
        val float13dp = context.resources.getDimension(R.dimen.dp_11)
        // Half of dp_128. In the corner cases the content starts this far to the left of the
        // arrow's center, or for right-side cases ends this far to its right.
        val offset = context.resources.getDimension(R.dimen.dp_128) / 2
        val margin = context.resources.getDimension(R.dimen.dp_7)
        contentBitmap = DimenUtil.getBitmap(textContentView, screenWidth, screenHeight)
        Log.e("MaskDefaultView", " targetLocation : $targetLocation")
        // Relies on resolveArrowLocation having set an arrow; the OTHER case leaves whatever arrow
        // was there before.
        val arrowHeight = arrowBitmap!!.height
        when (targetLocation) {
            TargetLocation.TOP_CENTER -> {
                // Target in the upper half: the arrow sits below the target, centered on it, and
                // the content sits below the arrow.
                arrowY = targetRect.bottom + arrowSpacing
                arrowX = targetCenterX - arrowBitmap!!.width / 2.0f
                contentLeft = targetCenterX - contentBitmap!!.width / 2.0f
                contentTop = arrowY + arrowHeight + contentSpacing
            }
            TargetLocation.BUTTON_CENTER -> {
                // Target in the lower half: the arrow sits above the target and the content above
                // the arrow, both centered on the target.
                arrowY = targetRect.top - arrowSpacing - arrowHeight
                arrowX = targetCenterX - arrowBitmap!!.width / 2.0f
                contentLeft = targetCenterX - contentBitmap!!.width / 2.0f
                contentTop = arrowY - contentSpacing - contentBitmap!!.height
            }
            TargetLocation.LEFT_CENTER -> {
                // The arrow starts at the target's vertical center, just right of it, and the
                // content starts one arrow height below that center.
                arrowY = targetCenterY.toFloat()
                arrowX = targetRect.right + arrowSpacing
                contentTop = targetCenterY + arrowBitmap!!.height.toFloat()
                contentLeft = arrowX
            }
            TargetLocation.RIGHT_CENTER -> {
                arrowY = targetCenterY.toFloat()
                arrowX = targetRect.left - arrowSpacing - arrowBitmap!!.width.toFloat()
                contentTop = (arrowY + arrowBitmap!!.height.toFloat())
                // The content's right edge lines up arrowSpacing to the left of the target.
                contentLeft = targetRect.left - arrowSpacing - contentBitmap!!.width
            }
            TargetLocation.TOP_LEFT -> {
                // A circle extends past the rectangle's corners, so the CIRCLE style uses the
                // dp_11 gap instead of dp_7.
                if (style == TargetViewStyle.CIRCLE) {
                    arrowY = (targetRect.bottom + float13dp)
                    arrowX = targetRect.right + float13dp
                } else {
                    arrowY = (targetRect.bottom + margin)
                    arrowX = targetRect.right + margin
                }
                // Integer division halves the arrow width. Example: arrowX 200, arrow 40 wide,
                // offset 192 px gives contentLeft 200+20-192 = 28.
                contentLeft = arrowX + arrowBitmap!!.width / 2 - offset
                contentTop = arrowY + arrowHeight + contentSpacing
            }
            TargetLocation.TOP_RIGHT -> {
                if (style == TargetViewStyle.CIRCLE) {
                    arrowY = (targetRect.bottom + float13dp)
                    arrowX = (targetRect.left - float13dp - arrowBitmap!!.width)
                } else {
                    arrowY = (targetRect.bottom + margin)
                    arrowX = targetRect.left - margin - arrowBitmap!!.width
                }
                contentTop = arrowY + arrowBitmap!!.height + contentSpacing
                // Puts the content's right edge at the arrow center plus offset: contentLeft +
                // width = arrowX + arrowWidth/2 + offset.
                contentLeft = arrowX + arrowBitmap!!.width / 2 - (contentBitmap!!.width - offset)
            }
            TargetLocation.BUTTON_LEFT -> {
                if (style == TargetViewStyle.CIRCLE) {
                    arrowY = (targetRect.top - float13dp - arrowBitmap!!.height)
                    arrowX = (targetRect.right + float13dp)
                } else {
                    arrowY = (targetRect.top - margin - arrowBitmap!!.height)
                    arrowX = targetRect.right + margin
                }
                // Both the arrow and the content sit above the target, with the content's bottom
                // contentSpacing above the arrow.
                contentTop = arrowY - contentBitmap!!.height - contentSpacing
                contentLeft = (arrowX + arrowBitmap!!.width / 2 - offset)
            }
            TargetLocation.BUTTON_RIGHT -> {
                if (style == TargetViewStyle.CIRCLE) {
                    // location in nw
                    arrowY = (targetRect.top - float13dp - arrowBitmap!!.height)
                    arrowX = (targetRect.left - float13dp - arrowBitmap!!.width)

                } else {
                    arrowY = (targetRect.top - margin - arrowBitmap!!.height)
                    arrowX = targetRect.left - margin - arrowBitmap!!.width
                }
                // Uses arrowSpacing here, which holds the same dp_16 value as contentSpacing.
                contentTop = arrowY - arrowSpacing - contentBitmap!!.height
                contentLeft = (arrowX + arrowBitmap!!.width / 2 - (contentBitmap!!.width - offset))
            }
            else -> {
            }
        }
        // Runs for every location, including OTHER, so off-edge content always ends up centered on
        // the screen.
        adjustContentLeft()
    }

    /**
     * Per-child placement relative to the target: which side to anchor to, how to align along that
     * side, and extra offsets in dp. The constructors only call super, so these fields keep their
     * defaults unless set in code.
     */
    class LayoutParams : ViewGroup.LayoutParams {
        var targetAnchor = ANCHOR_BOTTOM
        var targetParentPosition = PARENT_CENTER
        var offsetX = 0
        var offsetY = 0

        constructor(width: Int, height: Int) : super(width, height) {}

        constructor(c: Context?, attrs: AttributeSet?) : super(c, attrs) {}

        constructor(source: ViewGroup.LayoutParams?) : super(source) {}

        companion object {
            // 指定要将View附加到的父目标的哪一边。
            const val ANCHOR_LEFT = 1
            const val ANCHOR_TOP = 2
            const val ANCHOR_RIGHT = 3
            const val ANCHOR_BOTTOM = 4
            const val ANCHOR_OVER = 5
            // 指定要将View定位在其父目标的哪一边
            const val PARENT_START = 0x00000010
            const val PARENT_CENTER = 0x00000020
            const val PARENT_END = 0x00000030
        }
    }

    companion object
}
