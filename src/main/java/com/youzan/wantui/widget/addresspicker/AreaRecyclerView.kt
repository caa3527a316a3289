/*
 * Shows one level of addresses as a vertical list in which at most one name is checked, and
 * reports taps on unchecked rows to a listener. Rows are matched to the selection by name with
 * TextUtils.equals, not by identity, in binding, clearing and setSelectedArea alike. The selection
 * lives in selectedArea and selectedPos. It changes either through a row tap inside AreaAdapter or
 * from outside through setSelectedArea, and each change redraws only the affected rows.
 */
package com.youzan.wantui.widget.addresspicker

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

class AreaRecyclerView : RecyclerView {

    interface OnAreaItemClickListener {
        fun onItemClick(view: View, address: Address)
    }

    /**
     * A null context throws here because of the non-null assertion.
     */
    constructor(context: Context?) : super(context!!) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context!!, attrs,
            defStyle) {
        initView()
    }

    private var areas: List<Address>? = null
    /**
     * Index of the checked row, or -1 when none; it is used only by scrollToSelect.
     */
    private var selectedPos = -1
    private var selectedArea: Address? = null

    private var itemClickListener: OnAreaItemClickListener? = null

    /**
     * Unchecks and redraws every row whose name matches the current selection; selectedPos is
     * reset only if such a row is found.
     */
    private fun clearSelectedArea() {
        areas?.forEachIndexed { index, address ->
            if (TextUtils.equals(selectedArea?.name, address.name)) {
                selectedArea = null
                selectedPos = -1
                adapter!!.notifyItemChanged(index)
            }
        }
    }

    fun getArea(): List<Address>? {
        return this.areas
    }

    private fun initView() {
        val lm = LinearLayoutManager(context)
        lm.orientation = LinearLayoutManager.VERTICAL
        layoutManager = lm
        adapter = AreaAdapter()
        isNestedScrollingEnabled = false
    }

    fun scrollToSelect() {
        if (selectedPos >= 0) {
            scrollToPosition(selectedPos)
        }
    }

    /**
     * selectedArea is not cleared, so a row in the new list whose name matches the old choice is
     * shown checked.
     */
    fun setAreas(addresses: List<Address>?) {
        this.areas = addresses
        adapter!!.notifyDataSetChanged()
    }

    fun setOnAreaItemClickListener(onAreaItemClickListener: OnAreaItemClickListener) {
        itemClickListener = onAreaItemClickListener
    }

    /**
     * The argument need not be an instance from areas, since only names are compared. If several
     * rows share that name, the last one sets selectedPos.
     */
    fun setSelectedArea(selected: Address?) {
        clearSelectedArea()
        selectedArea = selected

        areas?.forEachIndexed { index, address ->
            if (TextUtils.equals(selected?.name, address.name)) {
                selectedPos = index
                adapter!!.notifyItemChanged(index)
            }
        }
    }

    inner class AreaAdapter : RecyclerView.Adapter<AreaHolder>() {
        override fun getItemCount(): Int {
            return areas?.size ?: 0
        }

        override fun onBindViewHolder(holder: AreaHolder, position: Int) {
            val area = areas!![position]
            holder.tv.text = area.name
            // The text view's selected state mirrors the checkbox, so the row's styling follows
            // the checked name.
            holder.checkbox.isChecked = TextUtils.equals(selectedArea?.name, area.name)
            holder.tv.isSelected = holder.checkbox.isChecked
            holder.itemView.setOnClickListener {
                // Tapping the row that is already checked does nothing, so the listener fires only
                // when the choice changes.
                if (!TextUtils.equals(selectedArea?.name, area.name)) {
                    clearSelectedArea()
                    selectedArea = area
                    selectedPos = position
                    notifyItemChanged(position)
                    itemClickListener?.onItemClick(holder.itemView, area)
                }
            }
            // A non-clickable checkbox leaves the tap to the row's click listener.
            holder.checkbox.isClickable = false
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AreaHolder {
            return AreaHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.yzwidget_area_rv_item,
                    parent, false))
        }
    }

    inner class AreaHolder(itemView: View) : ViewHolder(itemView) {
        /**
         * Throws when the row layout lacks either id.
         */
        val tv: TextView = itemView.findViewById<TextView>(R.id.area_item_tv)!!
        val checkbox: CheckBoxView = itemView.findViewById<CheckBoxView>(R.id.area_item_checkbox)!!
    }
}
