/*
 * Shows a tooltip bubble whose title, content text and close button are each optional and are set
 * through chained setters before getAddView inflates the layout. getAddView fills in only the
 * parts that were supplied, gives the content a different text colour when a title is also shown,
 * and sets the triangle height and bubble colour. It keeps the inflated view so that onViewCreated
 * can later give it a fixed width.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.youzan.wantui.R

class BubbleTip : CommonBubbleDialog() {

    private var content: String? = null
    private var closeClick: (() -> Unit)? = null
    private var view: View? = null
    private var title: String? = null

    /**
     * Supplying this callback is what makes the close icon visible.
     */
    fun closeClick(closeClick: () -> Unit): BubbleTip {
        this.closeClick = closeClick
        return this
    }

    fun content(content: String): BubbleTip {
        this.content = content
        return this
    }

    fun title(title: String): BubbleTip {
        this.title = title
        return this
    }

    override fun getAddView(context: Context): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.yzwidget_bubble_tip, null)
        if (title != null) {
            val titleView = view.findViewById<TextView>(R.id.tv_title)
            titleView!!.text = title
            titleView.visibility = View.VISIBLE
        }

        if (content != null) {
            val contentTextView = view.findViewById<TextView>(R.id.tv_content)
            contentTextView!!.text = content
            // When a title is shown, the content text takes the secondary colour resource; without
            // a title it keeps the layout's own colour.
            if (title != null) {
                contentTextView.setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_n6))
            }
        }

        if (closeClick != null) {
            val closeIcon = view.findViewById(R.id.iv_close) as ImageView
            closeIcon.visibility = View.VISIBLE
            closeIcon.setOnClickListener {
                // The dialog is dismissed first and the callback runs afterwards; allowing state
                // loss keeps the dismiss from failing after the host's state is saved.
                dismissAllowingStateLoss()
                closeClick!!()
            }

        }

        // getDimension returns pixels as a float, and toInt drops the fraction, so 12.75 becomes
        // 12.
        val height = view.resources.getDimension(R.dimen.yzwidget_bubble_triangle_height).toInt()
        setTriangleHeight(height)
        setBubbleColor(ContextCompat.getColor(context, R.color.yzwidget_base_n8))
        this.view = view
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the view stored by getAddView rather than the view parameter, and does nothing if
        // getAddView never ran.
        val rootView = this.view
        if (rootView != null) {
            val lp = rootView.layoutParams
            // Layout params are in pixels, so this width stays 600 pixels whatever the screen
            // density.
            lp.width = 600
            rootView.layoutParams = lp
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * JvmStatic lets Java callers write BubbleTip.new_() without going through Companion.
         */
        @JvmStatic
        fun new_() = BubbleTip()
    }
}
