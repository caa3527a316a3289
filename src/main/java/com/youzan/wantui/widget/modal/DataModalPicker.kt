/*
 * Shows a bottom-anchored dialog with a single-choice list of titled items, a title, a close icon
 * and a confirm button. Callers create it with newInstance, then set the data, listener and title
 * before showing it, because onCreateView reads the title and items when it builds the view. The
 * inner adapter and the button handler share the same items list: tapping a row changes its
 * checked flags in place, and confirming reports the last checked title along with that same list.
 * Closing reports a cancel and dismisses the dialog.
 */
package com.youzan.wantui.widget.modal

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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R
import com.youzan.wantui.YzDialogFragment
import com.youzan.wantui.widget.LoadingButton

/**
 * Dialog Picker
 */
class DataModalPicker : YzDialogFragment() {

    /**
     * Optional: when it is null, every callback is skipped and the clicks only update the list or
     * dismiss the dialog.
     */
    private var listener: PickerClickListener? = null

    /**
     * The list is held by reference, so tapping a row changes the checked flags on the caller's
     * own PickerItem objects.
     */
    private var items: List<PickerItem>? = null

    /**
     * Read only once in onCreateView, so calling setTitle after the view exists does not change
     * the shown text.
     */
    private var title: String = "标题名称"

    // 当前屏幕高度
    private val mScreenHeight: Int by lazy {
        // Computed on first access and then cached, so it needs the fragment to be attached to a
        // context at that moment.
        val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        DisplayMetrics().also { wm.defaultDisplay.getMetrics(it) }.heightPixels
    }

    private val mAdapter: PickerAdapter by lazy { PickerAdapter() }

    fun setData(list: List<PickerItem>): DataModalPicker {
        items = list
        return this
    }

    fun setPickerListener(listener: PickerClickListener): DataModalPicker {
        this.listener = listener
        return this
    }

    fun setTitle(title: String): DataModalPicker {
        this.title = title
        return this
    }

    private fun setWindowProperties(view: View) {
        val window = dialog!!.window!!
        val layoutParams = window.attributes
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.decorView.setPadding(0, 0, 0, 0)
        dialog!!.window!!.setWindowAnimations(R.style.yzwidget_action_sheet_anim)
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        // The sheet takes half the screen height; for example, a 1920 px tall screen gives a 960
        // px window.
        layoutParams.height = (mScreenHeight * 0.5).toInt()
        dialog!!.window!!.attributes = layoutParams
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.yzwidget_data_modal, container, false)
        val recyclerView = v.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)

        val ivClose = v.findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener {
            listener?.onClickCancel(this)
            dismissAllowingStateLoss()
        }

        val tvTitle = v.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title

        val btn = v.findViewById<LoadingButton>(R.id.btn_next)
        btn.setOnClickListener {
            // the last checked item wins
            val checkedTitle = items!!.lastOrNull { it.checked }?.title
            listener?.onClickOk(
                this, checkedTitle, items!!
            )
        }
        setWindowProperties(v)
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class PickerAdapter : RecyclerView.Adapter<PickViewHolder>() {
        override fun getItemCount(): Int {
            // With no data set, the list shows zero rows.
            return items?.size ?: 0
        }

        override fun onBindViewHolder(holder: PickViewHolder, position: Int) {
            holder.title.text = items!![position].title
            // A checked row shows the tick icon and the accent colour; every other row hides the
            // tick and uses the neutral colour.
            if (items!![position].checked) {
                holder.checked.visibility = View.VISIBLE
                holder.title.setTextColor(ContextCompat.getColor(context!!, R.color.yzwidget_base_mc4))
            } else {
                holder.checked.visibility = View.GONE
                holder.title.setTextColor(ContextCompat.getColor(context!!, R.color.yzwidget_base_n8))
            }
            holder.container.setOnClickListener {
                // Keeps the single-choice rule by clearing every flag before setting the tapped
                // one. notifyDataSetChanged rebinds all rows so the previous tick disappears.
                items!!.forEach { it.checked = false }
                items!![position].checked = true
                notifyDataSetChanged()
                listener?.onItemClick(this@DataModalPicker, position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickViewHolder {
            val view = LayoutInflater.from(context).inflate(
                R.layout.yzwidget_data_modal_item, parent, false
            )
            return PickViewHolder(view)
        }

    }

    class PickViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title)!!
        val checked: ImageView = view.findViewById(R.id.iv_check)!!
        val container: RelativeLayout = view.findViewById(R.id.rl_container)!!
    }

    companion object {

        const val TAG = "DataModalPicker"

        fun newInstance(): DataModalPicker {
            return DataModalPicker()
        }
    }

    /**
     * The fields are var so that the adapter can flip checked in place.
     */
    data class PickerItem(var title: String, var checked: Boolean = false)

    interface PickerClickListener {
        /**
         * 选取完成后的回调
         */
        fun onClickOk(dialog: DialogFragment, checkedData: String?, list: List<PickerItem>)

        /**
         * 选取item的回调
         */
        fun onItemClick(dialog: DialogFragment, pos: Int)

        /**
         * 点击关闭按钮的回调
         */
        fun onClickCancel(dialog: DialogFragment)
    }
}
