/*
 * Maps animation progress through a cubic Bézier curve running from (0,0) to (1,1) with two
 * caller-given control points. Each call finds the sample t, out of 4096 steps, whose x first
 * reaches the input, then returns the curve's y at that t. The last matching step is kept between
 * calls, so a rising sequence of inputs resumes its scan instead of starting over.
 */
package com.youzan.wantui.util.interpolator

import android.graphics.PointF
import android.view.animation.Interpolator

/**
 * 贝塞尔曲线控制实现高定制化动画
 */
class BezierInterpolator : Interpolator {
    /**
     * Sample index matched by the previous call. It resets to 0 when the result snaps to 1 or when
     * the input moves backwards.
     */
    private var lastIndex = 0
    /**
     * 第一个控制点
     */
    private val controlPoint1 = PointF();
    /**
     * 第二个控制点
     */
    private val controlPoint2 = PointF();

    constructor(x1: Float, y1: Float, x2: Float, y2: Float) {
        controlPoint1.x = x1
        controlPoint1.y = y1
        controlPoint2.x = x2
        controlPoint2.y = y2
    }


    override fun getInterpolation(input: Float): Float {
        var t = input
        // The scan resumes at lastIndex, and starts again from 0 when input falls below the step at
        // lastIndex. If no step reaches input, t stays at 4095/4096.
        if (lastIndex > 0 && cubicCurves(
                        (lastIndex * 1.0f / 4096).toDouble(),
                        0.0,
                        controlPoint1.x.toDouble(),
                        controlPoint2.x.toDouble(),
                        1.0
                ) > input) {
            lastIndex = 0
        }
        // Example with control x values 0.25 and 0.75: x(0.5) = 0.09375 + 0.28125 + 0.125 = 0.5,
        // so an input of 0.5 stops at i = 2048.
        for (i in lastIndex until 4096) {
            t = (i * 1.0f / 4096)
            var x = cubicCurves(
                    t.toDouble(),
                    0.0,
                    controlPoint1.x.toDouble(),
                    controlPoint2.x.toDouble(),
                    1.0
            )
            if (x >= input) {
                lastIndex = i
                break
            }
        }
        val y = cubicCurves(
                t.toDouble(),
                0.0,
                controlPoint1.y.toDouble(),
                controlPoint2.y.toDouble(),
                1.0
        )
        // Outputs above 0.999 return exactly 1 and clear lastIndex, so the next animation scans
        // from the start.
        return if (y > 0.999) {
            lastIndex = 0
            1f
        } else {
            y.toFloat()

        }
    }

    /**
     * Evaluates one coordinate of the cubic Bernstein form. It returns value0 at t = 0 and value3
     * at t = 1.
     */
    fun cubicCurves(
            t: Double,
            value0: Double,
            value1: Double,
            value2: Double,
            value3: Double
    ): Double {
        /**
         * 计算代入公式
         */
        return (1 - t) * (1 - t) * (1 - t) * value0 + 3 * (1 - t) * (1 - t) * t *
                value1 + 3 * (1 - t) * t * t * value2 + t * t * t * value3

    }

    companion object
}
