/*
 * Shows a bubble dialog that lists navigation entries in a vertical RecyclerView and reports which
 * one was tapped. Callers must chain setList and setOnItemClickListener before the content view is
 * built, because getAddView reads the list to choose the RecyclerView height and the adapter reads
 * the list and the single flag when binding. Tapping a row passes its position to the listener and
 * then dismisses the dialog. Each row can show one of two badges, chosen from the entry's isNew
 * and canShowPoint flags.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R

class BubbleNavigationDialog : CommonBubbleDialog() {

    /**
     * Shared by getAddView and the adapter; while it is null the adapter reports zero rows.
     */
    private var list: List<NavigationData>? = null
    private var view: View? = null
    private var adapter: NavigationAdapter? = null
    /**
     * When true, every row is inflated from the single-item layout instead of the regular item
     * layout.
     */
    private var single = false
    private var itemClickListener: OnItemClickListener? = null

    override fun getAddView(context: Context): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.yzwidget_bubble_navigation, null)
        this.view = view
        // The inflated layout must contain a RecyclerView with this id, or the cast throws.
        val rv_view = view!!.findViewById(R.id.recycler_view) as RecyclerView
        // Short lists wrap their content instead of using the layout's fixed height
        if (list != null && list!!.size < 8) {
            val layoutParams = rv_view.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            rv_view.layoutParams = layoutParams
        }
        adapter = NavigationAdapter(context)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val itemDecoration = BubbleDecoration(context, LinearLayoutManager.VERTICAL)
        val drawable = ContextCompat.getDrawable(context, R.drawable.yzwidget_shape_divider_white)
        // The divider drawable must resolve, or the non-null assertion throws while the view is
        // being built.
        itemDecoration.setDrawable(drawable!!)
        rv_view.addItemDecoration(itemDecoration)
        rv_view.layoutManager = layoutManager
        rv_view.adapter = adapter
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bubble colour is set here, before the base dialog builds its view.
        setBubbleColor(ContextCompat.getColor(context!!, R.color.yzwidget_base_w))
    }

    /**
     * Only the first entry decides the layout: if it has no image, all rows use the single-item
     * layout, even rows that have an image.
     */
    fun setList(list: List<NavigationData>): BubbleNavigationDialog {
        if (list[0].img == null) {
            single = true
        }
        this.list = list
        return this
    }

    fun setOnItemClickListener(listener: OnItemClickListener): BubbleNavigationDialog {
        this.itemClickListener = listener
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Keep
    data class NavigationData(
        var name: String,
        var img: Int? = null,
        var isNew: Boolean = false,
        var canShowPoint: Boolean = false
    )

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    inner class NavigationAdapter(var mContext: Context) : RecyclerView.Adapter<NavigationViewHolder>() {
        /**
         * Follows the list stored by setList; with no list the RecyclerView shows nothing.
         */
        override fun getItemCount(): Int = list?.size ?: 0

        override fun onBindViewHolder(holder: NavigationViewHolder, position: Int) {
            holder.mTitle.text = list!![position].name
            val img = list!![position].img
            if (img != null) {
                img.toInt()
                holder.mImg.setImageResource(list!![position].img!!.toInt())
            }

            // The position is captured when the row is bound and is reported as it was at that
            // time.
            holder.mContainer.setOnClickListener {
                itemClickListener?.onItemClick(position)
                // Runs after the listener returns, so the listener still sees the dialog before it
                // is dismissed.
                dismiss()
            }
            // isNew wins over canShowPoint: an entry with both flags true shows the new badge, not
            // the update badge.
            if (list!![position].isNew) {
                holder.mNotice.visibility = View.VISIBLE
                holder.mNotice.setImageResource(R.drawable.yzwidget_new)
            } else if (list!![position].canShowPoint) {
                holder.mNotice.visibility = View.VISIBLE
                holder.mNotice.setImageResource(R.drawable.yzwidget_update)
            } else {
                // Hiding the badge here stops a recycled holder from keeping a badge from an
                // earlier row.
                holder.mNotice.visibility = View.GONE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavigationViewHolder {
            // Every row uses the same layout, so there is one view type and viewType is ignored.
            return if (single) {
                NavigationViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.yzwidget_bubble_navigation_single_item, parent, false)
                )
            } else {
                NavigationViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.yzwidget_bubble_navigation_item, parent, false)
                )
            }
        }

    }

    inner class NavigationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both item layouts must contain all four ids, or the holder throws when it is created.
         */
        var mTitle: TextView = view.findViewById<TextView>(R.id.tv_title)!!
        var mImg: ImageView = view.findViewById<ImageView>(R.id.iv_img)!!
        var mNotice: ImageView = view.findViewById<ImageView>(R.id.iv_notice)!!
        var mContainer: LinearLayout = view.findViewById<LinearLayout>(R.id.ll_container)!!
    }

    companion object {
        fun newInstance(): BubbleNavigationDialog = BubbleNavigationDialog()
    }
}
