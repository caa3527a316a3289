/*
 * Shows a list of menu entries, each a title with an optional icon, in a RecyclerView that is
 * inflated from yzwidget_pop_menu into this RelativeLayout. setData must come first. It builds the
 * layout manager, the divider decoration and a PopoverAdapter, and it records the orientation that
 * the adapter later reads to pick an item layout. setList only swaps the backing list of the
 * existing adapter. The mode field supplies colors and backgrounds, both in setData and on every
 * bind, and item clicks reach mOnItemClickListener as positions.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R
import kotlinx.android.synthetic.main.yzwidget_pop_menu.view.*

/**
 * 弹出式菜单
 */
class PopMenuView : RelativeLayout {

    // Read by the adapter on every count and bind; null gives an empty menu.
    private var mList: List<MenuData>? = null
    private var mAdapter: PopoverAdapter? = null
    // Set in setData and read by onCreateViewHolder to choose between the horizontal and vertical
    // item layouts.
    private var mOrientation = LinearLayoutManager.VERTICAL
    var mOnItemClickListener: OnItemClickListener? = null
    // Set this before setData, because the divider drawable is taken from it there; title color
    // and item background are read from it at each bind.
    var mode: MODE = MODE.DARK

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        // Attaches the inflated layout to this view, which supplies the recycler_view used by
        // setData.
        View.inflate(context, R.layout.yzwidget_pop_menu, this)
    }

    // Any orientation other than VERTICAL gets no dividers, and any value other than HORIZONTAL
    // gets vertical item layouts.
    fun setData(list: List<MenuData>?,
                orientation: Int) {
        val manager = LinearLayoutManager(context)
        mList = list
        manager.orientation = orientation
        // Walks indices from last to first so that each removal does not shift the decorations
        // still to be checked; this keeps repeated setData calls from stacking dividers.
        for (i in recycler_view.itemDecorationCount - 1 downTo 0) {
            if (recycler_view.getItemDecorationAt(i) is BubbleDecoration) {
                recycler_view.removeItemDecorationAt(i)
            }
        }
        // Only vertical lists get dividers, drawn with the divider drawable of the current mode.
        if (orientation == LinearLayoutManager.VERTICAL) {
            val decoration = BubbleDecoration(context, DividerItemDecoration.VERTICAL)
            val divider: Drawable = ContextCompat.getDrawable(context, mode.dividerColor)!!
            decoration.setDrawable(divider)
            recycler_view.addItemDecoration(decoration)
        }
        mAdapter = PopoverAdapter(context)
        recycler_view.layoutManager = manager
        recycler_view.adapter = mAdapter
        mOrientation = orientation
        mAdapter?.notifyDataSetChanged()
    }

    fun setItemClickListener(listener: OnItemClickListener?) {
        mOnItemClickListener = listener
    }

    // Replaces the entries without touching orientation or decorations; nothing changes on screen
    // until setData has created the adapter.
    fun setList(list: List<MenuData>?) {
        mList = list
        mAdapter?.notifyDataSetChanged()
    }

    @Keep
    data class MenuData(var mTitle: String, var mImg: Int? = null)

    companion object {
        /**
         * Same values as LinearLayoutManager.HORIZONTAL and VERTICAL, so either set can be passed
         * to setData.
         */
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    inner class PopoverAdapter(private val mContext: Context) : RecyclerView.Adapter<PopoverViewHolder>() {
        override fun getItemCount(): Int {
            return mList?.size ?: 0
        }

        override fun onBindViewHolder(holder: PopoverViewHolder, position: Int) {
            // Colors and background come from mode at bind time, so a mode change shows on items
            // as they are next bound.
            holder.mTitle.setTextColor(ContextCompat.getColor(context!!, mode.titleColor))
            holder.mContainer.setBackgroundResource(mode.containerBg)
            holder.mTitle.text = mList!![position].mTitle
            // An entry without an icon hides the image and centers the container's content
            // instead.
            if (mList!![position].mImg != null) {
                holder.mImg.visibility = View.VISIBLE
                holder.mImg.setImageResource(mList!![position].mImg!!)
            } else {
                holder.mImg.visibility = View.GONE
                holder.mContainer.gravity = Gravity.CENTER
            }
            // The listener is looked up at click time and gets the position captured when this
            // item was bound, so setItemClickListener may be called after setData.
            holder.mContainer.setOnClickListener {
                mOnItemClickListener?.onItemClick(position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopoverViewHolder {
            val holder: PopoverViewHolder
            // Any orientation other than HORIZONTAL falls back to the vertical item layout.
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                val itemView = LayoutInflater.from(mContext).inflate(R.layout.yzwidget_item_popover_horizontal,
                        parent,
                        false)
                holder = PopoverViewHolder(itemView)
            } else {
                val itemView = LayoutInflater.from(mContext).inflate(R.layout.yzwidget_item_popover_vertical,
                        parent,
                        false)
                holder = PopoverViewHolder(itemView)
            }

            return holder
        }
    }

    inner class PopoverViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both item layouts must contain tv_title, iv_img and ll_container; a missing id throws
         * here when the holder is created.
         */
        var mTitle: TextView = view.findViewById<TextView>(R.id.tv_title)!!
        var mImg: ImageView = view.findViewById<ImageView>(R.id.iv_img)!!
        var mContainer: LinearLayout = view.findViewById<LinearLayout>(R.id.ll_container)!!
    }

    // Each theme bundles resource ids for a bubble color, the divider drawable, the title text
    // color and the item background drawable. DARK is the default.
    enum class MODE(
            val bubbleColor: Int,
            val dividerColor: Int,
            val titleColor: Int,
            val containerBg: Int
    ) {
        LIGHT(R.color.yzwidget_base_w,
                R.drawable.yzwidget_shape_divider_n4,
                R.color.yzwidget_base_n8,
                R.drawable.yzwidget_bubble_menu_click_light),
        DARK(R.color.yzwidget_alpha_90_black,
                R.drawable.yzwidget_shape_divider_n7,
                R.color.yzwidget_base_w,
                R.drawable.yzwidget_bubble_menu_click)
    }
}
