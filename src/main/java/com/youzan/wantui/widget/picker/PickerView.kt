/*
 * A scrollable list of BasePickData rows, each with a title, an optional description and a check
 * box, that supports single or multiple selection. setData seeds a position-keyed map from each
 * item's isSelected flag. The inner adapter binds every row from that map, and a click rewrites
 * the map and rebinds rows. mode and supportCancel are read when a row is bound or clicked, and
 * the click listener runs after the map has changed, so selectedData already reflects that click.
 */
package com.youzan.wantui.widget.picker

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R
import com.youzan.wantui.widget.CheckBoxView

/**
 * Description:
 * 列表选择，支持单选和多选
 */
class PickerView : RecyclerView {

    /**
     * When true, clicking a selected row removes it from the selection; when false, the click
     * selects it again, so clicking never shrinks the selection.
     */
    private var supportCancel = false

    private var onItemClickListener: OnClickListener? = null

    /**
     * Rows are shown in this order, and an item's index here is its key in selectedDatas.
     */
    private var dataList: List<BasePickData> = emptyList()

    /**
     * The selection, keyed by position in dataList; at bind time this map, not each item's
     * isSelected flag, decides whether a row is checked.
     */
    private var selectedDatas: MutableMap<Int, BasePickData> = hashMapOf()

    private var mode: PickerMode = PickerMode.SINGLE

    /**
     * Current selected data.
     */
    val selectedData
        get() = selectedDatas.values.toList()

    /**
     * The context is force-unwrapped, so passing null throws here.
     */
    constructor(context: Context?) : super(context!!) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context!!,
        attrs,
        defStyle
    ) {
        initView()
    }

    private fun initView() {
        // A default LinearLayoutManager lays rows out vertically.
        layoutManager = LinearLayoutManager(context)
        adapter = DataAdapter()
        isNestedScrollingEnabled = true
    }

    /**
     * Set data list.
     */
    fun setData(data: List<BasePickData>) {
        this.dataList = data
        // Clears the old selection so that positions from a previous list don't carry over.
        selectedDatas.clear()
        val count = data.size
        (0 until count).forEach {
            // need init selected data.
            if (dataList[it].isSelected) {
                // Seeds the map from the items' flags, e.g. items 0 and 2 flagged gives keys {0,
                // 2}.
                selectedDatas[it] = dataList[it]
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Set whether a selected item can be deselected by clicking it again.
     * True: a click on a selected item deselects it.
     * False: a click on a selected item keeps it selected.
     */
    fun setIsSupportCancel(isSupportCancel: Boolean) {
        this.supportCancel = isSupportCancel
    }

    /**
     * Set selector mode.
     */
    fun setMode(mode: PickerMode) {
        // Nothing is rebound here; the new mode shows on the next bind or click.
        this.mode = mode
    }

    /**
     * Set on item click listener.
     */
    fun setOnItemClickListener(listener: OnClickListener) {
        onItemClickListener = listener
    }

    inner class DataAdapter : Adapter<DataHolder>() {

        override fun getItemCount(): Int = dataList.size

        override fun onBindViewHolder(holder: DataHolder, position: Int) {
            val data = dataList[position]
            holder.title.text = data.title
            holder.desc.text = data.desc
            holder.desc.visibility = if (TextUtils.isEmpty(data.desc)) View.GONE else View.VISIBLE
            // Rewrites the item's flag from the map, so the flags stay in step with the selection.
            data.isSelected = selectedDatas.containsKey(position)
            if (mode == PickerMode.SINGLE) {
                // Single mode draws a radio check and marks the title selected; multiple mode
                // leaves the title's selected state untouched.
                holder.checkbox.checkBoxMode = CheckBoxView.CheckBoxMode.RadioCheck
                holder.title.isSelected = data.isSelected
            } else {
                holder.checkbox.checkBoxMode = CheckBoxView.CheckBoxMode.CheckBox
            }
            holder.checkbox.isChecked = data.isSelected
            holder.itemView.setOnClickListener {
                // Single mode: e.g. with row 1 selected, a click on row 3 leaves the map as {3},
                // and every row is rebound so that row 1 unchecks.
                if (mode == PickerMode.SINGLE) {
                    if (data.isSelected && supportCancel) {
                        // Only the clicked row changes when it is deselected, so only that row is
                        // rebound.
                        selectedDatas.remove(position)
                        notifyItemChanged(position)
                    } else {
                        selectedDatas.clear()
                        selectedDatas[position] = data
                        notifyDataSetChanged()
                    }
                } else {
                    // Multiple mode toggles just this row, or re-adds it when cancel is off,
                    // leaving the others as they are.
                    if (data.isSelected && supportCancel) {
                        selectedDatas.remove(position)
                    } else {
                        selectedDatas[position] = data
                    }
                    notifyItemChanged(position)
                }
                onItemClickListener?.onClick(it)
            }
            // The check box itself doesn't take taps, so every tap reaches the row's click handler
            // and the map stays the only way to change the check state.
            holder.checkbox.isClickable = false
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.yzwidget_picker_item, parent, false)
            return DataHolder(view)
        }

    }

    inner class DataHolder(itemView: View) : ViewHolder(itemView) {
        /**
         * The item layout must contain these ids, or the !! throws when a holder is created.
         */
        val title: TextView = itemView.findViewById<TextView>(R.id.tvTitle)!!
        val desc: TextView = itemView.findViewById<TextView>(R.id.tvDesc)!!
        val checkbox: CheckBoxView = itemView.findViewById<CheckBoxView>(R.id.checkbox)!!
    }

}
