/*
 * A paged, pull-to-refresh side list: a refresh layout wraps a RecyclerView whose rows come from a
 * DrawerAdapter supplied by the caller. The refresh and load-more listeners ask the DrawerAdapter
 * for a page through onLoad. The caller reports back through endLoad, which advances the page
 * counter, may chain more loads, then finishes the animations and redraws. DrawerListAdapter draws
 * rows from the same data list the DrawerAdapter holds and sends row clicks to its selection.
 * setDrawerAdapter must be called before the first attach for the automatic first refresh to
 * happen.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.internal.InternalClassics
import com.youzan.wantui.R
import com.youzan.wantui.util.DensityUtil
import kotlinx.android.synthetic.main.yzwidget_drawer.view.*
import kotlinx.android.synthetic.main.yzwidget_drawer_item.view.*

class Drawer(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet) {

    private var drawerAdapter: DrawerAdapter<out Any>? = null
    // Page number that the next onLoad call asks for; a refresh resets it to 1, and endLoad
    // advances it only for API results.
    private var currentPage: Int = 1
    // Lets only the first attach start the automatic refresh, so later re-attaches do not reload.
    private var attached: Boolean = false
    // Rebound duration restored after the first finished load; until then the refresh layout runs
    // with 0.
    private val reboundDuration = 300
    private val headerHeight = 56f

    init {
        View.inflate(context, R.layout.yzwidget_drawer, this)
        setupRecyclerView()

        refresh.run {
            setEnableAutoLoadMore(false)
            // Rebound and header content translation start disabled and are switched on in endLoad
            // once the first load has finished.
            setReboundDuration(0)
            setEnableHeaderTranslationContent(false)
            setOnLoadMoreListener {
                drawerAdapter?.onLoad(currentPage)
            }
            setOnRefreshListener {
                // The shared data list is cleared here, but the RecyclerView is only notified in
                // endLoad, so for a while its item count is stale.
                currentPage = 1
                drawerAdapter?.data?.clear()
                drawerAdapter?.onLoad(currentPage)
            }
            setRefreshFooter(DrawerFooterTipper(context))
            setRefreshHeader(DrawerHeaderTipper(context))
            setHeaderHeight(headerHeight)
        }
    }

    private fun setupRecyclerView() {
        list.run {
            layoutManager = object : LinearLayoutManager(this@Drawer.context) {
                override fun onLayoutChildren(
                    recycler: RecyclerView.Recycler?,
                    state: RecyclerView.State?
                ) {
                    // Data can shrink before notifyDataSetChanged runs (see the refresh listener),
                    // so layout may read past the end of the list.
                    try {
                        super.onLayoutChildren(recycler, state)
                    } catch (e: IndexOutOfBoundsException) {
                        // 忽略布局时可能出现的越界异常
                    }
                }
            }
        }
    }

    fun endLoad(hasMore: Boolean, fromApi: Boolean) {
        // 将所有刷新操作 post 到主线程稍后执行
        Handler(Looper.getMainLooper()).post {
            if (fromApi) {
                currentPage += 1
            }

            // While the API reports more data and the list holds no more than minSize items, the
            // next page is fetched at once without finishing the refresh, to fill the visible
            // height. Example: minSize 10 and a first page of 8 items with hasMore true, so the
            // page becomes 2 and onLoad(2) runs; with 16 items after that, the branch is skipped
            // and loading finishes.
            if (hasMore && fromApi && (drawerAdapter?.data?.size ?: 0) <= (drawerAdapter?.minSize
                    ?: 0)
            ) {
                drawerAdapter?.onLoad(currentPage)
                return@post
            }

            refresh.finishLoadMore()
            refresh.finishRefresh()
            refresh.setNoMoreData(!hasMore)

            // Selects the first row when nothing is selected yet; on empty data this only sets
            // mCurrentPosition to 0.
            if ((drawerAdapter?.mCurrentPosition?: -1) < 0) {
                drawerAdapter?.onItemSelect(0)
            }

            // adapter!! requires setDrawerAdapter to have been called first.
            list.run { adapter!!.notifyDataSetChanged() }

            // Deferred to the next animation frame, so the finish calls above still run with
            // rebound 0 and no header translation.
            refresh.postOnAnimation {
                refresh.setReboundDuration(reboundDuration)
                refresh.setEnableHeaderTranslationContent(true)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // If the adapter is set only after the first attach, no automatic refresh happens, because
        // attached is already true.
        if (!attached && drawerAdapter != null) {
            // Posted so that height is measured; minSize becomes the number of 56dp rows that fit,
            // e.g. a height of 1120 px with 56dp = 112 px gives 10.
            post {
                drawerAdapter?.let { it.minSize = height / DensityUtil.dip2px(context, 56.0) }
                refresh.autoRefresh()
            }
        }
        attached = true
    }

    fun setDrawerAdapter(value: DrawerAdapter<out Any>) {
        this.drawerAdapter = value
        // The list adapter reads the same data list, so changes made through the DrawerAdapter
        // show after the next notify.
        list.adapter = DrawerListAdapter(context, value)
    }

    class DrawerListAdapter(
        val context: Context,
        private val mDrawerAdapter: DrawerAdapter<out Any>
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object :
                RecyclerView.ViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.yzwidget_drawer_item, parent, false)
                ) {}
        }

        override fun getItemCount(): Int {
            return mDrawerAdapter.data.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val holderView = holder.itemView
            val txtItem = holderView.yzwidget_drawer_item_txt
            txtItem.text = mDrawerAdapter.getTitle(position)
            holderView.yzwidget_drawer_item_badge_normal.setCount(mDrawerAdapter.getSign(position))
            // The selected row gets bold, darker text, a visible marker and a solid background;
            // other rows get regular text, a hidden marker and a transparent background.
            if (position == mDrawerAdapter.mCurrentPosition) {
                txtItem.typeface = Typeface.DEFAULT_BOLD
                txtItem.setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_n8))
                holderView.yzwidget_drawer_item_viewSelect.visibility = View.VISIBLE
                holderView.setBackgroundColor(ContextCompat.getColor(context, R.color.yzwidget_base_w))
            } else {
                txtItem.typeface = Typeface.DEFAULT
                txtItem.setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_n7))
                holderView.yzwidget_drawer_item_viewSelect.visibility = View.GONE
                holderView.setBackgroundColor(ContextCompat.getColor(context, R.color.yzwidget_transparent))
            }

            // Position is captured at bind time; notifying the whole list rebinds every row, so
            // the previous selection loses its highlight.
            holderView.setOnClickListener {
                mDrawerAdapter.onItemSelect(position)
                notifyDataSetChanged()
            }
        }
    }

    abstract class DrawerAdapter<T>(val data: MutableList<T>) {
        /**
         * Row count up to which endLoad keeps fetching pages; it is 20 until onAttachedToWindow
         * replaces it with the number of rows that fit.
         */
        var minSize: Int = 20
        /**
         * -1 means no row is selected; endLoad then selects row 0.
         */
        var mCurrentPosition: Int = -1

        fun getSign(position: Int): Int? {
            // An out-of-range position gives null instead of throwing.
            return data.getOrNull(position)?.let { getSign(it) }
        }

        fun getTitle(position: Int): String {
            // An out-of-range position gives an empty title instead of throwing.
            return data.getOrNull(position)?.let { getTitle(it) } ?: ""
        }

        abstract fun onLoad(pageNo: Int)

        fun onItemSelect(position: Int) {
            // The position is stored even when no item exists there, but the subclass hook runs
            // only for an existing item.
            mCurrentPosition = position
            data.getOrNull(position)?.let { onItemSelect(it, position) }
        }

        abstract fun onItemSelect(t: T, position: Int)

        abstract fun getSign(t: T): Int?

        abstract fun getTitle(t: T): String

    }

    open class DrawerTipper(context: Context) :
        InternalClassics<DrawerTipper>(context, null, 0) {
        init {
            // Inflates its own layout and points the inherited arrow, progress and title views at
            // it before they are used.
            View.inflate(context, R.layout.yzwidget_drawer_tipper, this)
            mArrowView = findViewById(R.id.srl_classics_arrow)
            mProgressView = findViewById(R.id.srl_classics_progress)
            mTitleText = findViewById(R.id.srl_classics_title)
            mProgressView.animate().interpolator = null

            // Edit mode shows the progress view and hides the arrow; at runtime it is the reverse.
            if (isInEditMode) {
                mArrowView.visibility = View.GONE
            } else {
                mProgressView.visibility = View.GONE
            }
            mFinishDuration = 0
        }
    }

}
