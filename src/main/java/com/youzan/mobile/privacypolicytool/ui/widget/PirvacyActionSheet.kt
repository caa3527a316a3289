/*
 * A bottom-anchored dialog fragment that shows a caller-supplied view or layout inside a shared
 * container layout. Callers chain the setters on a new instance before showing it, because
 * onCreateView reads the stored view or layout id only when the content is built. On the first
 * global layout pass the window is restyled: it gets a transparent background, full width, bottom
 * gravity and the sheet's window animation. The layout listener then removes itself.
 */
package com.youzan.mobile.privacypolicytool.ui.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.youzan.mobile.privacypolicytool.R

/**
 *
 * Description     底部弹出的action-sheet
 *
 */
class PirvacyActionSheet : DialogFragment(), ViewTreeObserver.OnGlobalLayoutListener {

    interface ActionBarClickListener {
        fun onClickClose(dialog: DialogFragment)
    }

    companion object {
        const val TAG = "CommonActionSheet"
        fun newInstance(): PirvacyActionSheet {
            return PirvacyActionSheet()
        }
    }

    private var extraView: View? = null
    private var layoutId : Int = 0
    private lateinit var containerView: View
    private var listener: ActionBarClickListener? = null


    fun setTitle(title: String): PirvacyActionSheet {
        return this
    }

    fun showTitleBar(visible: Boolean): PirvacyActionSheet {
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        containerView =
                inflater.inflate(R.layout.privacy_sdk_common_action_sheet, container, false)
        // Registered here so the window styling waits until the dialog's window exists and the
        // content has been laid out.
        containerView.viewTreeObserver.addOnGlobalLayoutListener(this)
        val containerLayout: LinearLayout = containerView.findViewById(R.id.ll_container)
        // A view set through setAddView wins over a layout id, and when neither is set (layoutId
        // stays 0) the container stays empty. For example, setAddView(v).setLayoutId(id) adds only
        // v.
        extraView?.let {
            containerLayout.addView(it)
        } ?: run {
            if (layoutId != 0) {
                containerLayout.addView(inflater.inflate(layoutId, container, false))
            }
        }
        return containerView
    }


    override fun onGlobalLayout() {
        val lp = dialog!!.window!!.attributes
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.gravity = Gravity.BOTTOM
        dialog!!.window!!.setWindowAnimations(R.style.yzwidget_action_sheet_anim)
        //set dialog width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        // Removing the listener before the attributes are applied makes this setup run only once,
        // on the first layout pass.
        containerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        dialog!!.window!!.attributes = lp
    }

    fun setAddView(view : View) : PirvacyActionSheet {
        extraView = view
        return this
    }

    fun setLayoutId(layoutId: Int) : PirvacyActionSheet {
        this.layoutId = layoutId
        return this
    }

    fun setListener(listener: ActionBarClickListener) : PirvacyActionSheet {
        this.listener = listener
        return this
    }

    /**
     * Any exception from the base show is caught and dropped, so a show that fails reports no
     * error to the caller.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
