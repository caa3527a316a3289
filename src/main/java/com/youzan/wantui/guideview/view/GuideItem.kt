/*
 * Shows one guide step as a new mask view added to a given decor view, and removes it again after
 * an exit animation. setGuideData must come before show, since show reads guideData, position and
 * hasNextStep. The listener hears onShown when the enter animation ends and onDismiss after the
 * mask is removed, or straight away when the data has neither target view nor rect. The mask
 * consumes every touch; a lifted finger dismisses only inside an area around the content's confirm
 * button, or anywhere when mask or content is missing.
 */
package com.youzan.wantui.guideview.view

import android.app.Activity
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.youzan.wantui.guideview.GuideData
import com.youzan.wantui.guideview.R
import com.youzan.wantui.guideview.utils.Common

class GuideItem : View.OnTouchListener {

    private val tag: String = GuideItem::class.java.simpleName
    private var maskView: MaskDefaultView? = null
    private var contentView: TextContentView? = null
    private var visibilityListener: OnVisibilityChangedListener? = null
    /**
     * Margin in pixels widening the confirm-button hit area in onTouch.
     */
    private val padding: Int = 25
    private var position: Int = 0
    private var hasNextStep: Boolean = false
    var guideData: GuideData? = null

    /**
     * Does nothing before show, and, through the parent check below, once the mask has been
     * detached.
     */
    fun dismiss() {
        if (maskView == null)
            return
        // A mask no longer attached was dismissed already; the parent is captured now so it can be
        // removed after the animation.
        val vp = maskView!!.parent as? ViewGroup ?: return
        val animation = AnimationUtils.loadAnimation(maskView?.context, R.anim.guideview_popup_exit)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // Removal waits for the animation end so the exit animation plays on an attached
                // view.
                onDestroy(vp)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        maskView?.startAnimation(animation)
    }

    /**
     * Removes the mask and reports the position with no animation; dismiss calls it when its
     * animation ends.
     */
    fun onDestroy(vp: ViewGroup?) {
        vp?.removeView(maskView)
        visibilityListener?.onDismiss(position)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Only ACTION_UP is tested, yet returning true for every event keeps all touches from
        // views under the mask.
        if (event?.action == MotionEvent.ACTION_UP) {
            if (maskView != null && contentView != null) {
                // Fallbacks 0, 100 and 40 stand in when the confirm button is missing.
                val viewLeft = contentView?.confirmButton?.left ?: 0
                val viewWidth = contentView?.confirmButton?.width ?: 100
                val viewHeight = contentView?.confirmButton?.height ?: 40
                // Example: contentLeft 50, button left 20, width 120, height 40, contentTop 400,
                // content bottom 500 give left 45, right 190, top 375, bottom 565.
                val left: Int = maskView!!.contentLeft.toInt() + viewLeft - padding
                val right = left + viewWidth + padding
                val top = maskView!!.contentTop.toInt() - padding
                val bottom = (maskView!!.getContentBottom() + viewHeight + padding).toInt()
                val touchX = event.x.toInt()
                val touchY = event.y.toInt()

                Log.i(tag, " touchX : $touchX , touchY : $touchY")
                Log.i(tag, " left : $left , right: $right , top : $top ,bottom :$bottom")
                //判断是否在点击区域内
                val isInRegion = (touchX in left..right) && (touchY in top..bottom)
                if (isInRegion) {
                    dismiss()
                }
            } else {
                dismiss()
            }
        }
        return true
    }

    fun setOnVisibilityChangedListener(listener: OnVisibilityChangedListener?) {
        visibilityListener = listener
    }

    fun show(context: Activity, decorView: ViewGroup?) {
        // A fresh mask on every call, so the parent check below finds it unattached.
        maskView = MaskDefaultView(context, null, 0)
        maskView?.setFullingAlpha(178)
        contentView = TextContentView(context)
        contentView?.setButtonText(hasNextStep)
        contentView?.setTitleText(guideData?.title)
        contentView?.setContentText(guideData?.content)
        if (guideData?.targetView != null) {
            var offsetX = 0
            var offsetY = 0
            // Example: a target at window point (40, 300) inside a decor view at (0, 80) gets a
            // rect whose top is 220.
            if (decorView != null) {
                //获取decorView在窗体的坐标,作为目标区域的偏移
                val location = intArrayOf(0, 0)
                decorView.getLocationInWindow(location)
                offsetX = location[0]
                offsetY = location[1]
            }
            maskView?.setTargetRect(
                Common.getViewAbsRect(guideData?.targetView!!, offsetX, offsetY),
                contentView!!,
                guideData!!.graphStyle,
                guideData?.title.isNullOrEmpty()
            )
        } else {
            // A given rect is used as it is, without the decor-view offset.
            if (guideData!!.rect == null) {
                // With neither target view nor rect, nothing is added and the item counts as
                // dismissed, so a chain goes on and the last step removes the mask.
                visibilityListener?.onDismiss(position)
                return
            }
            maskView?.setTargetRect(
                guideData!!.rect,
                contentView!!,
                guideData!!.graphStyle,
                guideData?.title.isNullOrEmpty()
            )
        }
        maskView?.setOnTouchListener(this)
        // When decorView is null the mask is never attached.
        if (maskView?.parent == null) {
            decorView?.addView(maskView)
        }
        val animation = AnimationUtils.loadAnimation(context, R.anim.guideview_popup_enter)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                // onShown comes only after the enter animation ends, not when the mask is added.
                visibilityListener?.onShown(position)
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
        maskView?.startAnimation(animation)
    }

    /**
     * Stores the data, its index in the chain and whether a later step follows; show reads all
     * three.
     */
    fun setGuideData(guideData: GuideData?, position: Int, hasNext: Boolean) {
        this.guideData = guideData
        this.hasNextStep = hasNext
        this.position = position
    }

    //显示消失监听
    interface OnVisibilityChangedListener {
        fun onShown(position: Int)
        fun onDismiss(position: Int)
    }
}
