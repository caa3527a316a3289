/*
 * Shows a poster preview dialog by rendering a given View to a bitmap and placing it in an image
 * inside the yzwidget_poster_card_view layout. Instances are made through build or show, which set
 * the context and source view before the base build step. Long-pressing the image and tapping the
 * close button are reported to an OnPosterViewClickListener, which may be attached before or after
 * the views are bound.
 */
package com.youzan.wantui.widget

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.youzan.wantui.R
import com.youzan.wantui.dialog.utils.YzBaseDialog
import com.youzan.wantui.dialog.utils.YzMessageDialog

/**
 * 海报预览控件
 */
class PosterView : YzBaseDialog() {

    private var mCloseButton: ImageView? = null
    /**
     * The view rendered into the preview; read in bindView, where null leaves the image empty.
     */
    var posterView: View? = null
    private var mListener: OnPosterViewClickListener? = null

    companion object {

        /**
         * Measures with UNSPECIFIED specs so the view takes the size its content asks for, then
         * lays it out at the origin with that size before reading the drawing cache. For example,
         * a view wanting 300 by 500 pixels is placed at 0, 0, 300, 500. Any exception yields null.
         */
        fun convertViewToBitmap(view: View): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                             View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                view.layout(0, 0, view.measuredWidth, view.measuredHeight)
                view.buildDrawingCache()
                bitmap = view.drawingCache
            } catch (e: Exception) {
            }
            return bitmap
        }

        fun show(context: FragmentActivity, view: View): PosterView {
            // Locks on the YzMessageDialog class, the same lock that build takes; synchronized is
            // reentrant, so the nested build call does not block.
            return synchronized(YzMessageDialog::class.java) {
                val messageDialog =
                        build(context, view)
                messageDialog.showDialog()
                return@synchronized messageDialog
            }
        }

        fun build(context: FragmentActivity,
                  view: View): PosterView {
            return synchronized(YzMessageDialog::class.java) {
                val messageDialog =
                        PosterView()
                messageDialog.setContext(context)
                // Assigned before the base build call, so the source view is in place whenever
                // bindView reads it.
                messageDialog.posterView = view
                messageDialog.build(messageDialog, R.layout.yzwidget_poster_card_view)
                return@synchronized messageDialog

            }
        }
    }

    override fun show() {
        showDialog()
    }

    override fun bindView(rootView: View) {
        val view = rootView.findViewById<ImageView>(R.id.view_card)
        mCloseButton = rootView.findViewById(R.id.iv_close)
        val t = posterView
        if (t != null) {
            view.setImageBitmap(convertViewToBitmap(t))
        }
        // Returning true consumes the long press.
        view?.setOnLongClickListener {
            mListener?.onPosterViewLongClick(this)
            true
        }
        // Wires the close button now that it has been found.
        refreshView()
    }

    override fun refreshView() {
        mCloseButton?.setOnClickListener {
            mListener?.onCloseClick(this)
        }
    }

    /**
     * Calling refreshView here wires the close button if the views are already bound; before
     * binding mCloseButton is still null, and bindView does the wiring later.
     */
    fun setListener(mListener: OnPosterViewClickListener?) {
        this.mListener = mListener
        refreshView()
    }

    interface OnPosterViewClickListener {
        fun onPosterViewLongClick(dialog: PosterView)
        fun onCloseClick(dialog: PosterView)
    }
}
