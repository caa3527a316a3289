/*
 * Describes optional BigDecimal bounds and a digit count, with no-op default callbacks for
 * crossing either bound.
 */
package com.youzan.wantui.util.inputfilter

import java.math.BigDecimal

/**
 * 接口
 */
interface IBigDecimalRange {
    val minValue: BigDecimal?

    val maxValue: BigDecimal?

    val digitsAfterZero: Int?
    /**
     * 最大值的回调
     */
    fun onOverMaxValue() {

    }

    /**
     * 最小值的回调
     */
    fun onBelowMinValue() {

    }
}
