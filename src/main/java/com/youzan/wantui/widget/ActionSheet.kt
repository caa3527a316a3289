/*
 * Shows a bottom-anchored, full-width dialog that lists titled actions in a RecyclerView, with an
 * optional tip line and a cancel button. Callers use newInstance and then the chained setters for
 * items, listener and tip. onCreateView reads the tip once, and the adapter reads the item list
 * each time it counts or binds rows. Row taps and cancel are passed to the listener along with the
 * sheet itself and the tapped position.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R
import com.youzan.wantui.YzDialogFragment

/**
 * 列表选择对话框
 */
class ActionSheet : YzDialogFragment() {

    /**
     * Read by the adapter on every count and bind. No notify call is made here, so the list should
     * be set before the view is built.
     */
    private var actionItems: List<ActionItem>? = null
    /**
     * Built in onCreate so that onCreateView can attach it.
     */
    private lateinit var adapter: ActionAdapter

    /**
     * requireDialog needs the dialog to exist, so this runs from onCreateView. A transparent
     * background and zero decor padding let the layout reach the screen edges. The attributes are
     * assigned back so the gravity and width changes take effect.
     */
    private fun setupWindow() {
        val w = requireDialog().window!!
        val layoutParams = w.attributes
        w.setBackgroundDrawable(ColorDrawable(0))
        w.decorView.setPadding(0, 0, 0, 0)
        w.setWindowAnimations(R.style.yzwidget_action_sheet_anim)
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        w.attributes = layoutParams;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i("ActionSheet", "onCreate: ")
        // context!! throws if the fragment is not attached yet.
        adapter = ActionAdapter(context!!)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i("ActionSheet", "onCreateView: $container")
        val root = inflater.inflate(R.layout.yzwidget_action_sheet, container, false)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayout.VERTICAL
        val mRecyclerView = root.findViewById<RecyclerView>(R.id.recycler_view)
        val mTip = root.findViewById<TextView>(R.id.tv_tip)
        val tvCancel: TextView = root.findViewById<YzAlphaTextView>(R.id.tv_cancel)
        val tipBottom = root.findViewById<View>(R.id.tip_divider)
        // With no listener set, tapping cancel does nothing.
        tvCancel.setOnClickListener {
            listener?.onClickCancel(this)
        }
        mRecyclerView.layoutManager = linearLayoutManager
        mRecyclerView.adapter = adapter
        // isEmpty treats both null and "" as no tip, which hides the tip and its divider together.
        if (TextUtils.isEmpty(tip)) {
            mTip.visibility = View.GONE
            tipBottom.visibility = View.GONE
        } else {
            mTip.visibility = View.VISIBLE
            tipBottom.visibility = View.VISIBLE
            mTip.text = tip
        }
        setupWindow()
        return root
    }

    fun setActionList(actionList: List<ActionItem>?): ActionSheet {
        this.actionItems = actionList
        return this
    }

    private var listener: OnActionItemClickListener? = null
    fun setListener(listener: OnActionItemClickListener?): ActionSheet {
        this.listener = listener
        return this
    }

    private var tip: String? = null

    /**
     * The tip is read only when the view is created, so later calls do not update a sheet that is
     * already shown.
     */
    fun setTip(tip: String): ActionSheet {
        this.tip = tip
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnActionItemClickListener {
        fun onItemClick(dialog: ActionSheet, position: Int)
        fun onClickCancel(dialog: ActionSheet)
    }

    inner class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTitle: TextView = itemView.findViewById(R.id.tv_title)
        var mContainer: ZanAlphaLinearLayout = itemView.findViewById<ZanAlphaLinearLayout>(R.id.ll_container)!!
        /**
         * Captures the layout's original title colours when the holder is made. A recycled row
         * that showed a warning can then be restored to them.
         */
        val defaultTitleColors = mTitle.textColors
    }

    inner class ActionAdapter(var mContext: Context) : RecyclerView.Adapter<ActionViewHolder>() {
        override fun getItemCount(): Int {
            // A null list yields 0 rows, so binding is only reached while a list is set.
            return actionItems?.size?:0
        }

        override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
            holder.mTitle.text = actionItems!![position].title
            // Both branches set a colour because holders are reused. Without the else branch, a
            // normal row could keep the warning colour from an earlier bind.
            if (actionItems!![position].warning) {
                holder.mTitle.setTextColor(ContextCompat.getColor(mContext, R.color.yzwidget_base_mr))
            } else {
                holder.mTitle.setTextColor(holder.defaultTitleColors)
            }
            holder.mContainer.setOnClickListener {
                // position is the value captured at bind time and is passed unchanged to
                // onItemClick.
                listener?.onItemClick(this@ActionSheet, position)
            }
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.yzwidget_action_sheet_item, parent, false)
            return ActionViewHolder(view)
        }

    }


    /**
     * title is the row text. warning switches the row to the yzwidget_base_mr colour.
     */
    data class ActionItem(var title: String, var warning: Boolean)
    companion object {
        const val TAG = "ActionSheet"
        /**
         * Returns a bare instance. All configuration comes from the chained setters.
         */
        fun newInstance():ActionSheet{
            return ActionSheet()
        }
    }
}
