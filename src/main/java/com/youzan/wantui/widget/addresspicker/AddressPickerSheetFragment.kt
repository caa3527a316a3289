/*
 * Shows an address picker in a bottom sheet dialog: the content slides up from below over a dimmed
 * background and slides back down before the dialog is removed. Three flags gate the sequence.
 * showNow sets isShowAnimating and isShowing, the show animation clears isShowing when it
 * completes, and dismiss then runs the hide animation and calls the real dismiss when it ends. The
 * picked address list is sent to the caller's listener after dismiss is requested.
 */
package com.youzan.wantui.widget.addresspicker

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.youzan.wantui.R
import com.youzan.wantui.util.DensityUtil
import com.youzan.wantui.util.interpolator.BezierInterpolator
import kotlinx.android.synthetic.main.yzwidget_address_picker_fragment.*

class AddressPickerSheetFragment : BottomSheetDialogFragment(), AddressPickerView.OnAddressPickerListener {

    // The dismiss call goes through the gated override, so a pick made before the show animation
    // finishes does not close the sheet, but the listener is still notified.
    override fun onAddressPick(selectedAddress: List<Address>) {
        dismiss()
        listener?.onAddressPick(selectedAddress)
    }

    // Handed to the picker only in onViewCreated, so it must be set before the fragment is shown.
    private var addressDatas: MutableList<Address>? = null
    private var listener: AddressPickerView.OnAddressPickerListener? = null

    // isShowAnimating stays true from showNow until dismiss starts. isShowing clears when the
    // slide-in ends. isFinishing is true only while the hide animation runs.
    @Volatile
    private var isShowAnimating = false
    private var isFinishing = false
    private var isShowing = false

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    private val tag = this::class.java.simpleName

    // The distance the content is moved off screen. Both the show and hide animations translate
    // across this same distance.
    private val contentHeight by lazy {
        DensityUtil.dip2px(context!!, 416.0)
    }
    private val screenHeight by lazy {
        val manager = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(metrics)
        metrics.heightPixels
    }
    private val animDuration = 200L

    // Dragging the sheet is not allowed: snap it back to the collapsed state.
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.yzwidget_BottomDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.yzwidget_address_picker_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        address_picker_close.setOnClickListener {
            dismiss()
        }
        address_bg.setOnClickListener {
            dismiss()
        }

        // Posted so that the dialog's CoordinatorLayout parent, which holds the
        // BottomSheetBehavior, is attached before it is read.
        view.post {
            val parentView = getView()!!.parent as? View
            val layoutParams = parentView?.layoutParams
            if (layoutParams is CoordinatorLayout.LayoutParams) {
                val behavior = layoutParams.behavior
                if (behavior is BottomSheetBehavior<*>) {
                    @Suppress("UNCHECKED_CAST")
                    bottomSheetBehavior = behavior as? BottomSheetBehavior<View>
                    bottomSheetBehavior?.run {
                        isHideable = false
                        setBottomSheetCallback(bottomSheetCallback)
                        // A peek height equal to the screen height makes the collapsed state show
                        // the whole sheet. This is why the drag callback snaps back to collapsed.
                        peekHeight = screenHeight
                    }
                }
            }
        }

        address_picker?.setOnAddressPickerListener(this)
        address_picker?.setAddressDatas(addressDatas)

        // Touching outside the sheet or pressing back does not close it. The close button, the
        // background and a pick all route through the animated dismiss.
        dialog?.setCanceledOnTouchOutside(false)
        isCancelable = false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (view?.parent as? View)?.setBackgroundColor(ContextCompat.getColor(context!!, R.color.yzwidget_transparent))
    }

    fun setAddressDatas(addressDatas: MutableList<Address>?) {
        this.addressDatas = addressDatas
    }

    fun setOnAddressPickerListener(onAddressPickerListener: AddressPickerView.OnAddressPickerListener?) {
        listener = onAddressPickerListener
    }

    fun show(manager: FragmentManager) {
        showNow(manager, tag)
    }

    // The tag argument is ignored in favour of the class name. The flags are set before
    // super.showNow so that repeated calls return early. Because showNow is synchronous, the views
    // already exist when startShow runs.
    override fun showNow(manager: FragmentManager, tag: String?) {
        if (isShowAnimating || isFinishing || isShowing) {
            return
        }
        isShowAnimating = true
        isShowing = true
        super.showNow(manager, this.tag)

        startShow()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        showNow(manager, tag)
    }

    private fun startShow() {
        moveOffscreenThen {
            animateShowIn()
        }
    }

    override fun dismiss() {
        // This passes only after the show animation has finished (isShowing is false) and no hide
        // is in progress, so earlier calls are dropped.
        if (isShowAnimating && !isFinishing && !isShowing) {
            isShowAnimating = false
            isFinishing = true
            animateHide {
                isFinishing = false
                if (isAdded) {
                    // If the host's state is already saved, dismissAllowingStateLoss avoids the
                    // exception a plain dismiss would throw.
                    if (isStateSaved) super.dismissAllowingStateLoss() else super.dismiss()
                }
            }
        }
    }

    // Puts the content exactly one contentHeight below its resting place, where the show animation
    // starts.
    private fun moveOffscreenThen(function: () -> Unit) {
        address_root?.translationY = contentHeight.toFloat()
        function()
    }

    private fun animateShowIn() {
        address_bg.visibility = View.VISIBLE
        address_root.visibility = View.VISIBLE

        // At a progress of 0.5, translationY is half of contentHeight and the background alpha is
        // min(0.5, 0.48) × 255 = 122. The dim stops growing at 48% opacity.
        val showAnimator = ValueAnimator.ofFloat(0f, 1f)
        showAnimator.interpolator = BezierInterpolator(0.0f, 0.0f, 0.58f, 1.0f)
        showAnimator.addUpdateListener {
            val progressFactor = (it?.animatedValue ?: 0f) as Float
            if (isShowAnimating) {
                address_bg?.background?.alpha = (Math.min(progressFactor, 0.48f) * 255).toInt()
                address_root?.translationY = contentHeight.toFloat() * (1 - progressFactor)
            }
            // Reaching 1 clears isShowing, which is what makes dismiss take effect.
            if (progressFactor >= 1) {
                isShowing = false
            }
        }
        showAnimator.duration = animDuration
        showAnimator.start()
    }

    private fun animateHide(onEnd: () -> Unit) {
        val showAnimator = ValueAnimator.ofFloat(0f, 1f)
        // Measured from the current position, so the slide always ends at contentHeight. Starting
        // from 0, a progress of 0.5 gives half of contentHeight.
        val deltaY = contentHeight.toFloat() - (address_root?.translationY ?: 0f)
        val translationY = address_root?.translationY ?: 0f
        showAnimator.interpolator = BezierInterpolator(0.42f, 0.0f, 1.0f, 1.0f)
        showAnimator.addUpdateListener {
            // Frames are skipped while isShowAnimating is set, so the hide only moves content
            // after dismiss has cleared that flag.
            if (isShowAnimating) {
                return@addUpdateListener
            }
            val progressFactor = (it?.animatedValue ?: 0f) as Float
            address_root?.translationY = translationY + (deltaY * progressFactor)
            // The views are hidden before onEnd removes the dialog.
            if (progressFactor >= 1.0f) {
                address_bg?.visibility = View.GONE
                address_root?.visibility = View.GONE
                onEnd.invoke()
            }
        }
        showAnimator.duration = animDuration
        showAnimator.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
