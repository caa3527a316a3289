/*
 * A TextView that listens to every global layout of its view tree and, when its last rendered line
 * has been ellipsized, reports how many characters were cut to an OnEllipsisListener. Each layout
 * pass runs checkEllipsis, which does nothing while the pause flag is set or no listener has been
 * given. Callers pause reports with breakGlobalListener and resume them with openGlobalListener,
 * so a listener that rewrites the text can keep its own change from being reported again.
 */
package com.youzan.wantui.widget.listpicker

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.TextView

@SuppressLint("AppCompatCustomView")
class EllipsizeTextView : TextView {

    private var onEllipsisListener: OnEllipsisListener? = null

    /**
     * When true, checkEllipsis returns at once; breakGlobalListener sets it, and
     * openGlobalListener or registration clears it.
     */
    private var globalListenerPaused = false

    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            checkEllipsis()
        }
    }

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        registerGlobalLayoutListener()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        registerGlobalLayoutListener()
    }

    constructor(context: Context) : super(context) {
        registerGlobalLayoutListener()
    }

    private fun checkEllipsis() {
        if (globalListenerPaused) return
        onEllipsisListener ?: return
        val layout = getLayout()
        var lineCount = getLineCount()
        if (lineCount > 0) {
            // Only the last line is checked: with a lineCount of 3, line index 2 is asked how many
            // of its characters were ellipsized.
            lineCount--
            val ellipsisCount = layout.getEllipsisCount(lineCount)
            if (ellipsisCount > 0) {
                onEllipsisListener?.onEllipsis(ellipsisCount)
            }
        }
    }

    /**
     * Added from every constructor, removed on detach and added again on attach. It fires on every
     * layout of the whole view tree, not only this view's.
     */
    private fun registerGlobalLayoutListener() {
        globalListenerPaused = false
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing first keeps the single listener instance from being registered twice when the
        // constructor's registration is still in place.
        viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onDetachedFromWindow()
    }

    fun breakGlobalListener() {
        globalListenerPaused = true
    }

    fun openGlobalListener() {
        globalListenerPaused = false
    }

    fun setOnEllipsisListener(onEllipsisListener: OnEllipsisListener) {
        this.onEllipsisListener = onEllipsisListener
    }

    interface OnEllipsisListener {
        fun onEllipsis(
                ellipsisCount: Int
        )
    }
}
