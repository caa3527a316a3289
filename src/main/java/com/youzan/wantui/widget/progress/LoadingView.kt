/*
 * A full-area overlay that shows loading text and is placed over a screen rectangle by adding
 * itself to the activity window's decor view. Builder gathers the text and background color and
 * creates the view. show sizes and offsets it with margins taken from the rectangle, and showAbove
 * waits for the target view's layout and covers its visible bounds. dismiss detaches it from
 * whatever parent holds it.
 */
package com.youzan.wantui.widget.progress

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import com.youzan.wantui.R

class LoadingView : RelativeLayout {

    /**
     * Both shorter constructors delegate to the three-argument one, so initView runs exactly once.
     */
    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    class Builder(val context: Context?) {
        private var text: CharSequence? = null

        @ColorInt
        private var backgroundColor: Int? = null

        init {
            // Starts from the default loading string; with a null context the text stays null.
            text = context?.resources?.getText(R.string.yzwidget_loading)
        }

        fun loadingText(text: CharSequence?) = apply {
            this.text = text
        }

        fun loadingText(@StringRes resId: Int) = apply {
            this.text = context?.resources?.getText(resId)
        }

        fun backgroundColor(@ColorInt backgroundColor: Int) = apply {
            this.backgroundColor = backgroundColor
        }

        /**
         * Each call creates a new view, and show and showAbove both call it, so each of them
         * returns a separate overlay.
         */
        fun build() = LoadingView(context).also { view ->
            view.setLoadingText(text)

            backgroundColor?.let {
                view.setBackgroundColor(it)
            }
        }

        /**
         * Show the loading view over the given screen area
         */
        fun show(rect: Rect) = build().also {
            it.show(rect)
        }

        fun showAbove(parentView: View) = build().also {
            it.showAbove(parentView)
        }
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.yzwidget_loading_view, this)
        // Making the overlay clickable means taps on it don't reach the views it covers.
        setOnClickListener(EmptyClickListener)
    }

    fun dismiss() {
        val viewParent = parent
        viewParent?.let {
            // The view is removed only from a ViewGroup parent; with no parent nothing happens.
            if (viewParent is ViewGroup) {
                viewParent.removeView(this)
            }
        }
    }

    fun setLoadingText(text: CharSequence?) {
        val loadingTv: TextView = findViewById(R.id.loadingTv)
        loadingTv.text = text
    }

    fun setLoadingText(@StringRes resId: Int) {
        val loadingTv: TextView = findViewById(R.id.loadingTv)
        loadingTv.setText(resId)
    }

    /**
     * Show the loading view over the given screen area
     */
    fun show(rect: Rect) {
        // Works only when the view's context is an Activity; otherwise nothing is shown and no
        // error is raised.
        if (context !is Activity) {
            return
        }
        (context as Activity).runOnUiThread {
            // A view can have only one parent, so it is detached first; addView would throw if it
            // were still attached.
            if (this.parent != null) {
                dismiss()
            }

            // Size and offset come from the rectangle, e.g. Rect(10, 100, 310, 400) gives a
            // 300×300 view with left margin 10 and top margin 100.
            val params =
                MarginLayoutParams(rect.right - rect.left, rect.bottom - rect.top)
            params.topMargin = rect.top
            params.leftMargin = rect.left

            ((context as Activity).window.decorView as ViewGroup).addView(this@LoadingView, params)
            // Raises the overlay above the decor view's other children.
            bringToFront()
        }
    }

    fun showAbove(targetView: View) {
        // Handling views that are not laid out
        targetView.post {
            // Position is relative to the screen position
            val rect = Rect()
            // Fills the rectangle with the target's visible area in window-root coordinates, which
            // show then uses as margins.
            targetView.getGlobalVisibleRect(rect)
            show(rect)
        }
    }
}
