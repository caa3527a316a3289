/*
 * A LinearLayout that shows a list of steps in a RecyclerView, laid out horizontally or vertically
 * according to an XML attribute. Each step is drawn with a status icon or a number, two connecting
 * lines, a title, a subtitle and, in vertical mode, a time. setSteps stores the list and refreshes
 * the inner adapter, which reads that shared list and the orientation straight from the outer
 * view. In horizontal mode a one-shot global layout listener records the view's measured width and
 * rebinds, so that every item gets an equal share of the width. Line colours depend on both a
 * step's own status and the status of the next step.
 */
package com.youzan.wantui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R

/**
 * The context must not be null, because init dereferences it with !! to read the styled
 * attributes.
 */
class StepIndicator @SuppressLint("CustomViewStyleable") @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var recyclerView: RecyclerView
    private val adapter by lazy { StepAdapter() }
    private var steps: List<Step>? = null
    /**
     * Starts as the attribute value, where 0 means horizontal and 1 means vertical, matching
     * RecyclerView's constants. It is fixed after init.
     */
    private var orientation = RecyclerView.HORIZONTAL
    /**
     * Stays 0 until the first global layout. Horizontal items bound before then get width 0 and
     * are resized only by the rebind that the listener triggers.
     */
    private var measureWidth = 0

    /**
     * Chooses which vertical time view is shown. Setting it does not rebind, so it takes effect
     * only for items bound afterwards.
     */
    var detailVerticalMode: Boolean = false

    init {
        inflate(context, R.layout.yzwidget_step_indicator, this)
        recyclerView = findViewById(R.id.step_indicator_list)

        val array = context!!.obtainStyledAttributes(attrs, R.styleable.yzwidget_Step_Indicator)
        // The raw attribute value is handed directly to LinearLayoutManager. Any value other than
        // 0 or 1 is rejected when the orientation is set.
        orientation = array.getInt(R.styleable.yzwidget_Step_Indicator_yzwidget_orientation, 0)
        array.recycle()

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = orientation
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Must run after orientation is read, because it only registers the listener in horizontal
        // mode.
        observeLayout()

        findViewById<RecyclerView>(R.id.step_indicator_list).isNestedScrollingEnabled = false
    }

    private fun observeLayout() {
        if (orientation == RecyclerView.HORIZONTAL) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // 移除监听，避免重复调用
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // 布局计算完成，获取宽度
                    measureWidth = measuredWidth
                    // 布局完成，可以获取宽高等信息
                    adapter.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * Called only from onBindViewHolder, so steps is non-null there and has at least one element.
     */
    private fun adjustItemWidth(step: Step, holder: StepHolder) {
        // 水平排列按宽度比例显示
        if (orientation == RecyclerView.HORIZONTAL) {
            val layoutParams = holder.mItemRoot.layoutParams as RecyclerView.LayoutParams
            // Integer division drops the remainder. For example, a width of 1080 with 4 steps
            // gives 270 per item, while 1000 with 3 steps gives 333 and leaves 1 pixel unused.
            layoutParams.width = measureWidth / steps!!.size
            holder.mItemRoot.layoutParams = layoutParams
        }
    }

    /**
     * The list reference itself is kept, so later changes made to it appear only after another
     * refresh.
     */
    fun setSteps(steps: List<Step>) {
        this.steps = steps
        adapter.notifyDataSetChanged()
    }

    inner class StepAdapter() : RecyclerView.Adapter<StepHolder>() {
        override fun getItemCount(): Int {
            // A null list reports zero items, so the steps!! in onBindViewHolder is never reached
            // before setSteps is called.
            return steps?.size ?: 0
        }

        override fun onBindViewHolder(holder: StepHolder, position: Int) {
            val step = steps!![position]
            // nextStep is null for the last item, so that item's right line keeps its default
            // colour.
            val nextStep = if (steps!!.size > position + 1) steps!![position + 1] else null
            // status is nullable. A null status falls through to the else branch of the when below
            // and throws IllegalStateException at bind time.
            val completeStatus = step.status

            adjustItemWidth(step, holder)

            // 左右边线占位符，保证整体居中
            holder.mLeftLine.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
            // With a single step, both lines are invisible.
            holder.mRightLine.visibility = if (position == steps!!.size - 1) View.INVISIBLE else View.VISIBLE

            // view 复用，先初始化成默认样式
            holder.mLeftLine.setBackgroundColor(ContextCompat.getColor(context, R.color.yzwidget_base_n3))
            holder.mRightLine.setBackgroundColor(ContextCompat.getColor(context, R.color.yzwidget_base_n3))
            holder.mTitle.text = step.title
            holder.mSubTitle.text = step.subTitle
            holder.mTitle.visibility = if (TextUtils.isEmpty(step.title)) GONE else VISIBLE
            holder.mSubTitle.visibility = if (TextUtils.isEmpty(step.subTitle)) GONE else VISIBLE
            // Subtitle and title colours are reset on every bind because the NORMAL branch
            // overrides them, and holders are reused.
            holder.mSubTitle.setTextColor(ContextCompat.getColor(this@StepIndicator.context, R.color.yzwidget_base_n6))
            holder.mTitle.setTextColor(holder.mTitleDefaultColors)
            // Makes clickable spans inside a CharSequence subtitle respond to taps.
            holder.mSubTitle.movementMethod = LinkMovementMethod.getInstance()

            // 垂直模式展示时间
            if (orientation == RecyclerView.VERTICAL) {
                holder.mTime?.text = step.time
                // The second time view is looked up on every bind. If the layout has no such view,
                // the call does nothing.
                holder.itemView.findViewById<TextView>(R.id.step_second_time)?.text = step.time

                if (detailVerticalMode) {
                    holder.mTime?.visibility = GONE
                    holder.itemView.findViewById<TextView>(R.id.step_second_time)?.visibility = VISIBLE
                } else {
                    holder.mTime?.visibility = VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.step_second_time)?.visibility = GONE
                }
            }

            holder.mTitle.paint.isFakeBoldText = step.titleBold

            // 重置状态
            holder.mItemRoot.setPadding(
                holder.mItemRoot.paddingLeft,
                holder.mItemRoot.paddingTop,
                holder.mItemRoot.paddingRight,
                holder.mItemRoot.paddingBottom,
            )

            // 设置状态，通过占位符保证圆圈居中
            when (completeStatus) {
                // Example with statuses SUCCESS, SUCCESS, FAILED. Item 0's right line gets dsb4,
                // item 1's left line gets dsb4 and its right line gets mr, and item 2's left line
                // gets mr, so the line halves that meet always share a colour.
                Status.SUCCESS -> {
                    holder.mLeftLine.setBackgroundColor(ContextCompat.getColor(context, R.color.yzwidget_base_dsb4))
                    if (nextStep != null && nextStep.status == Status.SUCCESS) {
                        holder.mRightLine.setBackgroundColor(ContextCompat.getColor(context, R.color.yzwidget_base_dsb4))
                    } else if (nextStep != null && nextStep.status == Status.FAILED) {
                        holder.mRightLine.setBackgroundColor(ContextCompat.getColor(context, R.color.yzwidget_base_mr))
                    } else {
                        holder.mRightLine.setBackgroundColor(ContextCompat.getColor(context, R.color.yzwidget_base_n3))
                    }
                    holder.mStatus.visibility = VISIBLE
                    holder.mStatus.setImageResource(R.drawable.yzwidget_bg_step_success)
                    holder.mNum.visibility = GONE
                }
                // UNDERWAY keeps both lines at the default n3 set above.
                Status.UNDERWAY -> {
                    holder.mStatus.visibility = VISIBLE
                    holder.mStatus.setImageResource(R.drawable.yzwidget_bg_step_underway)
                    holder.mNum.visibility = GONE
                }
                Status.FAILED -> {
                    holder.mLeftLine.setBackgroundColor(ContextCompat.getColor(context, R.color.yzwidget_base_mr))
                    holder.mStatus.visibility = VISIBLE
                    holder.mStatus.setImageResource(R.drawable.yzwidget_bg_step_error)
                    holder.mNum.visibility = GONE
                }

                // The numeral is written only in horizontal mode. In vertical mode only the title
                // colour changes.
                Status.NORMAL -> {
                    holder.mStatus.visibility = GONE
                    holder.mNum.visibility = VISIBLE
                    if (orientation == RecyclerView.HORIZONTAL) {
                        holder.mTitle.setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_n5))
                        holder.mSubTitle.setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_n5))
                        holder.mNum.text = (position + 1).toString()
                    } else {
                        holder.mTitle.setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_n8))
                    }
                }
                else -> throw IllegalStateException("unknown step status")
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepHolder {
            // There is only one view type, and the layout follows the fixed orientation.
            val layout = if (orientation == RecyclerView.HORIZONTAL) {
                R.layout.yzwidget_item_step_indicator_horizontal
            } else {
                R.layout.yzwidget_item_step_indicator_vertical
            }
            val itemView = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return StepHolder(itemView)
        }
    }

    /**
     * Each !! lookup throws if the inflated layout lacks that id. mTime is nullable because the
     * step_time view may be absent.
     */
    inner class StepHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mItemRoot: View = itemView.findViewById<View>(R.id.step_root)!!
        val mLeftLine: View = itemView.findViewById<View>(R.id.step_left_line)!!
        val mRightLine: View = itemView.findViewById<View>(R.id.step_right_line)!!
        val mStatus: AppCompatImageView = itemView.findViewById<AppCompatImageView>(R.id.step_status)!!
        val mNum: TextView = itemView.findViewById<TextView>(R.id.step_num)!!
        val mTitle: TextView = itemView.findViewById<TextView>(R.id.step_title)!!
        /**
         * Captured once from the freshly inflated layout, before any bind changes the colour, so
         * that each bind can restore the layout's own colours.
         */
        val mTitleDefaultColors = mTitle.textColors
        val mSubTitle: TextView = itemView.findViewById<TextView>(R.id.step_sub_title)!!
        val mTime: TextView? = itemView.findViewById(R.id.step_time)
    }

    enum class Status {
        SUCCESS, FAILED, UNDERWAY, NORMAL
    }

    @Keep
    data class Step(
        var status: Status? = null, // uses as line color
        var title: String? = null,
        var titleBold: Boolean = false,
        var subTitle: CharSequence? = null,
        var time: String? = null,
    )
}
