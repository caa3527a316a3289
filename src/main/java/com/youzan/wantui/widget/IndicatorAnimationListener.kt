/*
 * On each animation frame, moves the tab strip's indicator to positions that AnimationUtils.lerp
 * builds from each edge's fixed start, its end and the animated fraction.
 */
package com.youzan.wantui.widget

import android.animation.ValueAnimator

import com.youzan.wantui.util.AnimationUtils

import kotlin.jvm.internal.Ref

internal class IndicatorAnimationListener(
    private val strip: Tabs.SlidingTabStrip,
    private val startLeft: Int,
    private val endLeft: Ref.IntRef,
    private val startRight: Int,
    private val endRight: Ref.IntRef
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // The end edges are read through IntRef on every frame, so targets changed after the
        // animator starts are still followed.
        val fraction = animator.animatedFraction
        strip.setIndicatorBounds(
            AnimationUtils.lerp(startLeft, endLeft.element, fraction),
            AnimationUtils.lerp(startRight, endRight.element, fraction)
        )
    }
}
