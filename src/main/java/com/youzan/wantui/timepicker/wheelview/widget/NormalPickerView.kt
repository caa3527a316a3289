/*
 * Lays out one NormalWheelView per inner list of dataList, side by side, and reports selections by
 * column index. Callers set dataList and then call updatePickerView, which rebuilds every wheel.
 * getSeletedData reads a column's current position and value. The WheelView change callbacks are
 * implemented as no-ops.
 */
package com.youzan.wantui.timepicker.wheelview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.youzan.wantui.R
import com.youzan.wantui.timepicker.wheelview.base.WheelView
import com.youzan.wantui.timepicker.wheelview.widget.entity.NormalEntity
import com.youzan.wantui.timepicker.wheelview.widget.view.NormalWheelView

import kotlinx.android.synthetic.main.yzwidget_normal_picker_view.view.*

import kotlin.jvm.JvmOverloads

class NormalPickerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), WheelView.OnItemSelectedListener<String>, WheelView.OnWheelChangedListener {
    var listener: OnWheelSelectedListener? = null

    var dataList: List<List<String>> = ArrayList()


    var wheelViewList: MutableList<NormalWheelView> = ArrayList()

    init {
        LayoutInflater.from(context).inflate(R.layout.yzwidget_normal_picker_view, this)
        // Empties the inflated container so that only the wheels added in updatePickerView appear
        // in it.
        normal_picker_container.removeAllViews()
    }

    /**
     * rowNum is a column index into wheelViewList; a value outside it throws
     * IndexOutOfBoundsException.
     */
    fun getSeletedData(rowNum: Int): NormalEntity {
        return NormalEntity(wheelViewList[rowNum].selectedItemPosition, wheelViewList[rowNum].selectedItemData)
    }

    fun updatePickerView() {
        // Both the list and the container are cleared, so repeated calls replace the wheels
        // instead of adding more.
        wheelViewList.clear()
        normal_picker_container.removeAllViews()
        val count = dataList.size
        for (i in 0 until count) {
            val wheelView = NormalWheelView(context)
            wheelView.updateData(dataList[i])
            wheelView.setOnItemSelectedListener(this)
            wheelViewList.add(wheelView)
            // Zero width with weight 1 splits the row equally; for example, three lists give each
            // wheel a third of the width.
            normal_picker_container.addView(wheelView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    override fun onItemSelected(wheelView: WheelView<String>, data: String, position: Int) {
        val count = wheelViewList.size
        for (i in 0 until count) {
            // The sender is matched by equality to find its column, so a selection on the second
            // wheel reaches the listener as row 1.
            if (wheelView == wheelViewList[i]) {
                listener?.onItemSelected(i, data)
            }
        }
    }

    override fun onWheelScrollStateChanged(state: Int) {
    }

    override fun onWheelScroll(scrollOffsetY: Int) {
    }

    override fun onWheelItemChanged(oldPosition: Int, newPosition: Int) {
    }

    override fun onWheelSelected(position: Int) {
    }

    interface OnWheelSelectedListener {
        fun onItemSelected(row: Int, data: String)
    }

}
