/*
 * Single-choice list for one picker level. It holds the items, the selected item and that item's
 * row index, and it matches rows to the selection by name rather than by identity. A row click, or
 * a call to setSelectedData from outside, clears the old check, records the new one and refreshes
 * only the affected rows. A click on a new row also reports to the listener.
 */
package com.youzan.wantui.widget.datapicker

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

class PickerRecyclerView : RecyclerView {

    /**
     * Replaced only through setData.
     */
    var dataList: List<PickerData> = emptyList()
        private set
    private var selectedData: PickerData? = null
    private var itemClickListener: OnItemClickListener? = null
    /**
     * -1 means no row is selected; scrollToSelect relies on this.
     */
    private var selectedPos: Int = -1

    /**
     * Finds the row whose name equals the selection's name, resets the selection and index, and
     * redraws that row.
     */
    private fun clearSelected() {
        dataList.forEachIndexed { index, pickerData ->
            if (TextUtils.equals(selectedData?.name, pickerData.name)) {
                selectedData = null
                selectedPos = -1
                adapter?.notifyItemChanged(index)
            }
        }
    }

    /**
     * context!! throws when the context is null, and the same holds for each constructor.
     */
    constructor(context: Context?) : super(context!!) {
        initRecyclerView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        initRecyclerView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context!!, attrs, defStyle) {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        layoutManager = LinearLayoutManager(context)
        adapter = DataAdapter()
        isNestedScrollingEnabled = false
    }

    fun scrollToSelect() {
        if (selectedPos >= 0) {
            scrollToPosition(selectedPos)
        }
    }

    /**
     * The selection is kept, and rows are checked again by name when they are bound.
     */
    fun setData(data: List<PickerData>) {
        dataList = data
        adapter?.notifyDataSetChanged()
    }

    fun setOnAreaItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(
            recyclerView: PickerRecyclerView, itemView: View, position: Int,
            pickerData: PickerData)
    }

    /**
     * 单选模式
     */
    inner class DataAdapter : RecyclerView.Adapter<DataHolder>() {

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup,
            viewType: Int): DataHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.yzwidget_data_picker_item, parent, false)
            return DataHolder(view)
        }

        override fun onBindViewHolder(holder: DataHolder,
            position: Int) {
            val item = dataList[position]
            holder.tv.text = item.name
            //TODO 此处判断可能存在问题，PickerData无主键标识
            holder.checkbox.isChecked = TextUtils.equals(selectedData?.name, item.name)
            holder.tv.isSelected = holder.checkbox.isChecked
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    //TODO 此处判断可能存在问题，PickerData无主键标识
                    if (!TextUtils.equals(selectedData?.name, item.name)) {
                        clearSelected()
                        selectedData = item
                        // This is the position captured when the row was bound.
                        selectedPos = position
                        notifyItemChanged(position)
                        itemClickListener?.onItemClick(this@PickerRecyclerView,
                            holder.itemView, position, item)
                    }
                }
            })
            // The row handles clicks, so the checkbox cannot toggle on its own.
            holder.checkbox.isClickable = false
        }
    }

    fun setSelectedData(selectedData: PickerData?) {
        clearSelected()
        this.selectedData = selectedData
        // When names repeat, the last match becomes selectedPos.
        dataList.forEachIndexed { index, pickerData ->
            //TODO 此处判断可能存在问题，PickerData无主键标识
            if (TextUtils.equals(selectedData?.name, pickerData.name)) {
                selectedPos = index
                adapter?.notifyItemChanged(index)
            }
        }
    }

    inner class DataHolder(itemView: View) :
        ViewHolder(itemView) {
        val tv: TextView = itemView.findViewById(R.id.data_item_tv)
        val checkbox: CheckBoxView = itemView.findViewById(R.id.area_item_checkbox)
    }
}
