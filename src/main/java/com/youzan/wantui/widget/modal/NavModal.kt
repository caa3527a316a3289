/*
 * Shows a bottom sheet that stacks pushed views inside one FrameLayout and keeps a parallel stack
 * of titles, always showing only the top view and its title. push opens the dialog if needed, and
 * because the container only exists after onCreateView runs, early views wait in pendingViews.
 * updateNavState derives the back and close icons, the visible child and the title from the child
 * count and the title stack, and it dismisses the sheet when no children remain. onDestroyView
 * empties and nulls the container, so a later push queues its view again.
 */
package com.youzan.wantui.widget.modal

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.youzan.wantui.R
import com.youzan.wantui.YzDialogFragment
import java.util.ArrayList
import java.util.Stack

/**
 * 在被弹出后，必须调用 push 来添加第一个 view，不能直接使用 showNow 来弹出，所有的展示都需要使用 push 来实现。
 */
open class NavModal : YzDialogFragment() {

  private lateinit var backIv: ImageView
  private lateinit var closeIv: ImageView
  private lateinit var titleBar: RelativeLayout
  private lateinit var containerView: View
  /**
   * Null before onCreateView and after onDestroyView; push uses this to choose between adding the
   * view and queueing it.
   */
  private var childContainer: FrameLayout? = null
  /**
   * Gets one entry per push and loses one per pop, so its top matches the visible child.
   */
  private val pageTitles = Stack<String>()

  /**
   * Read only in onCreateView, so it must be set before the view is created.
   */
  var noPadding = false


  private fun configureWindow() {
    val layoutParams = dialog!!.window!!.attributes
    //透明背景
    dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    val decorView = dialog!!.window!!.decorView
    decorView.setPadding(0, 0, 0, 0)

    dialog!!.window!!.setWindowAnimations(R.style.yzwidget_action_sheet_anim)

    //window默认是居中的，改为底部
    layoutParams.gravity = Gravity.BOTTOM
    //宽度改为充斥整个窗口
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT

    dialog!!.window!!.attributes = layoutParams
  }

  private val pendingViews = ArrayList<View>()
  private fun addChildView(view: View) {
    childContainer?.addView(view)
  }

  /**
   * Example: with 3 children, both icons are shown, children 0 and 1 are hidden and child 2 is
   * shown; with 1 child, the back icon is hidden; with 0 children, the sheet is dismissed.
   */
  private fun updateNavState() {
    val childCount = childContainer?.childCount ?: 0
    when (childCount) {
      0 -> dismissAllowingStateLoss()
      1 -> {
        closeIv.visibility = View.VISIBLE
        backIv.visibility = View.GONE
      }
      else -> {
        closeIv.visibility = View.VISIBLE
        backIv.visibility = View.VISIBLE
      }
    }
    for (i in 0 until childCount) {
      childContainer?.getChildAt(i)?.visibility = View.GONE
    }
    if (childCount > 0) {
      childContainer?.getChildAt(childCount - 1)?.visibility = View.VISIBLE
    }

    val title = containerView.findViewById<TextView>(R.id.tv_title)

    // peek on an empty Stack throws EmptyStackException, which leaves the title blank.
    title.text = try {
      pageTitles.peek()
    } catch (e: Exception) {
      e.printStackTrace()
      ""
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

    containerView = inflater.inflate(R.layout.yzwidget_nav_modal, container, false)
    backIv = containerView.findViewById(R.id.iv_back)
    closeIv = containerView.findViewById(R.id.iv_close)
    titleBar = containerView.findViewById(R.id.rl_title_bar)
    childContainer = containerView.findViewById(R.id.fl_child)
    // Queued views are added in push order, so the last one pushed ends up on top.
    pendingViews.forEach {
      addChildView(it)
    }
    // If nothing was pushed, the count is 0 and the sheet dismisses itself, which is why it must
    // be opened through push.
    updateNavState()
    pendingViews.clear()

    backIv.setOnClickListener {
      pop()
    }
    closeIv.setOnClickListener {
      dismissAllowingStateLoss()
    }

    if (noPadding) {
      containerView.setPadding(0, 0, 0, 0)
      titleBar.setBackgroundResource(R.drawable.yzwidget_shape_action_nopadding_bg)
    }

    configureWindow()
    return containerView
  }

  override fun onDestroyView() {
    super.onDestroyView()

    childContainer?.removeAllViews()
    childContainer = null
  }

  /**
   * Removes the top view and its title; popping the last page dismisses the sheet.
   */
  fun pop() {
    if (childContainer?.childCount ?: 0 > 0) {
      childContainer?.removeViewAt(childContainer?.childCount!! - 1)
    }
    pageTitles.pop()
    updateNavState()
  }

  /**
   * show only commits a fragment transaction, so on the first push the container does not exist
   * yet and the view is queued; the title is pushed in both branches to keep the stacks aligned.
   */
  fun push(view: View, title: String, fragmentManager: FragmentManager) {
    if (!isAdded) {
      show(fragmentManager, "")
    }
    pageTitles.push(title)
    if (childContainer != null) {
      addChildView(view)
      updateNavState()
    } else {
      pendingViews.add(view)
    }
  }


  companion object {
    const val TAG = "CommonActionSheet"
    fun newInstance(): NavModal {
      return NavModal()
    }
  }
}
