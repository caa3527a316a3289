/*
 * A fragment for a slide-to-verify control: a draggable square with a drawer that trails it, a
 * tips label, a loading spinner and a network-error panel. onViewCreated binds the views and locks
 * sliding; after that the host drives the display through the public calls.
 * startLoading/stopLoading swap the spinner and the arrow and lock or unlock sliding, the make*
 * calls swap backgrounds and icons, and goHome resets positions. Square drags move the drawer and
 * are forwarded to the listener from setOnDragListener. Most public calls return silently when
 * made before the views are bound.
 */
package com.youzan.mobile.account.ui

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.youzan.mobile.account.R

class SlideSquareFragment : Fragment() {

    companion object {
        @JvmStatic
        fun getInstance(): SlideSquareFragment {
            return SlideSquareFragment()
        }
    }

    /**
     * Used both for the square's own callbacks and for the host's listener. The host gets the same
     * x that positions the drawer, and startDrag/endDrag bracket one gesture.
     */
    interface DragListener {
        fun  drag(x: Float)
        fun startDrag()
        fun endDrag()
    }

    private lateinit var square : DraggableRelativeLayout
    private lateinit var drawer: RelativeLayout
    private lateinit var tipsText : AppCompatTextView
    private lateinit var progressbar: ProgressBar
    private lateinit var content: RelativeLayout
    private lateinit var netError: RelativeLayout

    private lateinit var arrowImage: AppCompatImageView
    private lateinit var leftCover: View
    /**
     * Read on each drag callback, so it can be set before or after the view exists. While it is
     * null, drags still move the drawer.
     */
    private var dragListener: DragListener? = null

    fun setTipsText(tips: String) {
        // Views are bound in onViewCreated, so calls made earlier are dropped, not queued.
        if (!::tipsText.isInitialized) {
            return
        }
        tipsText.text = tips
    }

    fun stopLoading() {
        // progressbar is assigned last in onViewCreated, so once it is initialized, square and
        // arrowImage are bound too.
        if (!::progressbar.isInitialized) {
            return
        }
        progressbar.visibility = View.GONE
        arrowImage.visibility = View.VISIBLE
        square.resumeSliding()
    }

    fun startLoading() {
        if (!::progressbar.isInitialized) {
            return
        }
        progressbar.visibility = View.VISIBLE
        arrowImage.visibility = View.GONE
        square.forbidSliding()
    }

    fun goHome() {
        if (!::square.isInitialized || !::drawer.isInitialized) {
            return
        }
        // Offsets any scroll of the square. For example, scrollX 120 gives translationX -120.
        square.translationX = -square.scrollX.toFloat()
        // Hides the drawer one full width to the left, the same as its initial state.
        drawer.translationX = -drawer.measuredWidth.toFloat()
        netError.visibility = View.GONE
        content.visibility = View.VISIBLE
    }

    fun makeUsual() {
        if (!::square.isInitialized) {
            return
        }
        square.setBackgroundResource(R.drawable.zanaccount_slide_square_square_normal_background)
        drawer.setBackgroundResource(R.drawable.zanaccount_slide_square_drawer_normal)
        leftCover.setBackgroundResource(R.drawable.zanaccount_left_cover_normal)
        arrowImage.setImageResource(R.drawable.zanaccount_right)
        netError.visibility = View.GONE
        content.visibility = View.VISIBLE
    }

    fun makeSuccess() {
        if (!::square.isInitialized) {
            return
        }
        square.setBackgroundResource(R.drawable.zanaccount_slide_square_square_success_background)
        drawer.setBackgroundResource(R.drawable.zanaccount_slide_square_drawer_success)
        leftCover.setBackgroundResource(R.drawable.zanaccount_left_cover_success)
        arrowImage.setImageResource(R.drawable.zanaccount_success)
    }

    fun makeFail() {
        if (!::square.isInitialized) {
            return
        }
        square.setBackgroundResource(R.drawable.zanaccount_slide_square_square_fail_background)
        drawer.setBackgroundResource(R.drawable.zanaccount_slide_square_drawer_fail)
        leftCover.setBackgroundResource(R.drawable.zanaccount_left_cover_fail)
        arrowImage.setImageResource(R.drawable.zanaccount_wrong)
    }

    /**
     * The retry click first restores the content, then calls onClick. Each call replaces the
     * previous listener.
     */
    fun makeError(onClick: ()->Unit) {
        netError.visibility = View.VISIBLE
        content.visibility = View.GONE
        netError.setOnClickListener {
            netError.visibility = View.GONE
            content.visibility = View.VISIBLE
            onClick()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.zanaccount_slide_square_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Turns on AppCompat's vector support for resource-based images, which is a process-wide
        // setting.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        square = view.findViewById(R.id.square)
        drawer = view.findViewById(R.id.drawer)
        tipsText = view.findViewById(R.id.tips_text)
        content = view.findViewById(R.id.content)
        netError = view.findViewById(R.id.net_error)
        leftCover = view.findViewById(R.id.cover)
        arrowImage = view.findViewById(R.id.arrow)
        progressbar = view.findViewById(R.id.progressbar)

        // Sliding starts locked until resumeSliding or stopLoading is called.
        forbidSliding()
        progressbar.indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)

        // Posted because measuredWidth is still 0 until the first layout pass.
        drawer.post { // 初始状态不可见
            drawer.translationX = -drawer.measuredWidth.toFloat()
        }

        // Computed once, so the overlap stays fixed for the life of this view.
        val overlapPx = DensityUtils.dp2px(view.context, 2f)
        square.setOnDragListener(object : DragListener {
            override fun drag(x: Float) {
                // The drawer trails the square's drag offset, plus 2dp of overlap. For example,
                // with width 300px, x = 100 and overlapPx = 4px (2dp at density 2), translationX is
                // -196.
                drawer.translationX = -drawer.measuredWidth.toFloat() + x + overlapPx
                dragListener?.drag(x)
            }

            override fun endDrag() {
                dragListener?.endDrag()
            }

            override fun startDrag() {
                dragListener?.startDrag()
            }
        })
    }

    /**
     * Replaces any earlier listener; only one host listener is kept.
     */
    fun setOnDragListener(dragListener: DragListener) {
        this.dragListener = dragListener
    }

    fun forbidSliding() {
        // Checks progressbar, the last view bound, as proof that square is ready.
        if (!::progressbar.isInitialized) {
            return
        }
        square.forbidSliding()
    }

    fun resumeSliding() {
        // Same guard as forbidSliding. Unlike stopLoading, this leaves the spinner and arrow
        // visibility as they are.
        if (!::progressbar.isInitialized) {
            return
        }
        square.resumeSliding()
    }

}
