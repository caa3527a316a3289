/*
 * Shows a bottom-anchored share dialog with up to three horizontal rows of icon-and-title items, a
 * row of poster views, an optional title and a cancel button. Callers configure it through
 * chainable setters before it is shown. onCreate builds the adapters, and onCreateView inflates
 * the layout, wires each RecyclerView to its adapter, reveals only rows whose lists are non-empty
 * and styles the window. The adapters read the fragment's lists, listeners and posterIndex
 * directly, and a poster checkbox updates posterIndex, which every item click passes on.
 */
package com.youzan.wantui.widget

import android.app.Activity
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.youzan.wantui.R
import com.youzan.wantui.YzDialogFragment

/**
 * Row visibility, gravity and the title are decided once in onCreateView, so lists and the title
 * set after the view exists are not reflected in which rows show.
 */
class ShareActionSheet : YzDialogFragment() {

    companion object {
        const val TAG = "ShareActionSheet"

        fun newInstance(): ShareActionSheet {
            return ShareActionSheet()
        }
    }

    /**
     * Codes passed to ItemAdapter to select which list and listener a row binds; they only need to
     * differ from one another.
     */
    private val commonType = 1

    private val outType = 2

    private val customType = 3

    /**
     * Assigned in onCreateView, so reading it before the view is created throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var container: LinearLayout

    /**
     * A null or empty list leaves its row as the layout inflates it, because only a non-empty list
     * sets its row to VISIBLE.
     */
    internal var commonItems: List<HunterItem>? = null
    internal var outItems: List<HunterItem>? = null
    internal var customItems: List<HunterItem>? = null
    internal var posterItems: List<PosterItem>? = null
    /**
     * Created in onCreate, which runs before onCreateView attaches them to their RecyclerViews.
     */
    private lateinit var commonAdapter: ItemAdapter
    private lateinit var outAdapter: ItemAdapter
    private lateinit var customAdapter: ItemAdapter
    private lateinit var posterAdapter: PosterAdapter

    private var commonClickListener: OnCommonItemClickListener? = null
    private var outClickListener: OnOutControlClickListener? = null
    private var customClickListener: OnCustomClickListener? = null
    private var posterClickListener: OnPosterClickListener? = null
    /**
     * Installed as the click handler on items of all three icon rows, but a row's own listener,
     * when set, replaces it, since a view keeps only its last click listener.
     */
    private var sameClickListener: OnSameItemClickListener? = null

    private var dismissListener: OnDismissListener? = null
    private var cancelListener: OnCancelClickListener? = null
    private var shareTitle: String? = null
    /**
     * Selected poster position, passed as the third argument to every item click and changed by
     * tapping a poster checkbox; it is not range-checked, so a value outside the poster list
     * leaves no checkbox checked.
     */
    var posterIndex: Int = 0

    /**
     * The adapters use only iconResId and title; the secondary constructor fills titleRes with -1,
     * and doHunter does nothing unless a subclass overrides it.
     */
    open class HunterItem(val titleRes: Int, val iconResId: Int, val title: String) {

        constructor(title: String, iconResId: Int) : this(-1, iconResId, title)

        open fun doHunter(activity: Activity, extra: String) {}
    }

    /**
     * Wraps a caller-built view that PosterAdapter moves into its cell at bind time.
     */
    open class PosterItem(val view: View) {

        open fun doHunter(activity: Activity, extra: String) {}

    }

    interface OnCommonItemClickListener {
        fun onItemClick(hunterItem: HunterItem, position: Int, posterSelectIndex: Int)
    }

    interface OnOutControlClickListener {
        fun onItemClick(hunterItem: HunterItem, position: Int, posterSelectIndex: Int)
    }

    interface OnCustomClickListener {
        fun onItemClick(hunterItem: HunterItem, position: Int, posterSelectIndex: Int)
    }

    /**
     * One listener shared by the common, out and custom rows, for callers that handle every item
     * the same way.
     */
    interface OnSameItemClickListener {
        fun onItemClick(hunterItem: HunterItem, position: Int, posterSelectIndex: Int)
    }

    interface OnPosterClickListener {
        fun onItemClick(posterItem: PosterItem, position: Int, posterSelectIndex: Int)
    }

    interface OnCancelClickListener {
        fun onClickCancel(dialog: ShareActionSheet)
    }

    interface OnDismissListener {
        fun dismiss()
    }

    fun setCommonList(list: List<HunterItem>?): ShareActionSheet {
        this.commonItems = list
        return this
    }

    fun setOutList(list: List<HunterItem>?): ShareActionSheet {
        this.outItems = list
        return this
    }

    fun setCustomList(list: List<HunterItem>?): ShareActionSheet {
        this.customItems = list
        return this
    }

    fun setPosterViewList(list: List<PosterItem>?): ShareActionSheet {
        this.posterItems = list
        return this
    }

    @Suppress("unused")
    fun getPosterSelectIndex() = posterIndex

    /**
     * Sets which poster starts checked; it is read on each poster bind, so it takes effect on the
     * next rebind.
     */
    fun setPosterSelectIndex(index: Int): ShareActionSheet {
        this.posterIndex = index
        return this
    }

    /**
     * Uses dialog with !!, so it must run after the dialog exists, as it does from onCreateView. A
     * transparent background, zero decor padding, MATCH_PARENT width and BOTTOM gravity let the
     * sheet span the screen's bottom edge, and the style adds the enter and exit animation.
     */
    private fun configureWindow() {
        dialog!!.also {
            val params = it.window.attributes
            it.window.setBackgroundDrawable(ColorDrawable(0))
            it.window.decorView.setPadding(0, 0, 0, 0)
            it.window.setWindowAnimations(R.style.yzwidget_action_sheet_anim)
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.window.attributes = params
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        commonAdapter = ItemAdapter(commonType)
        outAdapter = ItemAdapter(outType)
        customAdapter = ItemAdapter(customType)
        posterAdapter = PosterAdapter()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        this.container = inflater.inflate(
                R.layout.yzwidget_share_action_sheet,
                container,
                false) as LinearLayout

        val commonRecycleView = this.container.findViewById<RecyclerView>(R.id.common_recycle)
        val outControlRecycleView = this.container.findViewById<RecyclerView>(R.id.out_recycle)
        val customRecycleView = this.container.findViewById<RecyclerView>(R.id.custom_recycle)
        val posterRecycleView = this.container.findViewById<RecyclerView>(R.id.poster_recycle)
        val cancelView = this.container.findViewById<TextView>(R.id.tv_cancel)
        val lineOut = this.container.findViewById<View>(R.id.line_out)
        val lineCustom = this.container.findViewById<View>(R.id.line_custom)
        val linePoster = this.container.findViewById<View>(R.id.line_poster)
        val dialogTitleTextView = this.container.findViewById<TextView>(R.id.tv_title)
        val commonRecycleLinearLayout = this.container.findViewById<LinearLayout>(R.id.ll_common_item)
        val outRecycleLinearLayout = this.container.findViewById<LinearLayout>(R.id.ll_out_item)
        val cusRecycleLinearLayout = this.container.findViewById<LinearLayout>(R.id.ll_custom_item)
        val posterRecycleLinearLayout = this.container.findViewById<LinearLayout>(R.id.ll_poster_item)

        // The cancel listener is notified before dismiss(), and dismissing also reaches onDismiss,
        // so a dismiss listener fires after it.
        cancelView.setOnClickListener {
            cancelListener?.also {
                cancelListener?.onClickCancel(this)
            }
            dismiss()
        }

        // Every row scrolls horizontally, so long lists extend sideways instead of wrapping.
        commonRecycleView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        outControlRecycleView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        customRecycleView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        posterRecycleView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)


        commonRecycleView.adapter = commonAdapter
        outControlRecycleView.adapter = outAdapter
        customRecycleView.adapter = customAdapter
        posterRecycleView.adapter = posterAdapter

        // Each block below only makes its row visible and never hides one.
        commonItems?.also {
            if (it.size > 0) {
                commonRecycleLinearLayout.visibility = View.VISIBLE
                // The common row is centered only when it is short and the only list shown
                val gravity = if (it.size > 3 || !outItems.isNullOrEmpty() || !customItems.isNullOrEmpty() || !posterItems.isNullOrEmpty()) {
                    Gravity.START
                } else {
                    // The centered case also clears the RecyclerView padding. For example, three
                    // common items with out, custom and poster all null or empty land here, while
                    // a fourth common item or any single out item switches to START.
                    commonRecycleView.setPadding(0, 0, 0, 0)
                    Gravity.CENTER
                }
                commonRecycleLinearLayout.gravity = gravity
            }
        }

        // The out and custom rows each reveal a divider line along with the row.
        outItems?.also {
            if (it.size > 0) {
                outRecycleLinearLayout.visibility = View.VISIBLE
                lineOut.visibility = View.VISIBLE
            }
        }

        customItems?.also {
            if (it.size > 0) {
                cusRecycleLinearLayout.visibility = View.VISIBLE
                lineCustom.visibility = View.VISIBLE
            }
        }

        posterItems?.also {
            if (it.size > 0) {
                posterRecycleLinearLayout.visibility = View.VISIBLE
                linePoster.visibility = View.VISIBLE
                // One poster is centered with padding removed, and PosterAdapter also hides its
                // checkbox since there is nothing to choose; two or more start-aligned posters
                // each show one.
                val gravity = if (it.size > 1) {
                    Gravity.START
                } else {
                    posterRecycleView.setPadding(0, 0, 0, 0)
                    Gravity.CENTER
                }
                posterRecycleLinearLayout.gravity = gravity
            }
        }

        // Without a title the title view keeps its inflated visibility.
        shareTitle?.also {
            dialogTitleTextView.visibility = View.VISIBLE
            dialogTitleTextView.text = it
        }

        configureWindow()
        return this.container
    }

    /**
     * Runs for every closing of the dialog, including the cancel button, then forwards to the
     * optional dismiss listener.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.also {
            it.dismiss()
        }
    }

    /**
     * Row listeners are read at bind time, so setting one after rows are bound changes nothing
     * until those rows rebind.
     */
    fun setCommonListener(listener: OnCommonItemClickListener): ShareActionSheet {
        this.commonClickListener = listener
        return this
    }

    fun setOutControllerListener(listener: OnOutControlClickListener): ShareActionSheet {
        this.outClickListener = listener
        return this
    }

    fun setCustomListener(listener: OnCustomClickListener): ShareActionSheet {
        this.customClickListener = listener
        return this
    }

    fun setOnPosterListener(listener: OnPosterClickListener): ShareActionSheet {
        this.posterClickListener = listener
        return this
    }

    fun setDismissListener(listener: OnDismissListener): ShareActionSheet {
        this.dismissListener = listener
        return this
    }

    fun setSameListener(listener: OnSameItemClickListener): ShareActionSheet {
        this.sameClickListener = listener
        return this
    }

    fun setCancelListener(listener: OnCancelClickListener): ShareActionSheet {
        this.cancelListener = listener
        return this
    }

    fun setShareTitle(title: String): ShareActionSheet {
        this.shareTitle = title
        return this
    }

    /**
     * The !! lookups throw at holder creation if the item layout lacks any of these ids.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val title: TextView = itemView.findViewById<TextView>(R.id.tv_title)!!
        val iconView: ImageView = itemView.findViewById<ImageView>(R.id.iv_img)!!
        val containerView: ZanAlphaLinearLayout = itemView.findViewById<ZanAlphaLinearLayout>(R.id.ll_container)!!
    }

    /**
     * container receives the poster's own view, and checkBox acts as a radio button for choosing
     * posterIndex.
     */
    inner class PosterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val container = itemView.findViewById<FrameLayout>(R.id.view_poster)
        val checkBox = itemView.findViewById<CheckBoxView>(R.id.cb_circle_box)
    }

    /**
     * listType picks the list and listener; any value other than commonType or outType falls
     * through to the custom list.
     */
    inner class ItemAdapter(private val listType: Int) : RecyclerView.Adapter<ItemViewHolder>() {
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // The shared handler is installed first and the row listener second, so the row
            // listener wins when both exist. Each click lambda keeps the bound position and reads
            // the list again when tapped.
            if (listType == commonType) {
                commonItems?.also {
                    holder.iconView.setImageResource(it[position].iconResId)
                    holder.title.text = it[position].title
                    holder.containerView.setOnClickListener {
                        sameClickListener?.also {
                            sameClickListener?.onItemClick(commonItems!![position], position, posterIndex)
                        }
                    }
                    commonClickListener?.also { listener ->
                        holder.containerView.setOnClickListener {
                            listener.onItemClick(commonItems!![position], position, posterIndex)
                        }
                    }
                }

                return
            }
            if (listType == outType) {
                outItems?.also {
                    holder.iconView.setImageResource(it[position].iconResId)
                    holder.title.text = it[position].title
                    holder.containerView.setOnClickListener {
                        sameClickListener?.also {
                            sameClickListener?.onItemClick(outItems!![position], position, posterIndex)
                        }
                    }
                    outClickListener?.also { listener ->
                        holder.containerView.setOnClickListener {
                            listener.onItemClick(outItems!![position], position, posterIndex)
                        }
                    }
                }
            } else {
                customItems?.also {
                    holder.iconView.setImageResource(it[position].iconResId)
                    holder.title.text = it[position].title
                    holder.containerView.setOnClickListener {
                        sameClickListener?.also {
                            sameClickListener?.onItemClick(customItems!![position], position, posterIndex)
                        }
                    }
                    customClickListener?.also { listener ->
                        holder.containerView.setOnClickListener {
                            listener.onItemClick(customItems!![position], position, posterIndex)
                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val rootView = LayoutInflater.from(context).inflate(R.layout.yzwidget_action_sheet_share_item,
                    parent,
                    false)
            return ItemViewHolder(rootView)
        }

        /**
         * Uses the same type dispatch as onBindViewHolder, returning 0 for a null list.
         */
        override fun getItemCount(): Int {
            if (listType == commonType) {
                commonItems?.also {
                    return it.size
                } ?: return 0
            }
            if (listType == outType) {
                outItems?.also {
                    return it.size
                } ?: return 0
            } else {
                customItems?.also {
                    return it.size
                } ?: return 0
            }

        }

    }

    /**
     * Binds one poster view per cell and keeps the checkboxes acting as a single-choice group over
     * posterIndex.
     */
    inner class PosterAdapter : RecyclerView.Adapter<PosterViewHolder>() {
        override fun onBindViewHolder(holder: PosterViewHolder, position: Int) {
            // Set on every bind, since recycled holders may come back with any mode.
            holder.checkBox.checkBoxMode = CheckBoxView.CheckBoxMode.RadioCircle
            posterItems?.also {
                val view = it[position].view
                holder.container.removeAllViews()
                (view.parent as? ViewGroup)?.removeView(view)
                holder.container.addView(view)
                // A single poster has nothing to choose between, so its checkbox is hidden.
                holder.checkBox.visibility = if (it.size > 1) View.VISIBLE else View.GONE
                // Tapping the poster body reports the current posterIndex but does not change it;
                // only the checkbox does.
                posterClickListener?.also { listener ->
                    holder.container.setOnClickListener {
                        listener.onItemClick(posterItems!![position], position, posterIndex)
                    }
                }
            }
            // For example, with posterIndex 0, tapping the checkbox at position 2 sets posterIndex
            // to 2, and notifyDataSetChanged rebinds every cell so position 0 unchecks and
            // position 2 checks.
            holder.checkBox.isChecked = posterIndex == position
            holder.checkBox.setOnClickListener {
                posterIndex = position
                posterAdapter.notifyDataSetChanged()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PosterViewHolder {
            val rootView = LayoutInflater.from(context).inflate(R.layout.yzwidget_poster_share_item,
                    parent,
                    false)

            return PosterViewHolder(rootView)
        }

        override fun getItemCount(): Int {
            // A null poster list yields an empty row.
            return posterItems?.size ?: 0
        }

    }

}
