/*
 * Adapter base for RecyclerView that shows either normal list rows or a single full-width
 * CommonEmptyView placeholder. The mode lives in mViewType: setEmpty, setNetError and setHasData
 * set it and call notifyDataSetChanged, and getItemCount, getItemViewType, onCreateViewHolder and
 * onBindViewHolder all branch on it. Subclasses supply the row layout, holder creation and binding
 * for data mode. On each bind, the adapter's own style properties are copied onto the placeholder.
 */
package com.youzan.wantui.emptyview

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R

abstract class YzAdapter<T>(context: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are negative; 0 means data mode.
     */
    private val typeEmpty = -1

    private val typeNetError = -2

    var mViewType = 0

    var mContext = context;

    var mList: List<T>? = null

    private var reloadClickListener: ((View) -> Unit)? = null

    /**
     * 空页面按钮 点击监听
     */
    private var emptyClickListener: ((View) -> Unit)? = null

    var emptyTip = "暂无记录"
    var netErrorTip = "网络不给力"
    var reloadText = "重新加载"
    var emptyBtnText = ""
    var emptyImg: Drawable? = ContextCompat.getDrawable(context, R.drawable.yzwidget_icon_empty)
    var netErrorImg: Drawable? = ContextCompat.getDrawable(context, R.drawable.yzwidget_icon_net_error)

    private fun applyStyle(view: CommonEmptyView) {
        view.emptyTip = emptyTip
        view.emptyImg = emptyImg
        view.netErrorTip = netErrorTip
        view.reloadText = reloadText
        view.emptyBtnText = emptyBtnText
        view.emptyImg = emptyImg
        view.netErrorImg = netErrorImg
    }

    /**
     * For example, with a five-item list, setEmpty makes this 1; setHasData makes it 5, and a null
     * list gives 0.
     */
    override fun getItemCount(): Int {
        var count: Int
        if (mViewType == typeEmpty || mViewType == typeNetError) {
            count = 1
        } else {
            count = if (mList != null) mList!!.size!! else 0
        }
        return count
    }

    /**
     * Every position reports the same type, so in data mode getViewHolder always receives 0.
     */
    override fun getItemViewType(position: Int): Int {
        return mViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (mViewType == typeEmpty) {
            val vh = holder as EmptyViewHolder

            // Style must be copied before showEmpty, which reads those properties.
            applyStyle(vh.emptyView)
            // A listener is pushed only once it is set, and a recycled placeholder keeps any
            // listener it was given earlier.
            if (emptyClickListener != null) {
                vh.emptyView.setOnEmptyClickListener(emptyClickListener)
            }

            vh.emptyView.showEmpty()
        } else if (mViewType == typeNetError) {
            val vh = holder as EmptyViewHolder

            applyStyle(vh.emptyView)
            if (reloadClickListener != null) {
                vh.emptyView.setOnReloadClickListener(reloadClickListener)
            }
            vh.emptyView.showNetError()
        } else {
            onBindVH(holder, position)
        }
    }

    /**
     * This branches on mViewType rather than viewType; the two agree because getItemViewType
     * returns mViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var vh: RecyclerView.ViewHolder? = null
        if (mViewType == typeEmpty || mViewType == typeNetError) {
            // Passing parent with false gives the row its layout params without attaching it,
            // leaving attachment to RecyclerView.
            val view = LayoutInflater.from(mContext).inflate(R.layout.yzwidget_item_empty,parent,false)
            vh = EmptyViewHolder(view)
        } else {
            val view = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false)
            vh = getViewHolder(view, viewType);
        }
        return vh!!;
    }

    fun setEmpty() {
        mViewType = typeEmpty
        notifyDataSetChanged()
    }

    fun setHasData() {
        mViewType = 0
        notifyDataSetChanged()
    }

    /**
     * No notify call happens here, so the list shows only after setHasData or another notifying
     * call.
     */
    fun setList(list: List<T>?) {
        mList = list
    }

    fun setNetError() {
        mViewType = typeNetError
        notifyDataSetChanged();
    }

    fun setOnEmptyClick(click: ((View) -> Unit)) {
        emptyClickListener = click
    }

    fun setOnReload(click: ((View) -> Unit)) {
        reloadClickListener = click
    }

    /**
     * The placeholder row layout must hold a CommonEmptyView with id empty_view, or findViewById
     * throws on the non-null property.
     */
    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val emptyView: CommonEmptyView = view.findViewById(R.id.empty_view)
    }

    /**
     * Called only in data mode, with the holder made by getViewHolder.
     */
    abstract fun onBindVH(holder: RecyclerView.ViewHolder, position: Int)

    abstract fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder

    abstract fun getLayoutId(): Int

}
