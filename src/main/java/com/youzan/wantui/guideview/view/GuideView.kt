/*
 * Shows step-by-step guide overlays on top of an activity's decor view, dimming the screen and
 * cutting a hole around each target. It has two modes: show walks viewConfiguration.guideItemList
 * in order, and each item's dismiss callback starts the next one; stepShow shows one GuideData per
 * call and keeps the same mask until a step without hasNextStep is dismissed. Both modes share
 * decorView and maskCoverView. The mask is added to the decor view when it is created, and removed
 * at the end of the chain, on the last step, or by dismissChainView.
 */
package com.youzan.wantui.guideview.view

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.youzan.wantui.guideview.GuideData
import com.youzan.wantui.guideview.utils.Common
import com.youzan.wantui.guideview.utils.DataUtil
import com.youzan.wantui.guideview.utils.ViewConfiguration

class GuideView {

    /**
     * Only assigned while null, so later calls with a different activity keep using the first
     * activity's decor view.
     */
    private var decorView: ViewGroup? = null
    /**
     * stepShow treats null as "no overlay yet"; only the final-step dismiss in showGuideStep
     * resets it to null.
     */
    private var maskCoverView: MaskCoverView? = null
    private var viewConfiguration: ViewConfiguration = ViewConfiguration()
    var onViewStateChangedListener: OnViewStateChangedListener? = null

    interface OnViewStateChangedListener {

        fun onDismiss(position: Int)
        fun onShown(position: Int)
    }

    /**
     * A null argument is ignored and the previous configuration stays in force.
     */
    fun setViewConfiguration(viewConfiguration: ViewConfiguration?) {
        if (viewConfiguration != null) {
            this.viewConfiguration = viewConfiguration
        }
    }

    fun hasShowed(businessType: String, context: Context): Boolean {
        return DataUtil.isViewShowed(businessType, context)
    }

    /**
     * Does nothing unless Common.checkShowCondition passes; otherwise it builds a new mask and
     * starts the chain at index 0.
     */
    fun show(context: Activity) {
        if (!Common.checkShowCondition(viewConfiguration, context)) {
            return
        }

        maskCoverView = MaskCoverView(context).apply {
            setFullingAlpha(178)
        }
        if (decorView == null) {
            decorView = context.window.decorView as ViewGroup
        }
        decorView?.addView(maskCoverView)
        showGuideItem(context, 0)
    }

    /**
     * Only the first call, while maskCoverView is null, checks the show condition and creates the
     * mask; later steps reuse it.
     */
    fun stepShow(context: Activity, guideData: GuideData) {
        if(maskCoverView == null){
            if (!Common.checkShowCondition(viewConfiguration, context)) {
                return
            }
            maskCoverView = MaskCoverView(context).apply {
                setFullingAlpha(178)
            }
            if (decorView == null) {
                decorView = context.window.decorView as ViewGroup
            }
            decorView?.addView(maskCoverView)
        }
        showGuideStep(context, guideData)
    }

    /**
     * Advances by recursion through dismiss callbacks: with 3 items, index 0 shows, its dismiss
     * shows 1, then 2, and the dismiss of 2 calls with 3, which is at least the size and so
     * removes the mask.
     */
    private fun showGuideItem(activity: Activity, currentIndex: Int) {
        if (currentIndex >= viewConfiguration.guideItemList.size) {
            decorView?.removeView(maskCoverView)
            return
        }
        val startIndex = currentIndex + 1
        val chainViewItem = viewConfiguration.guideItemList[currentIndex]

        // With a target view, the rect is recomputed from its position relative to the decor
        // view's window location; without one, whatever rect guideData already holds is used.
        val viewOfTarget = chainViewItem.guideData?.targetView
        if (viewOfTarget != null) {
            val decorLocation = IntArray(2)
            decorView?.getLocationInWindow(decorLocation)
            val decorLeft = decorLocation[0]
            val decorTop = decorLocation[1]
            chainViewItem.guideData?.let {
                it.rect = Common.getViewAbsRect(chainViewItem.guideData?.targetView!!, decorLeft, decorTop)
            }
        }
        // If guideData is null, the style and corner fall back to 0 and the rect is null, so the
        // mask keeps its previous hole.
        maskCoverView?.setTargetRect(chainViewItem.guideData?.rect, chainViewItem.guideData?.graphStyle ?: 0)
        maskCoverView?.setHighTargetCorner(chainViewItem.guideData?.corner ?: 0)
        maskCoverView?.invalidate()
        chainViewItem.setOnVisibilityChangedListener(object : GuideItem.OnVisibilityChangedListener {
            override fun onShown(position: Int) {
                onViewStateChangedListener?.onShown(position)
            }

            override fun onDismiss(position: Int) {
                onViewStateChangedListener?.onDismiss(position)
                // startIndex was fixed when this item was set up, so each dismiss advances exactly
                // one position.
                showGuideItem(activity, startIndex)
            }
        })
        chainViewItem.show(activity, decorView)
    }

    private fun showGuideStep(activity: Activity, guideData: GuideData) {
        // A fresh GuideItem is built at position 0 each time, so listeners always receive 0 in
        // this mode.
        val guideItem = GuideItem()
        guideItem.setGuideData(guideData, 0, guideData.hasNextStep)
        if (guideItem.guideData?.targetView != null) {
            val decorLocation = IntArray(2)
            decorView?.getLocationInWindow(decorLocation)
            val decorLeft = decorLocation[0]
            val decorTop = decorLocation[1]
            guideItem.guideData?.let {
                it.rect = Common.getViewAbsRect(guideItem.guideData?.targetView!!, decorLeft, decorTop)
            }
        }
        maskCoverView?.setTargetRect(guideItem.guideData?.rect, guideItem.guideData?.graphStyle ?: 0)
        maskCoverView?.setHighTargetCorner(guideItem.guideData?.corner ?: 0)
        maskCoverView?.invalidate()
        guideItem.setOnVisibilityChangedListener(object :
            GuideItem.OnVisibilityChangedListener {
                override fun onShown(position: Int) {
                    onViewStateChangedListener?.onShown(position)
                }

                override fun onDismiss(position: Int) {
                    // Only the last step removes the mask and clears it, so the next stepShow call
                    // checks the condition again and builds a new mask.
                    if (!guideData.hasNextStep) {
                        decorView?.removeView(maskCoverView)
                        maskCoverView = null
                    }

                    onViewStateChangedListener?.onDismiss(position)
                }
            })

        guideItem.show(activity, decorView)
    }

    /**
     * Only items in guideItemList are dismissed. Items created by stepShow are not in that list.
     * The chain stops: no later item shows, and the mask goes.
     */
    fun dismissChainView() {
        val guideViews = viewConfiguration.guideItemList
        if (guideViews.isNullOrEmpty()) {
            return
        }
        val size = guideViews.size
        for (i in 0 until size) {
            val chainGuideView = guideViews[i]
            // The listener is cleared before dismiss, which detaches the callback that would
            // advance to the next item and notify onViewStateChangedListener.
            chainGuideView.setOnVisibilityChangedListener(null)
            chainGuideView.dismiss()
        }
        // maskCoverView is not reset to null here.
        decorView?.removeView(maskCoverView)
    }
}
