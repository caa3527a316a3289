/*
 * Supplies FloatInputFilter's nullable limits and digit counts, where null skips that check, and
 * receives its over-max and below-min callbacks.
 */
package com.youzan.wantui.util.inputfilter;

import androidx.annotation.Nullable;

public interface FloatInputRange {

    @Nullable
    Double getMinValue();

    @Nullable
    Double getMaxValue();

    @Nullable
    Integer getDigitsBeforeZero();

    @Nullable
    Integer getDigitsAfterZero();

    void onBelowMinValue(String errorContent, Double minValue);

    void onOverMaxValue(String errorContent, Double maxValue);
}
