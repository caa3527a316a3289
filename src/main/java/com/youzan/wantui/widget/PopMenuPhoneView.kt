/*
 * A bubble-shaped popover menu that inflates yzwidget_popover, whose RecyclerView lists MenuData
 * titles with optional icons through an inner adapter. setData must be called for items to appear.
 * It installs a LinearLayoutManager with the given orientation, swaps the divider decoration,
 * creates the adapter and records the orientation used to choose item layouts. Tapping an item's
 * container reports its position to mOnItemClickListener, and setDirection and setOffsetX forward
 * to the BubbleLayout.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.youzan.wantui.R

class PopMenuPhoneView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    @Keep
    data class MenuData(var mTitle: String, var mImg: Int)

    inner class PopoverViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var mContainer: LinearLayout = view.findViewById(R.id.ll_container)
        var mImg: ImageView = view.findViewById(R.id.iv_img)
        var mTitle: TextView = view.findViewById(R.id.tv_title)
    }

    inner class PopoverAdapter(context: Context) : RecyclerView.Adapter<PopoverViewHolder>() {
        private val context = context

        override fun getItemCount(): Int {
            // Returns 0 until a list is set, so a bound adapter shows nothing.
            return if (menuList == null) { 0 } else menuList!!.size
        }

        override fun onBindViewHolder(holder: PopoverViewHolder, position: Int) {
            holder.mTitle.text = menuList!![position].mTitle
            // Holders are recycled, so an icon id of 0 must clear the image explicitly or the row
            // would keep a previous row's icon.
            if (menuList!![position].mImg != 0) {
                holder.mImg.setImageResource(menuList!![position].mImg)
            } else {
                holder.mImg.setImageDrawable(null)
            }
            // The listener field is read at click time, so a listener set later still applies. The
            // position is the one captured when the row was bound.
            holder.mContainer.setOnClickListener {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener!!.onItemClick(position)
                }
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): PopoverViewHolder {
            val from = LayoutInflater.from(context)
            // The layout follows the orientation stored by setData, which is assigned before
            // notifyDataSetChanged so that holders created on the next layout use it.
            if (orientation == HORIZONTAL) {
                return PopoverViewHolder(from.inflate(R.layout.yzwidget_item_popover_horizontal, viewGroup, false))
            }
            return PopoverViewHolder(
                from.inflate(R.layout.yzwidget_item_popover_vertical, viewGroup, false)
            )
        }
    }

    lateinit var mContext: Context
    private var menuList: List<MenuData>? = null
    private var adapter: PopoverAdapter? = null
    private var bubbleDecoration: BubbleDecoration? = null
    lateinit var mLayoutInflater: LayoutInflater
    var mOnItemClickListener: OnItemClickListener? = null
    /**
     * Defaults to VERTICAL until setData runs.
     */
    private var orientation = VERTICAL

    init {
        init(context, attrs)
    }

    private fun init(mContext: Context, attrs: AttributeSet?) {
        this.mContext = mContext
        mLayoutInflater = LayoutInflater.from(mContext)
        inflate(mContext, R.layout.yzwidget_popover, this)
    }

    fun setData(list: List<MenuData>, orientation: Int) {
        val linearLayoutManager = LinearLayoutManager(context).apply {
            this@apply.orientation = orientation
        }
        this.menuList = list
        // Removing the previous decoration keeps repeated calls from stacking dividers. Horizontal
        // lists get no divider.
        this.bubbleDecoration?.let { findViewById<RecyclerView>(R.id.recycler_view).removeItemDecoration(it) }
        this.bubbleDecoration = null
        if (orientation == VERTICAL) {
            val bubbleDecoration = BubbleDecoration(context, DividerItemDecoration.VERTICAL).apply {
                setDrawable(context.resources.getDrawable(R.drawable.yzwidget_shape_divider_white))
            }
            findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(bubbleDecoration)
            this.bubbleDecoration = bubbleDecoration
        }
        // A new adapter on each call discards holders built for the previous orientation.
        this.adapter = PopoverAdapter(context)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = linearLayoutManager
            adapter = this@PopMenuPhoneView.adapter
        }
        this.orientation = orientation
        adapter?.notifyDataSetChanged()
    }

    fun setDirection(direction: Int) {
        findViewById<BubbleLayout>(R.id.bubble_layout).setDirection(direction)
    }

    fun setItemClickListener(listener: OnItemClickListener?) {
        mOnItemClickListener = listener
    }

    /**
     * Keeps the current layout manager, orientation and decoration. Before setData there is no
     * adapter, so nothing is refreshed and setData later replaces the list.
     */
    fun setList(list: List<MenuData>) {
        menuList = list
        adapter?.notifyDataSetChanged()
    }

    fun setOffsetX(x: Float) {
        findViewById<BubbleLayout>(R.id.bubble_layout).setOffsetX(x)
    }

    companion object {
        /**
         * These values go straight to LinearLayoutManager.orientation, where 0 and 1 are its
         * HORIZONTAL and VERTICAL.
         */
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }
}
