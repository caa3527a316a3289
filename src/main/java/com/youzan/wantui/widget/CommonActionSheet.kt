/*
 * Shows a sheet dialog whose title bar, content and slide-in edge are set through chained setters
 * before the dialog is shown. Each setter only stores a field and returns this. onCreateView
 * inflates the sheet layout, and initView then reads every field once to build the header, attach
 * the content and place the window. Setter calls made after the view exists do not change it until
 * the view is created again. Taps on the left and right header areas go to the listener, which
 * receives this fragment.
 */
package com.youzan.wantui.widget

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.youzan.wantui.R
import com.youzan.wantui.YzDialogFragment

/**
 * 公共ActionSheet
 * 可自定义左右按钮及标题
 */
class CommonActionSheet : YzDialogFragment() {
    
    companion object {
        const val TAG = "CommonActionSheet"
        /**
         * Style codes for setTitleBarStyle; any value other than TITLE_BAR_NAV gets the common
         * text-button header.
         */
        const val TITLE_BAR_COMMON = 1
        const val TITLE_BAR_NAV = 2
        fun newInstance(): CommonActionSheet {
            return CommonActionSheet()
        }
    }
    
    /**
     * 视图容器
     */
    private lateinit var containerView: View
    
    /**
     * 标题栏
     */
    private lateinit var titleBar: RelativeLayout
    
    /**
     * 自定义视图
     */
    private var layoutId: Int = 0
    /**
     * If set, addedView is used and layoutId is ignored; layoutId 0 means no layout to inflate.
     */
    private var addedView: View? = null
    
    /**
     * 左标签
     */
    private var leftLabel: String? = null
    
    /**
     * 标题
     */
    private var title: String? = null
    
    /**
     * 右标签
     */
    private var rightLabel: String? = null
    
    private var titleBarVisible: Boolean = true
    
    private var titleDividerVisible: Boolean = true
    
    private var titleBarStyle: Int = TITLE_BAR_COMMON
    
    private var backIconVisible: Boolean = false
    
    /**
     * Picks both the window animation and the gravity in initView; defaults to sliding up from the
     * bottom.
     */
    private var direction: Direction = Direction.FROM_BOTTOM
    
    interface ActionBarClickListener {
        fun onClickRight(dialog: DialogFragment)
        fun onClickLeft(dialog: DialogFragment)
    }
    
    /**
     * When no listener is set, header taps do nothing.
     */
    private var listener: ActionBarClickListener? = null
    
    fun direction(direction: Direction): CommonActionSheet {
        this.direction = direction
        return this
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        containerView = inflater.inflate(R.layout.yzwidget_common_action_sheet, container, false)
        
        // initView dereferences dialog with !!, so this fragment must be shown as a dialog and not
        // embedded in a layout.
        initView(inflater)
        
        return containerView
    }
    
    private fun initView(inflater: LayoutInflater) {
        val sacHeaderDivider = containerView.findViewById<View>(R.id.title_divider)
        val sacHeaderCancel = containerView.findViewById<TextView>(R.id.tv_cancel)
        val sacHeaderLeft = containerView.findViewById<RelativeLayout>(R.id.rl_left)
        val sacHeaderRight = containerView.findViewById<RelativeLayout>(R.id.rl_right)
        val sacHeaderComplete = containerView.findViewById<TextView>(R.id.tv_complete)
        val sacHeaderTitle = containerView.findViewById<TextView>(R.id.tv_title)
        titleBar = containerView.findViewById(R.id.rl_title_bar)
        val ivBack = containerView.findViewById<ImageView>(R.id.iv_back)
        val ivClose = containerView.findViewById<ImageView>(R.id.iv_close)
        
        // The nav style swaps the text buttons for a close icon and shows the back icon only if
        // requested. The common style shows both text buttons, hides the close icon and leaves the
        // back icon as the layout sets it.
        if (titleBarStyle == TITLE_BAR_NAV) {
            sacHeaderComplete.visibility = View.GONE
            sacHeaderCancel.visibility = View.GONE
            ivClose.visibility = View.VISIBLE
            ivBack.visibility = if (backIconVisible) View.VISIBLE else View.GONE
        } else {
            sacHeaderComplete.visibility = View.VISIBLE
            sacHeaderCancel.visibility = View.VISIBLE
            ivClose.visibility = View.GONE
        }
        
        // The listener is bound to the whole left container, so taps anywhere in that region
        // count, not only on the label.
        sacHeaderLeft.setOnClickListener {
            listener?.onClickLeft(this)
        }
        
        // Labels that were never set are passed as null, which TextView shows as empty text.
        sacHeaderCancel.text = leftLabel
        sacHeaderTitle.text = title
        sacHeaderComplete.text = rightLabel
        
        titleBar.visibility = if (titleBarVisible) View.VISIBLE else View.GONE
        sacHeaderDivider.visibility = if (titleDividerVisible) View.VISIBLE else View.GONE
        
        sacHeaderRight.setOnClickListener {
            listener?.onClickRight(this)
        }
        
        val actionSheetContent = containerView.findViewById<LinearLayout>(R.id.ll_container)
        // 设置边距
        when (direction) {
            // Side sheets drop the content padding; top and bottom sheets keep the padding from
            // the layout.
            Direction.FROM_LEFT, Direction.FROM_RIGHT -> {
                actionSheetContent.setPadding(0, 0, 0, 0)
            }
            else -> {
                // do nothing
            }
        }
        // add view
        if (addedView != null) {
            // addView throws if the child already has a parent, so the view is first detached.
            // This also lets the same view be attached again when the view is recreated.
            val parent = addedView!!.parent as? ViewGroup
            parent?.removeView(addedView)
            actionSheetContent.addView(addedView)
        } else if (layoutId != 0) {
            // Passing actionSheetContent as root attaches the inflated layout directly to it.
            inflater.inflate(layoutId, actionSheetContent)
        }
        // 设置Window
        val window = dialog!!.window!!
        val params = window.attributes
        // A fully transparent background and zero decor padding let the sheet reach the screen
        // edges, so only the layout's own background shows.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))
        window.decorView.setPadding(0, 0, 0, 0)
        // For example, FROM_LEFT gives gravity START and full height, with the width left
        // unchanged, while FROM_BOTTOM (and the default) gives gravity BOTTOM and full width.
        when (direction) {
            Direction.FROM_LEFT -> {
                window.setWindowAnimations(R.style.yzwidget_action_sheet_anim_from_left)
                params.gravity = Gravity.START
                params.height = WindowManager.LayoutParams.MATCH_PARENT
            }
            Direction.FROM_RIGHT -> {
                window.setWindowAnimations(R.style.yzwidget_action_sheet_anim_from_right)
                params.gravity = Gravity.END
                params.height = WindowManager.LayoutParams.MATCH_PARENT
            }
            Direction.FROM_TOP -> {
                window.setWindowAnimations(R.style.yzwidget_action_sheet_anim_top)
                params.gravity = Gravity.TOP
                params.width = WindowManager.LayoutParams.MATCH_PARENT
            }
            else -> {
                window.setWindowAnimations(R.style.yzwidget_action_sheet_anim)
                params.gravity = Gravity.BOTTOM
                params.width = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        // The edited params are assigned back to the window so the new gravity and size take
        // effect.
        window.attributes = params
        
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    /**
     * Takes priority over setLayoutId when both are called.
     */
    fun setAddView(addedView: View): CommonActionSheet {
        this.addedView = addedView
        return this
    }
    
    fun setLayoutId(layoutId: Int): CommonActionSheet {
        this.layoutId = layoutId
        return this
    }
    
    fun setListener(listener: ActionBarClickListener): CommonActionSheet {
        this.listener = listener
        return this
    }
    
    fun setLeftLabel(leftLabel: String): CommonActionSheet {
        this.leftLabel = leftLabel
        return this
    }
    
    fun setTitle(title: String): CommonActionSheet {
        this.title = title
        return this
    }
    
    fun setRightLabel(rightLabel: String): CommonActionSheet {
        this.rightLabel = rightLabel
        return this
    }
    
    fun showTitleBar(visible: Boolean): CommonActionSheet {
        this.titleBarVisible = visible
        return this
    }
    
    fun showTitleDivider(visible: Boolean): CommonActionSheet {
        this.titleDividerVisible = visible
        return this
    }
    
    /**
     * Expects TITLE_BAR_COMMON or TITLE_BAR_NAV.
     */
    fun setTitleBarStyle(style: Int): CommonActionSheet {
        titleBarStyle = style
        return this
    }
    
    fun showBackIcon(show: Boolean): CommonActionSheet {
        backIconVisible = show
        return this
    }
    
    /**
     * The edge the sheet enters from; any value other than the three named in initView falls back
     * to the bottom behavior.
     */
    enum class Direction {
        FROM_TOP, FROM_BOTTOM, FROM_LEFT, FROM_RIGHT
    }
}
