/*
 * Shows a bottom-sheet dialog that hosts a PickerDataView, feeds it pages from a caller-supplied
 * load function, and passes the picked list to a result callback. showNow sets the show flags,
 * attaches the fragment synchronously, then slides the cached root up from mContentHeight below.
 * dismiss slides it back down and only then calls the framework dismiss. The flags mIsShow,
 * mIsShowing and mIsFinishing make a show or dismiss a no-op while the other animation runs. The
 * inflated root is kept across view recreations, and dataInitialized keeps listener setup and the
 * first load to a single run.
 */
package com.youzan.wantui.widget.datapicker

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Interpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.youzan.wantui.R
import com.youzan.wantui.util.DensityUtil
import io.reactivex.Observable
import java.util.concurrent.Callable

/**
 * Acts as its own PickerDataView listener, so paging requests and the final pick both come back
 * through this fragment.
 */
class PickerDataSheetFragment<T : PickerData> : BottomSheetDialogFragment(),
    PickerDataView.OnPickerDataListener<T> {

    companion object {
        const val ARGS_PICK_SHOW_TITLE = "ARGS_PICK_SHOW_TITLE"
        const val ARGS_PICK_TITLE = "ARGS_PICK_TITLE"
        const val ARGS_PICK_MAX_EMS = "ARGS_PICK_MAX_EMS"
    }
    /**
     * Set by showNow and cleared when dismiss starts; each animation listener checks it, so frames
     * apply only while the flag matches that animation's direction.
     */
    @Volatile
    private var mIsShow = false
    /**
     * True while the hide animation runs, which blocks both a new show and a second dismiss.
     */
    private var mIsFinishing = false
    /**
     * True from showNow until the show animation reaches fraction 1; dismiss is ignored in that
     * window.
     */
    private var mIsShowing = false
    private var title: String? = null
    private var showTitle = true
    private var rootView: View? = null
    /**
     * onViewCreated can run again on the reused rootView, and this flag keeps the listener wiring
     * and first page request to one run.
     */
    private var dataInitialized: Boolean = false

    /**
     * May return null, in which case loadData emits an error instead.
     */
    private var loadService: ((pickerData: PickerData?, pageNo: Int, pageSize: Int) -> Observable<MutableList<T>>?)? = null
    private var dataResultCallback: ((List<PickerData>) -> Unit)? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * 416dp in pixels, used as the off-screen offset for both slide animations; lazy, so a context
     * must be attached on first use.
     */
    private val mContentHeight by lazy { DensityUtil.dip2px(context!!, 416.0) }
    private val mScreenHeight by lazy {
        val localWindowManager = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val localDisplayMetrics = DisplayMetrics()
        localWindowManager.defaultDisplay.getMetrics(localDisplayMetrics)
        localDisplayMetrics.heightPixels
    }
    private val animDuration = 200L
    /**
     * -1 or 0 means unset; only a positive value reaches the picker view.
     */
    private var maxEms = -1

    private val mBottomSheetBehaviorCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        // With peekHeight at full screen, forcing STATE_DRAGGING back to collapsed keeps the sheet
        // fixed in place.
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // 禁止拖动：一旦开始拖动就恢复为折叠状态
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    /**
     * Starts from the root's current translationY, so a partly shown sheet continues downward;
     * e.g. at 100 of 1000 px it moves 900 more, reaching 550 at value 0.5.
     */
    private fun animateHide(onEnd: () -> Unit) {
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        val contentHeight = mContentHeight.toFloat()
        val contentMovedDistance = contentHeight - (view?.findViewById<LinearLayout>(R.id.data_picker_root)?.translationY ?: 0f)
        val initialPosition = view?.findViewById<LinearLayout>(R.id.data_picker_root)?.translationY ?: 0f
        val evaluator = BezierEvaluator(BezierEvaluator.BezierType.EASE_OUT)
        valueAnimator.interpolator = evaluator
        valueAnimator.addUpdateListener {
            if (!mIsShow) {
                val fractionValue = (it?.animatedValue ?: 0f) as Float
                view?.findViewById<LinearLayout>(R.id.data_picker_root)?.translationY =
                    initialPosition + contentMovedDistance * fractionValue
                // Views are hidden before onEnd, so the framework dismiss runs on an already
                // invisible sheet.
                if (fractionValue >= 1f) {
                    view?.findViewById<ImageView>(R.id.data_picker_close)?.visibility = View.GONE
                    view?.findViewById<LinearLayout>(R.id.data_picker_root)?.visibility = View.GONE
                    onEnd()
                }
            }
        }
        valueAnimator.duration = animDuration
        valueAnimator.start()

    }

    private fun showRootAnimated() {
        translateRootAndRun { animateRootIn() }
    }

    /**
     * Puts the root off-screen before the animator starts, so the first frame does not show it at
     * its resting place.
     */
    private fun translateRootAndRun(function: () -> Unit) {
        view?.findViewById<LinearLayout>(R.id.data_picker_root)?.translationY = mContentHeight.toFloat()
        function()
    }

    /**
     * 显示动画：关闭按钮背景渐显，内容从底部位移回原位
     */
    private fun animateRootIn() {
        // requireView throws without a view; the view exists here because super.showNow runs the
        // transaction synchronously before this is called.
        this.requireView().findViewById<ImageView>(R.id.data_picker_close).visibility = View.VISIBLE
        this.requireView().findViewById<LinearLayout>(R.id.data_picker_root).visibility = View.VISIBLE
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.interpolator = BezierEvaluator(BezierEvaluator.BezierType.EASE_IN)
        valueAnimator.addUpdateListener {
            val fractionValue = (it?.animatedValue ?: 0f) as Float
            if (mIsShow) {
                // Background alpha is capped at 0.48 × 255 = 122, leaving the close area half
                // transparent.
                view?.findViewById<ImageView>(R.id.data_picker_close)?.background?.alpha = (Math.min(fractionValue, 0.48f) * 255).toInt()
                // The offset reaches 0 when the fraction reaches 1.
                view?.findViewById<LinearLayout>(R.id.data_picker_root)?.translationY = mContentHeight.toFloat() * (1 - fractionValue)
            }
            // Cleared even if a dismiss began, so the show lock never stays set after the animator
            // ends.
            if (fractionValue >= 1f) {
                mIsShowing = false
            }
        }

        valueAnimator.duration = animDuration
        valueAnimator.start()
    }

    /**
     * Uses reflection on View's mParent field; any exception is swallowed and the view is left
     * unchanged.
     */
    private fun clearViewParent(view: View) {
        // 通过反射清除 mParent，使缓存的根视图可以重新添加到新的父容器
        try {

            val parentField = View::class.java.getDeclaredField("mParent")
            parentField.isAccessible = true
            parentField.set(view, null)

        } catch (e: Exception) {
        }

    }

    override fun dismiss() {
        if (mIsShow && !mIsFinishing && !mIsShowing) {

            mIsShow = false
            mIsFinishing = true
            animateHide {
                mIsFinishing = false
                if (isAdded) {
                    // After onSaveInstanceState a plain dismiss commit would throw
                    // IllegalStateException, so the state-loss variant is used.
                    if (isStateSaved) super.dismissAllowingStateLoss() else super.dismiss()
                }
            }
        }
    }

    override fun loadData(recyclerView: PickerRecyclerView?, pickerData: PickerData?, pageNo: Int, pageSize: Int): Observable<MutableList<T>> {
        val observable = loadService?.invoke(pickerData, pageNo, pageSize)
        return if (observable != null) {
            observable
        } else {
            // The supplier throws instead of returning, so subscribers receive that thrown
            // exception as the error.
            Observable.error(NullLoadBlock)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Makes the sheet container transparent so only the layout's own backgrounds are drawn.
        super.onActivityCreated(savedInstanceState)
        ((view?.parent) as? View)?.setBackgroundColor(ContextCompat.getColor(context!!, R.color.yzwidget_transparent))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.yzwidget_BottomDialogStyle)
        showTitle = arguments?.getBoolean(ARGS_PICK_SHOW_TITLE, true) ?: true
        title = arguments?.getString(ARGS_PICK_TITLE)
        // getInt without a default gives 0 for a missing key; -1 is kept only when arguments are
        // null.
        maxEms = arguments?.getInt(ARGS_PICK_MAX_EMS) ?: -1

    }

    /**
     * Reuses the first inflated view and detaches it from any old parent so it can be returned
     * again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.yzwidget_data_picker_fragment, container, false)
        } else {
            (rootView?.parent as? ViewGroup)?.removeView(rootView)
            rootView?.let { clearViewParent(it) }
        }
        return rootView

    }

    /**
     * The callback runs right away, while the hide animation is still running.
     */
    override fun onDataPick(selectedData: List<PickerData>) {
        dismiss()
        dataResultCallback?.invoke(selectedData)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the picker view's work with dispose once the view is torn down.
        dismiss()
        view?.findViewById<PickerDataView>(R.id.picker_data_view)?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // Outside taps and back do nothing; only the close button or a pick closes the sheet.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)

        // Posted because the parent CoordinatorLayout and its behavior are reached only after the
        // view is attached.
        view.post {
            val parent = (this.view!!.parent as? View)
            val params = (parent?.layoutParams as? CoordinatorLayout.LayoutParams)
            val behavior = (params?.behavior)
            if (behavior is BottomSheetBehavior<*>) {
                bottomSheetBehavior = behavior as BottomSheetBehavior<View>
                bottomSheetBehavior?.isHideable = false
                bottomSheetBehavior?.setBottomSheetCallback(mBottomSheetBehaviorCallback)
                // A full-screen peek height makes the collapsed state show the whole sheet.
                bottomSheetBehavior?.peekHeight = mScreenHeight
            }

        }
        if (!dataInitialized) {
            dataInitialized = true
            if (!TextUtils.isEmpty(title)) {
                this.requireView().findViewById<TextView>(R.id.data_picker_title).text = title
            }
            this.requireView().findViewById<TextView>(R.id.data_picker_title).visibility = if (showTitle) View.VISIBLE else View.GONE
            this.requireView().findViewById<ImageView>(R.id.data_picker_close).setOnClickListener { this.dismiss() }
            // A click listener that does nothing makes this background consume its own taps.
            this.requireView().findViewById<LinearLayout>(R.id.picker_fragment_bg).setOnClickListener(NoOpClickListener)
            this.requireView().findViewById<PickerDataView>(R.id.picker_data_view)?.setOnDataPickerListener(this)
            // Requests the first column: index 0 with no parent item.
            this.requireView().findViewById<PickerDataView>(R.id.picker_data_view).addOrUpdateViewToAdapter(0, null)

            if (maxEms > 0) {
                this.requireView().findViewById<PickerDataView>(R.id.picker_data_view).setMaxEms(maxEms)
            }
        }

    }

    private object NoOpClickListener: View.OnClickListener {
        override fun onClick(view: View?) {}
    }

    private object NullLoadBlock: Callable<Throwable> {
        override fun call(): Throwable {
            throw Exception("loadBlock can't be null")
        }
    }
    fun setDataResult(block: (List<PickerData>) -> Unit) {
        this.dataResultCallback = block
    }

    fun setLoadService(block: ((pickerData: PickerData?, pageNo: Int, pageSize: Int) -> Observable<MutableList<T>>?)) {
        this.loadService = block
    }

    /**
     * Always shows under the fixed tag, as showNow does.
     */
    fun show(manager: androidx.fragment.app.FragmentManager) {
        showNow(manager, "AddressPickerSheetFragment")
    }

    /**
     * The caller's tag is ignored and the fixed tag is used.
     */
    override fun showNow(manager: androidx.fragment.app.FragmentManager, tag: String?) {
        if (!mIsShow && !mIsFinishing && !mIsShowing) {
            mIsShow = true
            mIsShowing = true
            super.showNow(manager, "AddressPickerSheetFragment")
            showRootAnimated()
        }


    }

    override fun show(manager: androidx.fragment.app.FragmentManager, tag: String?) {
         showNow(manager, tag)
    }


    /**
     * Evaluates only the x part of a cubic Bezier, with input as the curve parameter. EASE_OUT at
     * 0.5 gives 0.1575 + 0.375 + 0.125 = 0.6575, and EASE_IN at 0.5 gives 0.2175 + 0.125 = 0.3425.
     */
    class BezierEvaluator(private val bezierType: BezierType) : Interpolator {

        override fun getInterpolation(input: Float): Float {
            val reverse = 1 - input
            return bezierType.startX * reverse * reverse * reverse +
                    3 * bezierType.pointOneX * input * reverse * reverse +
                    3 * bezierType.pointTwoX * input * input * reverse +
                    bezierType.endX * input * input * input
        }

        /**
         * Start 0 and end 1 keep the output within 0..1 for inputs in that range.
         */
        enum class BezierType(val startX: Float, val endX: Float, val pointOneX: Float, val pointTwoX: Float) {
            EASE_OUT(0f, 1f, 0.42f, 1f), EASE_IN(0f, 1f, 0.00f, 0.58f),
        }
    }

}
