/*
 * Shows a bottom-sheet picker whose builder-style setters only store settings, and onCreateView
 * reads those settings once to build the title, the close and confirm controls, and the PickerView
 * list. Confirming hands the selection to the operation listener and dismisses the dialog, while
 * closing reports a cancel. When a page size and a page listener are set, refresh and load-more
 * pull pages from that listener into the shared datas list. The window is sized last and capped at
 * 80% of screen height.
 */
package com.youzan.wantui.widget.picker

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.youzan.wantui.R
import com.youzan.wantui.YzDialogFragment
import com.youzan.wantui.widget.LoadingButton
import com.youzan.wantui.widget.YzRefreshLayout

/**
 * Description: 底部选择弹窗
 */
class PickerBottomModal : YzDialogFragment(), IPicker {

    companion object {

        const val TAG = "DataModalPicker"

        fun newInstance(): PickerBottomModal {
            return PickerBottomModal()
        }

        // 默认的显示窗口高度比例
        const val DEFAULT_SCREEN_RATIO = 0.8f
    }

    /**
     * Zero, the start value, leaves paging off; see the check in onCreateView.
     */
    private var pageSize = 0
    private var currentPage = 0
    private var pageLoadListener: PickerPageLoadListener? = null
    private var operationListener: PickerOperationListener? = null
    /**
     * Whichever of the two height setters ran last wins: the percent setter clears this field, and
     * this field takes precedence when both hold values.
     */
    private var displayHeight: Float? = null
    private var displayHeightPercent: Float? = null
    private var title = ""
    /**
     * Owned list that setData copies into, load-more appends to and refresh replaces, so the
     * caller's list is not held.
     */
    private var datas = mutableListOf<BasePickData>()

    /**
     * Internal so ConfirmClickListener can read them when an item is tapped.
     */
    internal var mode = PickerMode.SINGLE
    internal var showConfirmButton = true

    // 应用窗口大小
    private fun applyWindowSize() {
        // Before the dialog exists the window is null and no sizing happens.
        val window = dialog?.window
        if (window != null) {
            val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val dm = DisplayMetrics()
            wm.defaultDisplay.getMetrics(dm)
            val maxHeight = (dm.heightPixels * DEFAULT_SCREEN_RATIO)
            // With heightPixels 2000 the cap is 1600: a displayHeight of 1200 stays 1200, 2500
            // drops to 1600, and 0 or a negative value also falls back to 1600.
            val dynamicHeight = displayHeight ?: displayHeightPercent?.let { dm.heightPixels * it } ?: maxHeight
            val finalHeight =
                if (dynamicHeight > maxHeight || dynamicHeight <= 0) maxHeight else dynamicHeight
            val lp = window.attributes
            // Clears the default dialog background and decor padding so the sheet can span the
            // full width along the bottom.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.decorView.setPadding(0, 0, 0, 0)
            window.setWindowAnimations(R.style.yzwidget_action_sheet_anim)
            lp.gravity = Gravity.BOTTOM
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = finalHeight.toInt()
            window.attributes = lp
        }
    }

    /**
     * Copies the selection with toMutableList so the listener gets its own list, and dismisses
     * even when no listener is set.
     */
    internal fun confirmSelection() {
        operationListener?.let {
            val pickerView = view!!.findViewById<PickerView>(R.id.pickerView)
            it.onClickOk(this, pickerView.selectedData.toMutableList())
        }
        dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view: View = inflater.inflate(R.layout.yzwidget_picker_fragment, container, false)
        // Reports a cancel before dismissing.
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            operationListener?.onClickCancel(this)
            dismissAllowingStateLoss()
        }
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = title
        val btnConfirm = view.findViewById<LoadingButton>(R.id.btnConfirm)
        // Multi mode always shows the confirm button, since it alone hands the picks on;
        // showConfirmButton applies to SINGLE mode only.
        btnConfirm.visibility = if (showConfirmButton || mode == PickerMode.MULTITERM) View.VISIBLE else View.GONE
        btnConfirm.setOnClickListener {
            confirmSelection()
        }
        val pickerView = view.findViewById<PickerView>(R.id.pickerView)
        pickerView.setMode(mode)
        pickerView.setData(datas)
        // Starts the button from whatever selection the picker holds right after setData.
        btnConfirm.isEnabled = pickerView.selectedData.isNotEmpty()
        // False only for single mode with instant confirmation.
        pickerView.setIsSupportCancel(mode == PickerMode.MULTITERM || showConfirmButton)
        pickerView.setOnItemClickListener(ConfirmClickListener(pickerView, this, btnConfirm))

        val refreshView = view.findViewById<YzRefreshLayout>(R.id.refreshView)
        // Paging needs both a non-zero page size and a listener; otherwise both pull gestures are
        // disabled and datas is shown as set.
        if (pageSize == 0 || pageLoadListener == null) {
            refreshView.setEnableLoadMore(false)
            refreshView.setEnableRefresh(false)
        } else {
            // The first onLoadMore call after a show or a refresh receives page 1, and each later
            // call passes the next number.
            currentPage = 1
            refreshView.setEnableLoadMore(true)
            refreshView.setEnableRefresh(true)
            refreshView.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    pageLoadListener?.let {
                        // Post-increment passes the current number, then advances it.
                        val addData = it.onLoadMore(currentPage++, pageSize)
                        addData?.let { l ->
                            if (l.isEmpty()) {
                                refreshView.setNoMoreData(true)
                            } else {
                                // The whole accumulated list is re-sent, not just the new page.
                                datas.addAll(l)
                                pickerView.setData(datas)
                                refreshView.finishLoadMore()
                            }
                        } ?: refreshView.finishLoadMore(false)
                    }
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    currentPage = 1
                    pageLoadListener?.let {
                        val refreshData = it.onRefresh()
                        refreshData?.let { l ->
                            datas.clear()
                            datas.addAll(l)
                            pickerView.setData(datas)
                            btnConfirm.isEnabled = pickerView.selectedData.isNotEmpty()
                            refreshView.finishRefresh()
                        } ?: refreshView.finishRefresh(false)
                    }
                }
            })
            // Starts a refresh right away so onRefresh supplies the first page, replacing any
            // datas given to setData.
            refreshView.autoRefresh()
        }

        // DialogFragment creates its dialog before onCreateView, so the window can be sized here.
        applyWindowSize()
        return view
    }

    /**
     * Clears before copying, so repeated calls replace rather than append.
     */
    override fun setData(datas: List<BasePickData>): PickerBottomModal {
        this.datas.clear()
        this.datas.addAll(datas)
        return this
    }

    override fun setDataWithPage(pageSize: Int, pickerListener: PickerPageLoadListener): PickerBottomModal {
        this.pageSize = pageSize
        this.pageLoadListener = pickerListener
        return this
    }

    override fun setDisplayHeight(height: Float): PickerBottomModal {
        displayHeight = height
        return this
    }

    /**
     * The percent is turned into pixels when the window is sized, so it may be set before showing.
     * For example, 0.5 on a 2000px screen gives 1000, which is still subject to the 80% cap.
     */
    override fun setDisplayHeightPercent(percent: Float): PickerBottomModal {
        displayHeightPercent = percent
        displayHeight = null
        return this
    }

    override fun setMode(mode: PickerMode): PickerBottomModal {
        this.mode = mode
        return this
    }

    override fun setPickerListener(listener: PickerOperationListener): PickerBottomModal {
        operationListener = listener
        return this
    }

    override fun setShowConfirmButton(isShow: Boolean): PickerBottomModal {
        showConfirmButton = isShow
        return this
    }

    override fun setTitle(title: String): PickerBottomModal {
        this.title = title
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
