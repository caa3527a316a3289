/*
 * A load-more footer for a SmartRefresh layout: it inflates its own layout, hands the arrow,
 * progress and title views to the base class's fields, and then changes the title text and the
 * arrow's rotation and visibility as the layout reports state changes. A noMoreData flag takes
 * over from both the state callbacks and the start animation. While it is set, the footer keeps
 * showing nothingText with no arrow. It goes back to the pulling look only when
 * setNoMoreData(false) is called.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorInt

import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.internal.InternalClassics
import com.youzan.wantui.R

class YzClassicFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    InternalClassics<YzClassicFooter>(context, attrs, 0), RefreshFooter {

    /**
     * Filled once in init from string resources and read only by onStateChanged and setNoMoreData.
     */
    private val pullingText: String
    private val releaseText: String
    private val loadingText: String
    private val refreshingText: String
    private val nothingText: String

    /**
     * While true, onStartAnimator and onStateChanged do nothing, so the no-more-data text cannot
     * be overwritten by a later state.
     */
    private var noMoreData: Boolean = false

    init {
        View.inflate(context, R.layout.yzwidget_footer, this)

        mArrowView = findViewById(R.id.srl_classics_arrow)
        mProgressView = findViewById(R.id.srl_classics_progress)
        mTitleText = findViewById(R.id.srl_classics_title)
        pullingText = context.getString(R.string.srl_footer_pulling)
        releaseText = context.getString(R.string.srl_footer_release)
        loadingText = context.getString(R.string.srl_footer_loading)
        refreshingText = context.getString(R.string.srl_footer_refreshing)
        context.getString(R.string.srl_footer_finish)
        context.getString(R.string.srl_footer_failed)
        nothingText = context.getString(R.string.srl_footer_nothing)
        mProgressView.animate().interpolator = null
        // In the layout editor the footer previews its loading look, with the progress view
        // showing and the arrow hidden. At runtime it starts with the pulling text and the
        // progress view hidden.
        mTitleText.text = if (isInEditMode) loadingText else pullingText
        if (isInEditMode) {
            mArrowView.visibility = View.GONE
        } else {
            mProgressView.visibility = View.GONE
        }
    }

    /**
     * Skipping super while noMoreData is set means the base start-animation code does not run for
     * a footer that has nothing more to load.
     */
    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        if (!noMoreData) {
            super.onStartAnimator(refreshLayout, height, maxDragHeight)
        }
    }

    /**
     * Every state outside the five branches below leaves the views as they are.
     */
    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        if (!noMoreData) {
            when (newState) {
                RefreshState.None -> {
                    mArrowView.visibility = View.VISIBLE
                    mTitleText.text = pullingText
                    // None and PullUpToLoad turn the arrow to 180 degrees and ReleaseToLoad turns
                    // it to 0, so the arrow flips once a pull passes the release threshold.
                    mArrowView.animate().rotation(180f)
                }
                RefreshState.PullUpToLoad -> {
                    mTitleText.text = pullingText
                    mArrowView.animate().rotation(180f)
                }
                RefreshState.Loading, RefreshState.LoadReleased -> {
                    mArrowView.visibility = View.GONE
                    mTitleText.text = loadingText
                }
                RefreshState.ReleaseToLoad -> {
                    mTitleText.text = releaseText
                    mArrowView.animate().rotation(0f)
                }
                // Refreshing is the header's state, so the footer only shows refreshingText and
                // hides its arrow while the header refreshes.
                RefreshState.Refreshing -> {
                    mTitleText.text = refreshingText
                    mArrowView.visibility = View.GONE
                }
                else -> {
                }
            }
        }
    }

    /**
     * The base finish only stops and hides the progress view, so no finish or failed text appears.
     * The 0 asks the layout for no extra delay before closing.
     */
    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        super.onFinish(layout, success)
        return 0
    }

    fun setForegroundColor(@ColorInt color: Int) {
        mTitleText.setTextColor(color)
    }

    /**
     * Views change only when the flag actually flips, so repeated calls with the same value cost
     * nothing. The method returns true in every case.
     */
    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData
            if (noMoreData) {
                mTitleText.text = (nothingText)
                mArrowView.visibility = View.GONE
            } else {
                mTitleText.text = (pullingText)
                // The arrow is shown again but its rotation is not reset. It keeps whatever angle
                // it last animated to until the next state change.
                mArrowView.visibility = View.VISIBLE
            }
        }
        return true
    }

    @Deprecated("")
    override fun setPrimaryColors(@ColorInt vararg colors: Int) {
        // Colors pass to the base only when the spinner style is FixedBehind. In any other style
        // the call is ignored.
        if (mSpinnerStyle == SpinnerStyle.FixedBehind) {
            super.setPrimaryColors(*colors)
        }
    }
}
