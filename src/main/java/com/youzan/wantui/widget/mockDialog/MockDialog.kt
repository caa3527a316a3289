/*
 * Shows a centered DialogFragment with an optional title bar, which has left and right text
 * actions, above a content area. The content area holds either a given View or an inflated layout.
 * Builder-style setters store the configuration in fields, and onCreateView reads those fields to
 * build the views, so the setters must be called before the dialog is shown. After the first
 * layout pass, onGlobalLayout sizes the window from bigMode and dialogHeight and then stops
 * listening.
 */
package com.youzan.wantui.widget.mockDialog

import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.youzan.wantui.R

class MockDialog : DialogFragment(), ViewTreeObserver.OnGlobalLayoutListener {

    private lateinit var containerView: View
    private lateinit var titleBar: RelativeLayout

    private var layoutId: Int = 0
    private var title: String? = null
    private var titleBarVisible: Boolean = true

    private var leftLabel: String? = null
    private var rightLabel: String? = null
    private var listener: ActionBarClickListener? = null

    private var customView: View? = null
    /**
     * Height in dp applied to the window in onGlobalLayout; setDialogHeight keeps it between 264
     * and 552.
     */
    private var dialogHeight: Float = 552f

    /**
     * Holds one of the four DIALOG_TYPE constants, which decides both the window width and the
     * content background color.
     */
    @DialogBigMode
    private var bigMode: Int = DIALOG_TYPE_NOMAl

    /**
     * Callbacks for the two title bar texts; each receives this dialog, and the clicks do not
     * dismiss it, so any closing is left to the listener.
     */
    interface ActionBarClickListener {
        fun onClickLeft(dialog: DialogFragment)
        fun onClickRight(dialog: DialogFragment)
    }

    // Converts a dp value to pixels using the system display metrics
    private fun dpToPx(dp: Float): Float {
        // Uses the system display metrics rather than the fragment's context, e.g. 400 dp at
        // density 2.0 gives 800 px.
        val r = Resources.getSystem()
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.displayMetrics)
    }

    private fun dpToPxInt(dp: Float): Int {
        // Truncates the fraction, e.g. 265 dp at density 1.5 gives 397.5 and becomes 397.
        return dpToPx(dp).toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yzwidget_TransparentDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        containerView = inflater.inflate(R.layout.yzwidget_mock_dialog, container, false)
        // Registered here so that sizing waits until the view hierarchy has been laid out;
        // onGlobalLayout removes it after its first call.
        containerView.viewTreeObserver.addOnGlobalLayoutListener(this@MockDialog)
        titleBar = containerView.findViewById(R.id.rl_title_bar)
        val left = containerView.findViewById<TextView>(R.id.tv_cancel)
        val right = containerView.findViewById<TextView>(R.id.tv_complete)
        val tv_title = containerView.findViewById<TextView>(R.id.tv_title)
        left.setOnClickListener {
            listener?.onClickLeft(this)
        }
        // The labels and title are copied from the fields only at this point, so setters called
        // after the view exists do not change the shown text.
        left.text = leftLabel
        tv_title.text = title
        right.text = rightLabel
        titleBar.visibility = if (titleBarVisible) View.VISIBLE else View.GONE
        right.setOnClickListener {
            listener?.onClickRight(this)
        }
        val contentView = containerView.findViewById<LinearLayout>(R.id.ll_container)
        // A custom view takes precedence over layoutId; layoutId 0 means no layout was set, which
        // leaves the content area empty.
        if (customView != null) {
            (customView?.parent as? ViewGroup)?.removeView(customView)
            contentView.addView(customView)
        } else if (layoutId != 0) {
            contentView.addView(inflater.inflate(layoutId, container, false))
        }
        // Only the two gray modes get the n3 color; every other mode gets the w color.
        if (bigMode == DIALOG_TYPE_NOMAL_GRAY || bigMode == DIALOG_TYPE_SMALL_GRAY) {
            contentView.setBackgroundColor(resources.getColor(R.color.yzwidget_base_n3))
        } else {
            contentView.setBackgroundColor(resources.getColor(R.color.yzwidget_base_w))
        }
        return containerView
    }

    override fun onGlobalLayout() {
        // Removed first so that the window is sized once, not on every later layout pass.
        containerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        dialog?.apply {
            window?.attributes?.apply {
                gravity = Gravity.CENTER
            }?.run {
                window?.attributes = this
            }
        }

        // DIALOG_TYPE_NOMAl and DIALOG_TYPE_NOMAL_GRAY get a width of 640 dp, and the small modes
        // get 400 dp; both use dialogHeight for the height, e.g. the default 552 dp.
        if (bigMode == DIALOG_TYPE_NOMAl || bigMode == DIALOG_TYPE_NOMAL_GRAY) {
            dialog?.window?.setLayout(dpToPxInt(640f), dpToPxInt(dialogHeight))
        } else {
            dialog?.window?.setLayout(dpToPxInt(400f), dpToPxInt(dialogHeight))
        }
        dialog?.window?.setWindowAnimations(R.style.yzwidget_mock_dialog_sheet_anim)

    }

    fun setAddView(view: View): MockDialog {
        this.customView = view
        return this;
    }

    fun setBigMode(@DialogBigMode mode: Int): MockDialog {
        bigMode = mode
        return this;
    }

    fun setDialogHeight(height: Float): MockDialog {
        // Clamps the height to 264..552 dp: 300 stays 300, 100 becomes 264, and 700 becomes 552.
        if (height in 264f..552f) {
            this.dialogHeight = height;
        } else if (height in 0f..264f) {
            this.dialogHeight = 264f
        } else {
            this.dialogHeight = 552f
        }
        return this;
    }

    fun setLayoutId(id: Int): MockDialog {
        layoutId = id
        return this
    }

    fun setLeftLabel(label: String): MockDialog {
        leftLabel = label
        return this
    }

    fun setListener(listener: ActionBarClickListener): MockDialog {
        this.listener = listener
        return this
    }

    fun setRightLabel(label: String): MockDialog {
        rightLabel = label
        return this
    }

    fun setTitle(title: String): MockDialog {
        this.title = title
        return this
    }

    fun showTitleBar(show: Boolean): MockDialog {
        titleBarVisible = show
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "CommonActionSheetDialog"

        fun newInstance(): MockDialog {
            return MockDialog()
        }

        /**
         * These share numeric values with DIALOG_TYPE_BIG and its siblings in
         * MockDialogWrapperActivity.
         */
        const val DIALOG_TYPE_NOMAl = 1
        const val DIALOG_TYPE_SMALL = 2
        const val DIALOG_TYPE_NOMAL_GRAY = 3
        const val DIALOG_TYPE_SMALL_GRAY = 4

    }
}
