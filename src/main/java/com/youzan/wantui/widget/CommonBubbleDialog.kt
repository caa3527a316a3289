/*
 * Shows a content view inside a BubbleLayout in an undimmed, transparent dialog, placed next to an
 * anchor view so the bubble's triangle points at it. The builder setters only store state before
 * the fragment is shown. onCreate takes content from getAddView, and onCreateView inflates the
 * container and adds the content (or inflates layoutResId). Then onActivityCreated runs
 * positionBubble, which measures the container, picks the side with room and writes the window's x
 * and y. The anchor and content are not saved, so a restored instance dismisses itself instead of
 * showing.
 */
package com.youzan.wantui.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.annotation.ColorInt

import com.youzan.wantui.R
import com.youzan.wantui.YzDialogFragment
import com.youzan.wantui.util.DensityUtil

open class CommonBubbleDialog : YzDialogFragment() {
    /**
     * Must be set before the dialog is shown, because positionBubble dereferences it with !!.
     */
    private var anchorView: View? = null
    private var contentView: View? = null
    /**
     * Inflated in onCreateView only when neither addView nor getAddView supplied a content view.
     */
    private var layoutResId = 0
    /**
     * Assigned in onCreateView; measurement, positioning and onDismiss all read it.
     */
    private lateinit var mContainer: BubbleLayout
    /**
     * VERTICAL places the bubble above or below the anchor; any other value places it to the left
     * or right.
     */
    private var orientation = VERTICAL
    @ColorInt
    private var bubbleColor = 0
    /**
     * 0 leaves the container's own triangle height untouched.
     */
    private var triangleHeight = 0
    /**
     * Extra pixel gap between anchor and bubble, added on top of marginToAnchor.
     */
    private var triangleMargin = 0
    /**
     * Overwritten with dp_20 in onCreate. Limits the arrow shift so the arrow stays at least this
     * far from the bubble's edge.
     */
    var minPadding = 0
    /**
     * Lazy because resources are only available once the fragment is attached.
     */
    private val marginToAnchor: Int by lazy{resources.getDimension(R.dimen.dp_4).toInt()}
    /**
     * Reads the platform's status_bar_height dimen; when the lookup returns id 0 it falls back to
     * 24dp, converted with the system display metrics.
     */
    private fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId = context!!.resources
                .getIdentifier("status_bar_height", "dimen", "android")
        result = if (resourceId > 0) {
            context!!.resources
                    .getDimensionPixelSize(resourceId)
        } else {
            val r = Resources.getSystem()
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, r.displayMetrics).toInt()
        }
        return result
    }

    /**
     * measure(0, 0) passes UNSPECIFIED on both axes, so the container reports its natural size
     * regardless of the window.
     */
    private fun getContainerHeight(): Int {
        mContainer.measure(0, 0)
        return mContainer.measuredHeight
    }

    private val containerWidth: Int
        get() {
            mContainer.measure(0, 0)
            return mContainer.measuredWidth
        }
    /**
     * Window y of the activity's content frame, subtracted to turn screen y into dialog window y;
     * a result of 0 falls back to the status bar height.
     */
    private val contentTop: Int
        get() {
            //statusBar height
            val decorView = activity?.window?.decorView
            val topView = decorView?.findViewById<View>(Window.ID_ANDROID_CONTENT) //contentView
            val contentPos = IntArray(2)
            topView?.getLocationInWindow(contentPos)
            val contentTop = contentPos[1]
            return if (contentTop == 0) getStatusBarHeight() else contentTop
        }

    /**
     * Has no effect when addView or getAddView provides a view.
     */
    fun addLayoutResId(resId: Int): CommonBubbleDialog {
        layoutResId = resId
        return this
    }

    @SuppressLint("ResourceType")
    private fun positionBubble() {
        val inPos = IntArray(2)
        val onScreenPos = IntArray(2)
        anchorView?.getLocationInWindow(inPos)
        anchorView!!.getLocationOnScreen(onScreenPos)
        val realScreenHeight = DensityUtil.getDpi(context!!)
        Log.i(TAG, "clickView: left:" + anchorView?.left + " top: " + anchorView?.top + " right: " + anchorView?.right + " bottom:" + anchorView?.bottom)
        Log.i(TAG, "realScreenHeight: $realScreenHeight")
        val h = anchorView!!.measuredHeight
        val w = anchorView!!.measuredWidth
        val bubbleHeight = getContainerHeight()
        val bubbleWidth = containerWidth
        val screenWidth = DensityUtil.getScreenWidth(context!!)
        Log.d(TAG, "clickView height: $h width: $w ")
        Log.d(TAG, "OnScreen: X: " + onScreenPos[0] + " Y: " + onScreenPos[1])
        Log.d(TAG, "InWindow: outPosX: " + inPos[0] + " Y:" + inPos[1])
        Log.d(TAG, "statusBar height : $contentTop")
        Log.d(TAG, "common status height:  ${getStatusBarHeight()}")
        Log.d(TAG, "screen width: $screenWidth screen height: $realScreenHeight ")
        Log.d(TAG, " bubbleHeight: $bubbleHeight bubbleWidth: $bubbleWidth")
        // A transparent background and zero decor padding make the window exactly the bubble's
        // size, so x and y land where computed.
        val window = dialog!!.window
        val d = ColorDrawable(Color.TRANSPARENT)
        window!!.setBackgroundDrawable(d)
        window.decorView.setPadding(0, 0, 0, 0)
        val layoutParams = window.attributes
        if (orientation == VERTICAL) {
            // Goes above when the bubble would not fit below. Example: anchor y 1500, h 100,
            // bubble 300, contentTop 60, margin 8 gives 1968, which is past a 1920 screen, so the
            // bubble sits above at y = 1500 - 60 - 300 - triangleMargin - 8.
            if (onScreenPos[1] + h + bubbleHeight + contentTop + marginToAnchor > realScreenHeight) { // 屏幕外
                mContainer.setDirection(BubbleLayout.BOTTOM)
                layoutParams.y = onScreenPos[1] - contentTop - bubbleHeight - triangleMargin - marginToAnchor
                // Centers the bubble horizontally on the anchor's center.
                layoutParams.x = onScreenPos[0] + w / 2 - bubbleWidth / 2
            } else {
                mContainer.setDirection(BubbleLayout.TOP)
                layoutParams.y = onScreenPos[1] - contentTop + h + triangleMargin+marginToAnchor
                layoutParams.x = onScreenPos[0] + w / 2 - bubbleWidth / 2
            }

            //超出边界......
            if (onScreenPos[0]+bubbleWidth/2+w/2 > screenWidth) { //排除超出边界
                val offset = (bubbleWidth/2 - ( (screenWidth- onScreenPos[0] - w/2))).toFloat()
                val padding = (bubbleWidth/2 - minPadding).toFloat()
                val result = Math.min(padding, offset)
                Log.i(TAG, "箭头右移: $result min: ${bubbleWidth/2 - minPadding} offset: ${bubbleWidth/2 - (screenWidth - onScreenPos[0] - w/2)}")
                mContainer.setOffsetX(result)
            }else if (onScreenPos[0] + w/2 - bubbleWidth/2 < 0){ // 超出左部
                Log.i(TAG, "箭头左移: ")
                val padding = (minPadding - bubbleWidth/2).toFloat()
                val offset = (w * 1.0F - bubbleWidth * 1.0F)/2
                mContainer.setOffsetX(Math.max(padding, onScreenPos[0] + offset))
            }
        } else {
            // The bubble goes left of the anchor (arrow on its right) when the anchor's x exceeds
            // the bubble width; otherwise it goes to the right.
            if (onScreenPos[0] > bubbleWidth ) { // 左右位置超出x轴限制
                mContainer.setDirection(BubbleLayout.RIGHT)
                layoutParams.x = onScreenPos[0] - bubbleWidth - triangleMargin - marginToAnchor
                // Centers the bubble vertically on the anchor, in window coordinates.
                layoutParams.y = onScreenPos[1] + h / 2 - bubbleHeight / 2 - contentTop
            } else {
                mContainer.setDirection(BubbleLayout.LEFT)
                layoutParams.x = onScreenPos[0] + w + triangleMargin + marginToAnchor
                layoutParams.y = onScreenPos[1] + h / 2 - bubbleHeight / 2 - contentTop
            }
            //超出上下边界   上:y < 0 下:onScreenPos[1]+h/2+bubbleHeight/2 >realScreenHeight
            if (onScreenPos[1] + h/2 - bubbleHeight/2 - contentTop < 0) { //上边界超出屏幕
                Log.i(TAG, "超出屏幕的上边界 ,箭头上移 ")
                // Upward arrow shift is negative, clamped so it is never below minPadding -
                // bubbleHeight/2.
                val bottom = minPadding - bubbleHeight/2
                val top = onScreenPos[1] + h*1.0F/2 - contentTop.toFloat() - bubbleHeight*1.0F/2
                mContainer.setOffsetY(Math.max(bottom.toFloat(), top))
            } else if (onScreenPos[1] + h/2 + bubbleHeight/2> realScreenHeight) {
                Log.i(TAG, "超出屏幕下边界 ,箭头下移 offset" + (onScreenPos[1] +h*1.0F/2 +bubbleHeight*1.0F/2 - realScreenHeight))
                // Downward arrow shift is positive, capped at bubbleHeight/2 - minPadding.
                val offset = (bubbleHeight / 2 - minPadding).toFloat()
                val bottom = onScreenPos[1] + h*1.0F/2 + bubbleHeight*1.0F/2 - realScreenHeight
                mContainer.setOffsetY(Math.min(offset, bottom))

            }

        }
        Log.i(TAG, "dialog pos: x: " + layoutParams.x + "  y: " + layoutParams.y)
        // Width is pinned to the measured bubble; height stays WRAP_CONTENT from onCreateDialog.
        layoutParams.width = bubbleWidth
        window.attributes = layoutParams
        window.setWindowAnimations(R.style.yzwidget_popover_alpha_anim)
    }

    fun addView(view: View): CommonBubbleDialog {
        contentView = view
        return this
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.d(TAG, "onActivityCreated: ")
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, where subclasses size the content, so the measured bubble
        // size includes it. A restored bubble has no anchor and is not placed.
        if (savedInstanceState == null) positionBubble()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate: ")
        // A non-null result from this subclass hook replaces any view given to addView.
        val addView = getAddView(context!!)
        if (addView != null) {
            contentView = addView
        }
        minPadding = resources.getDimension(R.dimen.dp_20).toInt()
        super.onCreate(savedInstanceState)
        // The anchor and content are not saved, so a bubble restored after its activity is
        // recreated closes instead of showing.
        if (savedInstanceState != null) {
            // Turning off showsDialog keeps the fragment from building and showing a dialog for
            // this restored instance.
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    @SuppressLint("ResourceType")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.d(TAG, "onCreateDialog: ")
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        val layoutParams = window!!.attributes
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.dimAmount = 0f //去背景遮盖
        // The START and TOP flag bits do not overlap, so adding them equals combining them.
        layoutParams.gravity = Gravity.START + Gravity.TOP
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        Log.i(TAG, "onCreateView: ")
        // Restored instances get no view, matching the dismissal in onCreate.
        if (savedInstanceState != null) return null
        val view = inflater.inflate(R.layout.yzwidget_bubble_container, null)
        mContainer = view.findViewById(R.id.bl_container)
        if (contentView == null) {
            // Parent is passed so the XML root's layout params are honored, but the view is not
            // attached here.
            contentView = inflater.inflate(layoutResId, mContainer, false)
        }
        if (bubbleColor != 0) {
            mContainer.setBubbleColor(bubbleColor)
        }
        if (triangleHeight != 0) {
            mContainer.setTriangleHeight(triangleHeight)
        }
        // The content keeps its own width and height, wrap_content when it has none.
        val p = FrameLayout.LayoutParams(contentView?.layoutParams
                ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Two pixels of spacing above and below the content inside the bubble.
        p.topMargin = 2
        p.bottomMargin = 2
        contentView?.layoutParams = p
        mContainer.addView(contentView)
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Detaching the content lets the same view be added to a new container on the next show,
        // since a view can have only one parent.
        mContainer.removeAllViews()
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated: ")
    }

    fun setAnchor(view: View): CommonBubbleDialog {
        anchorView = view
        return this
    }

    fun setBubbleColor(@ColorInt bubbleColor: Int): CommonBubbleDialog {
        this.bubbleColor = bubbleColor
        return this
    }

    @Deprecated("use setAnchor")
    fun setClickView(view: View): CommonBubbleDialog {
        anchorView = view
        return this
    }

    /**
     * Takes HORIZONTAL or VERTICAL from the companion.
     */
    fun setOrientation(orientation: Int): CommonBubbleDialog {
        this.orientation = orientation
        return this
    }

    fun setTriangleHeight(triangleHeight: Int): CommonBubbleDialog {
        this.triangleHeight = triangleHeight
        return this
    }

    fun setTriangleMargin(triangleMargin: Int): CommonBubbleDialog {
        this.triangleMargin = triangleMargin
        return this
    }



    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
        const val TAG = "BubbleDialog"
        fun newInstance(): CommonBubbleDialog {
            return CommonBubbleDialog()
        }
    }

    /**
     * Subclass hook called from onCreate; returning null keeps content from addView or
     * layoutResId.
     */
    open fun getAddView(context: Context): View? {
        return null
    }
}
