/*
 * Holds one shared instance of each of five interpolators, exposed through read-only getters so
 * that callers reuse them rather than build new ones, and provides linear interpolation between
 * two Int or two Float values.
 */
package com.youzan.wantui.util

import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

object AnimationUtils {
    private val linearInterpolator = LinearInterpolator()
    private val fastOutSlowInInterpolator = FastOutSlowInInterpolator()
    private val fastOutLinearInInterpolator = FastOutLinearInInterpolator()
    private val linearOutSlowInInterpolator = LinearOutSlowInInterpolator()
    private val decelerateInterpolator = DecelerateInterpolator()

    val LINEAR_INTERPOLATOR: Interpolator
        get() = linearInterpolator

    val FAST_OUT_SLOW_IN_INTERPOLATOR: Interpolator
        get() = fastOutSlowInInterpolator

    val FAST_OUT_LINEAR_IN_INTERPOLATOR: Interpolator
        get() = fastOutLinearInInterpolator

    val LINEAR_OUT_SLOW_IN_INTERPOLATOR: Interpolator
        get() = linearOutSlowInInterpolator

    val DECELERATE_INTERPOLATOR: Interpolator
        get() = decelerateInterpolator

    /**
     * Rounds the scaled difference before adding it, so lerp(10, 20, 0.25f) gives 10 + round(2.5)
     * = 13. A fraction outside 0..1 extrapolates past either end.
     */
    fun lerp(startValue: Int, endValue: Int, fraction: Float): Int {
        return startValue + Math.round(fraction * (endValue - startValue))
    }

    /**
     * No rounding is done here, so lerp(0f, 100f, 0.3f) gives 30f.
     */
    fun lerp(startValue: Float, endValue: Float, fraction: Float): Float {
        return startValue + fraction * (endValue - startValue)
    }
}
