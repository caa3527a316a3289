/*
 * Bubble dialog with an optional title, content text and up to two buttons, set up through
 * chainable setters that only store values and return this. getAddView, called by the
 * CommonBubbleDialog base, inflates the layout and applies whatever was stored, so the setters
 * must run before the view is built. The click lambdas are read when a button is pressed, not when
 * it is bound.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.youzan.wantui.R

class BubbleAlert : CommonBubbleDialog() {

    companion object {
        /**
         * Returns a fresh instance to start a chain, e.g. new_().title(...).content(...).
         */
        fun new_(): BubbleAlert {
            return BubbleAlert()
        }
    }

    private var titleText: String? = null
    private var contentText: String? = null
    private var secondaryText: String? = null
    private var primaryText: String? = null
    private var secondaryClick: (() -> Unit)? = null
    private var primaryClick: (() -> Unit)? = null
    private var bubbleView: View? = null

    fun content(content: String): BubbleAlert {
        contentText = content
        return this
    }

    override fun getAddView(context: Context): View? {
        //加载布局
        val view = LayoutInflater.from(context).inflate(R.layout.yzwidget_bubble_alert, null)



        //初始化
        titleText?.let {
            view.findViewById<TextView>(R.id.tv_title).run {
                text= it
                visibility = View.VISIBLE
            }

        }

        contentText?.let {
            view.findViewById<TextView>(R.id.tv_content).run {
              text = it
                // Without a title, the content text switches to the yzwidget_base_n8 color.
                if (titleText == null) {
                   view.findViewById<TextView>(R.id.tv_content).setTextColor(ContextCompat.getColor(context,
                        R.color.yzwidget_base_n8))
                }
            }

        }

        // A button gets text and a listener only when its text was set; otherwise the layout's
        // defaults remain.
        secondaryText?.let {
            view.findViewById<LoadingButton>(R.id.btn_secondary).setText(it)
            view.findViewById<LoadingButton>(R.id.btn_secondary).setOnClickListener { secondaryClick?.invoke() }
        }

        primaryText?.let {
            view.findViewById<LoadingButton>(R.id.btn_primary).setText(it)
            view.findViewById<LoadingButton>(R.id.btn_primary).setOnClickListener { primaryClick?.invoke() }
        }

        //设置参数
        setTriangleHeight(view.resources.getDimension(R.dimen.yzwidget_bubble_triangle_height).toInt())
        //设置气泡的颜色
        setBubbleColor(ContextCompat.getColor(context, R.color.yzwidget_base_w))


        // The view is freshly inflated and not yet measured here, so the logged width and height
        // are 0.
        Log.i("BubbleDialog", "getAddView: width: ${view.width} height: ${view.height}")
        // Kept so that onViewCreated can resize this same view.
        bubbleView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bubbleView?.run {
            var params = layoutParams
            // The width is fixed at 800 raw pixels rather than a dp dimension, so its visual size
            // varies with screen density.
            params.width = 800
            layoutParams = params

        }


    }



    fun primaryBtnText(text: String): BubbleAlert {
        primaryText = text
        return this
    }

    fun primaryClick(click: () -> Unit): BubbleAlert {
        primaryClick = click
        return this
    }

    fun secondaryBtnText(text: String): BubbleAlert {
        secondaryText = text
        return this
    }

    fun secondaryClick(click: () -> Unit): BubbleAlert {
        secondaryClick = click
        return this
    }

    fun title(title: String): BubbleAlert {
        titleText = title
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
