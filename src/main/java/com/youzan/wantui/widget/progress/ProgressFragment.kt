/*
 * Shows a progress dialog from a fragment through a `ProgressDialogHandler` that is built on first
 * use, either as a plain dialog or centered over the fragment view's parent. `showCenterProgress`
 * decides which one: if the parent already has a size, it centers at once; otherwise it waits for
 * the parent's first global layout pass. The `dismissed` flag is shared between
 * `showCenterProgress` and `dismissProgress`, so a layout callback that arrives after
 * `dismissProgress` does not reopen the dialog.
 */
package com.youzan.wantui.widget.progress

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment

abstract class ProgressFragment : Fragment() {

    /**
     * Built on first access with `context!!`, so the first show must happen while the fragment is
     * attached.
     */
    protected val progressHandler: ProgressDialogHandler by lazy {
        ProgressDialogHandler(context!!)
    }

    /**
     * Cleared by each `showCenterProgress` and set by `dismissProgress`; the pending layout
     * listener reads it to decide whether to still show.
     */
    private var dismissed = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    protected fun showCenterProgress() {
        dismissed = false
        val thisView = view

        // With no view yet, or after the view is destroyed, there is nothing to center on, so it
        // falls back to an uncentered dialog.
        if (thisView == null) {
            showProgress()
        } else {
            if (thisView.parent != null && thisView.parent is View) {
                val parentView = thisView.parent as View

                // A zero width or height means the parent has not been laid out, and its window
                // rect would be empty.
                if (parentView.width > 0 && parentView.height > 0) {
                    showProgressAtView(parentView)
                } else {
                    parentView.viewTreeObserver.addOnGlobalLayoutListener(
                            object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    if (!dismissed) {
                                        showProgressAtView(parentView)
                                    }
                                    // Removed after the first callback, so the listener fires at
                                    // most once whether or not it showed the dialog.
                                    parentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                }
                            })
                }
            } else {
                showProgress()
            }
        }
    }

    protected fun showProgress() = showProgress(null)

    /**
     * The same flag drives both touch-outside cancelling and the dialog's cancelable setting.
     */
    protected fun showProgress(cancelable: Boolean) {
        progressHandler.setCanceledOnTouchOutside(cancelable)
        showProgress(null, cancelable)
    }

    protected fun showProgress(msg: String? = null, cancelable: Boolean = true,
                               delayMills: Long = 0, centerView: View? = null) {

        // Window coordinates plus the measured size: a view at (0,200) measuring 1080x1600 gives
        // Rect(0,200,1080,1800).
        val rect = if (centerView != null) {
            val outLocation = IntArray(2)
            centerView.getLocationInWindow(outLocation)
            Rect(outLocation[0], outLocation[1],
                    outLocation[0] + centerView.measuredWidth,
                    outLocation[1] + centerView.measuredHeight)
        } else null
        progressHandler.show(msg, cancelable, delayMills, rect)
    }

    private fun showProgressAtView(view: View) {
        showProgress(centerView = view)
    }

    protected fun dismissProgress() {
        progressHandler.dismiss()
        dismissed = true
    }
}
