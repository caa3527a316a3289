package com.youzan.mobile.account.ui

import com.youzan.mobile.account.model.captcha.SlidingEvent
import com.youzan.mobile.account.model.captcha.SlidingRequestModel

/**
 * Moves the puzzle piece with the slider, records the drag and has it checked when it ends.
 */
class DragListener internal constructor(internal val fragment: CaptchaFragment) : SlideSquareFragment.DragListener {
    private var x = 0f

    override fun startDrag() {
        fragment.startDragTime = System.currentTimeMillis()
    }

    override fun drag(x: Float) {
        this.x = x
        fragment.slidingImg.translationX = x
        fragment.slidingEventList.add(SlidingEvent(fragment.translate2FECoordinate(x).toInt(), System.currentTimeMillis()))
    }

    override fun endDrag() {
        fragment.endDragTime = System.currentTimeMillis()
        // The piece's top and the scale are given in the same 560-unit wide coordinates as x.
        val request = SlidingRequestModel(
            fragment.translate2FECoordinate(x).toInt(),
            fragment.translate2FECoordinate(fragment.slidingImg.translationY).toInt(),
            fragment.translate2FECoordinate(1f),
            fragment.slidingEventList.toList()
        )
        fragment.presenter.checkSlidingCaptcha(fragment.arguments?.getInt("bizType") ?: -1, request)
            .subscribe(DragResultConsumer(this), DragErrorConsumer(this))
    }
}
