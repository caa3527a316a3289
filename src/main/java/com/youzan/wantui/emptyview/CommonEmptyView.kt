/*
 * Shows a placeholder with an image, a tip and one button, in either an empty mode or a
 * network-error mode. mType holds the current mode, and the button's single click listener reads
 * it at click time to pick the empty or the reload callback. Default texts and images come from
 * property initializers, and XML attributes override them in init. Callers may change these
 * properties at any time before calling showEmpty or showNetError, which read them and restyle the
 * shared button; hide resets the mode to none.
 */
package com.youzan.wantui.emptyview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.youzan.wantui.R

class CommonEmptyView @JvmOverloads constructor(context: Context,
                                                attributeSet: AttributeSet? = null,
                                                def: Int = 0) :
    LinearLayout(context, attributeSet, def) {


    private lateinit var imageView: ImageView

    private lateinit var tipView: TextView

    private lateinit var btnView: TextView

    /**
     * Mode codes are 0 for none, 1 for empty and 2 for net error, and mType is compared against
     * them.
     */
    private var modeNone = 0

    private val typeEmpty = 1

    /**
     * Both callbacks receive this whole view, not the clicked button, as their argument.
     */
    private var reloadListener: ((View) -> Unit)? = null

    private var emptyListener: ((View) -> Unit)? = null

    private val typeNetError = 2

    /**
     * These are read only inside showEmpty and showNetError, so a change made after a show call
     * takes effect at the next show call.
     */
    var emptyTip = "暂无记录"
    var netErrorTip = "网络不给力"
    var reloadText = "重新加载"
    var emptyBtnText = ""
    var emptyImg: Drawable? = ContextCompat.getDrawable(context, R.drawable.yzwidget_icon_empty)
    var netErrorImg: Drawable? = ContextCompat.getDrawable(context, R.drawable.yzwidget_icon_net_error)
    var mType = modeNone

    init {
        // With this view as the root, the layout's children attach to this LinearLayout, so the
        // returned view is this and findViewById searches those children.
        val view = View.inflate(context, R.layout.yzwidget_view_empty, this)
        imageView = view.findViewById(R.id.iv_img)
        tipView = view.findViewById(R.id.tv_tip)
        btnView = view.findViewById(R.id.tv_btn)
        if (reloadListener != null) {
            btnView.visibility = View.VISIBLE
        }
        // One listener serves both modes: in typeEmpty it calls emptyListener, and in any other
        // mode, including none, it calls reloadListener. A null callback makes the click do
        // nothing.
        btnView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mType == typeEmpty) {
                    emptyListener?.invoke(this@CommonEmptyView)
                } else {
                    reloadListener?.invoke(this@CommonEmptyView)
                }
            }

        })
        // Each attribute overrides its default only when present in XML, since a missing one reads
        // as null; emptyBtnText has no attribute here.
        val array = context
            .obtainStyledAttributes(attributeSet, R.styleable.yzwidget_CommonEmptyView)
        if (array != null) {
            val iconEmptyDrawable = array
                .getDrawable(R.styleable.yzwidget_CommonEmptyView_yzwidget_empty_img)
            if (iconEmptyDrawable != null) {
                emptyImg = iconEmptyDrawable
            }
            val iconNetErrorDrawable = array
                .getDrawable(R.styleable.yzwidget_CommonEmptyView_yzwidget_net_error_img)
            if (iconNetErrorDrawable != null) {
                netErrorImg = iconNetErrorDrawable
            }
            val stringEmpty = array
                .getString(R.styleable.yzwidget_CommonEmptyView_yzwidget_empty_tip)
            if (stringEmpty != null) {
                emptyTip = stringEmpty
            }
            val stringReload = array
                .getString(R.styleable.yzwidget_CommonEmptyView_yzwidget_reload_text)
            if (stringReload != null) {
                reloadText = stringReload
            }
            val stringNetErrorTip = array
                .getString(R.styleable.yzwidget_CommonEmptyView_yzwidget_net_error_tip)
            if (stringNetErrorTip != null) {
                netErrorTip = stringNetErrorTip
            }
            // Recycling hands the TypedArray back for reuse, so every read must happen before this
            // call.
            array.recycle()
        }

    }

    /**
     * GONE removes the view from layout without touching the children's visibility, because the
     * next show call sets them again.
     */
    fun hide() {
        mType = modeNone
        this.visibility = View.GONE
    }

    fun setOnEmptyClickListener(onClick: ((View) -> Unit)?) {
        emptyListener = onClick
    }

    fun setOnReloadClickListener(onClick: ((View) -> Unit)?) {
        reloadListener = onClick
    }

    fun showEmpty() {
        mType = typeEmpty
        this.visibility = View.VISIBLE
        imageView.visibility = View.VISIBLE
        tipView.visibility = View.VISIBLE
        // The button shows only when a listener is set and emptyBtnText is non-empty, so with the
        // default empty text it stays hidden.
        if (emptyListener != null && emptyBtnText.isNotEmpty()) {
            btnView.visibility = View.VISIBLE
            btnView.text = emptyBtnText
        } else {
            btnView.visibility = View.GONE
        }
        imageView.setImageDrawable(emptyImg)
        tipView.text = emptyTip
        // The button is restyled on every call because the same TextView is styled differently by
        // showNetError.
        btnView.setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_mc4))
        btnView.setBackgroundResource(R.drawable.yzwidget_empty_button)
        btnView.textSize = 16f
        // getDimension returns pixels as a float, truncated here to an int for setPadding.
        val dp9 = context.resources.getDimension(R.dimen.dp_9).toInt()
        val dp16 = context.resources.getDimension(R.dimen.dp_16).toInt()
        btnView.setPadding(dp16, dp9, dp16, dp9)
        btnView.minWidth = context.resources.getDimension(R.dimen.dp_148).toInt()

    }

    fun showNetError() {
        mType = typeNetError
        this.visibility = View.VISIBLE
        imageView.visibility = View.VISIBLE
        tipView.visibility = View.VISIBLE
        // Unlike the empty mode, the reload button shows whenever a listener is set, since
        // reloadText is not checked for emptiness.
        if (reloadListener != null) {
            btnView.visibility = View.VISIBLE
            btnView.text = reloadText
        } else {
            btnView.visibility = View.GONE
        }
        btnView.text = reloadText
        imageView.setImageDrawable(netErrorImg)
        tipView.text = netErrorTip

        btnView.setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_n8))
        btnView.setBackgroundResource(R.drawable.yzwidget_bg_net_error)
        btnView.textSize = 12f
        val dp7 = context.resources.getDimension(R.dimen.dp_7).toInt()
        val dp16 = context.resources.getDimension(R.dimen.dp_16).toInt()
        btnView.setPadding(dp16, dp7, dp16, dp7)
        btnView.minWidth = context.resources.getDimension(R.dimen.dp_80).toInt()
    }
}
