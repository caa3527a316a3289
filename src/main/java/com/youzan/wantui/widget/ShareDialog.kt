/*
 * Bottom action-sheet dialog that lists share targets in a three-column grid, with a cancel
 * button. Callers chain setList and setListener on an instance from newInstance. onCreateView
 * inflates the layout, connects the grid adapter and the cancel button, and then restyles the
 * dialog window to sit full width at the bottom. Item taps and cancel only report the dialog and
 * the position to the listener; closing the dialog is left to that listener.
 */
package com.youzan.wantui.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R
import com.youzan.wantui.YzDialogFragment

/**
 * 应用内底部 ActionSheet 风格的分享弹窗
 * 默认实现的是分享横排3列的样式，
 */
class ShareDialog : YzDialogFragment() {
    private lateinit var mContainer: View

    private var items: List<ShareItem>? = null
    private lateinit var mAdapter: ShareItemAdapter
    private var listener: OnShareItemClickListener? = null

    /**
     * Dereferences dialog and its window, which DialogFragment has already created by the time
     * onCreateView runs.
     */
    private fun applyWindowStyle() {
        val win = dialog!!.window
        val params = win!!.attributes
        // A transparent background and zero decor padding let the sheet layout reach the screen
        // edges.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.decorView.setPadding(0, 0, 0, 0)
        dialog!!.window!!.setWindowAnimations(R.style.yzwidget_action_sheet_anim)
        params.gravity = Gravity.BOTTOM
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        // The edited attributes are assigned back so the window applies the new gravity and width.
        win.attributes = params
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so the adapter exists before onCreateView attaches it.
        mAdapter = ShareItemAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.mContainer = inflater.inflate(R.layout.yzwidget_share_dialog, container, false)

        val rv: RecyclerView = this.mContainer.findViewById(R.id.recycler_view)
        // Three columns filled row by row; for example, 5 items give a row of 3 and a row of 2.
        val layoutManager = GridLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false)

        // With no listener set, tapping cancel does nothing.
        this.mContainer.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            listener?.onClickCancel(this@ShareDialog)
        }
        rv.layoutManager = layoutManager

        rv.adapter = mAdapter
        applyWindowStyle()
        return this.mContainer
    }

    /**
     * The adapter reads this list only when binding, and no change notification is sent here; a
     * null list shows an empty grid.
     */
    fun setList(items: List<ShareItem>?): ShareDialog {
        this.items = items
        return this
    }

    fun setListener(listener: OnShareItemClickListener?): ShareDialog {
        this.listener = listener
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private inner class ShareItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTitle: TextView = itemView.findViewById(R.id.tv_title)
        val mImg: ImageView = itemView.findViewById(R.id.iv_img)
        val mContainer: ZanAlphaLinearLayout = itemView.findViewById(R.id.ll_container)
    }

    private inner class ShareItemAdapter : RecyclerView.Adapter<ShareItemViewHolder>() {

        override fun onBindViewHolder(holder: ShareItemViewHolder, position: Int) {
            // items cannot be null here, because getItemCount returns 0 when it is null.
            holder.mImg.setImageResource(items!![position].img)
            holder.mTitle.text = items!![position].title
            holder.mContainer.setOnClickListener {
                // Reports the position captured when the item was bound.
                listener?.onItemClick(this@ShareDialog, position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareItemViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.yzwidget_share_item, parent, false)
            return ShareItemViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }
    }


    /**
     * img is a drawable resource id, passed to setImageResource.
     */
    data class ShareItem(var title: String, var img: Int)

    interface OnShareItemClickListener {
        fun onItemClick(dialog: ShareDialog, position: Int)
        fun onClickCancel(dialog: ShareDialog)
    }

    companion object {
        const val TAG = "ShareDialog"

        fun newInstance(): ShareDialog {
            return ShareDialog()
        }
    }
}
