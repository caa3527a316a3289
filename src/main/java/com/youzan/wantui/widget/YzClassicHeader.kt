/*
 * A pull-to-refresh header for a SmartRefresh layout: it inflates its own layout, binds the arrow,
 * progress and title views into the base class's fields, and adds a line showing the time of the
 * last update. onStateChanged sets the title and arrow for each pull state. onFinish shows the
 * done or failed text and stamps a new time after success. Property initializers run in
 * declaration order before init, so dateFormat and enableLastTime are ready when init calls
 * setLastUpdateTime.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt

import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.internal.InternalClassics
import com.youzan.wantui.R

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class YzClassicHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : InternalClassics<YzClassicHeader>(context, attrs, 0), RefreshHeader {

    /**
     * Assigned in init before any method reads it.
     */
    private lateinit var updateText: TextView
    private var lastUpdateTime: Date? = null
    private var enableLastTime = true
    private var pullDownText: String = "下拉可以刷新"
    private var loadingText: String = "正在加载..."
    private var releaseToRefreshText: String = "释放立即刷新"
    private var finishText: String = "刷新完成"
    private var failedText: String = "刷新失败"
    private var twoLevelText: String = "释放进入二楼"
    private var refreshingText: String = "正在刷新..."
    /**
     * Only ASCII letters are SimpleDateFormat pattern letters, so the non-ASCII prefix prints as
     * is. After it comes the year, the unpadded month and day, and a 24-hour time.
     */
    private var lastUpdateFormat = "上次更新 y-M-d HH:mm"
    private var dateFormat: DateFormat = SimpleDateFormat(lastUpdateFormat, Locale.getDefault())

    init {
        View.inflate(context, R.layout.yzwidget_heder1, this)
        mArrowView = findViewById(R.id.srl_classics_arrow)
        updateText = findViewById(R.id.srl_classics_update)
        mProgressView = findViewById(R.id.srl_classics_progress)
        mTitleText = findViewById(R.id.srl_classics_title)
        mProgressView.animate().interpolator = null
        updateText.visibility = if (enableLastTime) View.VISIBLE else View.GONE
        mTitleText.text = if (isInEditMode) refreshingText else pullDownText
        if (isInEditMode) {
            mArrowView.visibility = View.GONE
        } else {
            mProgressView.visibility = View.GONE
        }
        // This makes lastUpdateTime non-null from construction on, because only setLastUpdateTime
        // writes it and it takes a non-null Date. The null check in onFinish therefore always
        // passes.
        setLastUpdateTime(Date())
    }

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        if (success) {
            mTitleText.text = finishText
            if (lastUpdateTime != null) {
                setLastUpdateTime(Date())
            }
        } else {
            mTitleText.text = failedText
        }
        // The delay the layout waits before closing comes from the base class unchanged.
        return super.onFinish(layout, success)
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            RefreshState.None -> {
                updateText.visibility = if (enableLastTime) View.VISIBLE else View.GONE
                mTitleText.text = pullDownText
                mArrowView.visibility = View.VISIBLE
                // Rotation 0 is the pull pose and ReleaseToRefresh turns to 180, so the arrow
                // flips once the pull passes the threshold. ReleaseToTwoLevel turns it back to 0.
                mArrowView.animate().rotation(0f)
            }
            RefreshState.PullDownToRefresh -> {
                mTitleText.text = pullDownText
                mArrowView.visibility = View.VISIBLE
                mArrowView.animate().rotation(0f)
            }
            RefreshState.Refreshing, RefreshState.RefreshReleased -> {
                mTitleText.text = refreshingText
                mArrowView.visibility = View.GONE
            }
            RefreshState.ReleaseToRefresh -> {
                mTitleText.text = releaseToRefreshText
                mArrowView.animate().rotation(180f)
            }
            RefreshState.ReleaseToTwoLevel -> {
                mTitleText.text = twoLevelText
                mArrowView.animate().rotation(0f)
            }
            RefreshState.Loading -> {
                mArrowView.visibility = View.GONE
                // INVISIBLE keeps the update line's space so the header height does not jump while
                // the footer loads. GONE is used only when the line is disabled.
                updateText.visibility = if (enableLastTime) View.INVISIBLE else View.GONE
                mTitleText.text = loadingText
            }
            else -> {
            }
        }
    }

    fun setEnableLastTime(enable: Boolean): YzClassicHeader {
        enableLastTime = enable
        updateText.visibility = if (enable) View.VISIBLE else View.GONE
        // The kernel may still be null before the header is attached, and the safe call then skips
        // the remeasure. Toggling the update line changes the header height, which is why a
        // remeasure is requested.
        mRefreshKernel?.requestRemeasureHeightFor(this)
        return this
    }

    fun setForegroundColor(@ColorInt color: Int) {
        updateText.setTextColor(color)
        mTitleText.setTextColor(color)
    }

    fun setLastUpdateTime(time: Date): YzClassicHeader {
        lastUpdateTime = time
        // The text is refreshed even while the update line is hidden, so re-enabling it shows the
        // current time.
        updateText.text = dateFormat.format(time)
        return this
    }

    override fun setAccentColor(@ColorInt accentColor: Int): YzClassicHeader {
        // keep the accent's RGB at 0xCC alpha
        updateText.setTextColor((accentColor and 0xffffff) or 0xcc000000.toInt())
        return super.setAccentColor(accentColor)
    }
}
