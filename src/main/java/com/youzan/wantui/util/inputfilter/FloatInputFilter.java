/*
 * An Android InputFilter that limits decimal text to a min/max value and to counts of digits
 * before and after the point. Each limit comes from the filter's own field when set, otherwise
 * from an optional FloatInputRange, and null means no check. filter works on the text the edit
 * would produce: it accepts it by returning source, rejects it with "", or, when a deletion would
 * join the digits around the point, returns the deleted text to keep it. Range violations are
 * reported through the range's callbacks.
 */
package com.youzan.wantui.util.inputfilter;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;

/**
 * 通过{@link #setDigitsAfterZero(int)}等方法限制必传参数范围，或者使用默认范围构建{@link FloatInputFilter}，
 * <code>new {@link FloatInputFilter}()</code>总是在默认范围下运行，
 * 如果需要重写Filter范围检查逻辑，使用{@link #FloatInputFilter(FloatInputRange)}构造，手动实现{@link FloatInputRange}
 *
 * @see FloatInputRange
 */
public class FloatInputFilter implements FloatInputRange, InputFilter {

    /**
     * A non-null field overrides the range; a null field makes the getter ask the range.
     */
    private Double minValue;
    private Double maxValue;
    private Integer digitsBeforeZero;
    private Integer digitsAfterZero;

    @Nullable
    private FloatInputRange range;

    /**
     * Defaults are max 200000, 6 digits before the point and 2 after, with min 0.0 through the
     * constructor chain.
     */
    public FloatInputFilter() {
        this(200000D, 6, 2);
    }

    /**
     * With every field null, every limit comes from range.
     */
    public FloatInputFilter(@NonNull FloatInputRange range) {
        this.range = range;
    }

    public FloatInputFilter(@Nullable Integer digitsBeforeZero, @Nullable Integer digitsAfterZero) {
        this(200000D, digitsBeforeZero, digitsAfterZero);
    }

    public FloatInputFilter(@Nullable Double maxValue, @Nullable Integer digitsBeforeZero,
                            @Nullable Integer digitsAfterZero) {
        this(0.0, maxValue, digitsBeforeZero, digitsAfterZero);
    }

    public FloatInputFilter(@Nullable Double minValue, @Nullable Double maxValue,
                            @Nullable Integer digitsBeforeZero, @Nullable Integer digitsAfterZero) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.digitsBeforeZero = digitsBeforeZero;
        this.digitsAfterZero = digitsAfterZero;
    }

    @Nullable
    @Override
    public Double getMinValue() {
        return minValue == null ? (range == null ? null : range.getMinValue()) : minValue;
    }

    @Nullable
    @Override
    public Double getMaxValue() {
        return maxValue == null ? (range == null ? null : range.getMaxValue()) : maxValue;
    }

    @Nullable
    @Override
    public Integer getDigitsBeforeZero() {
        return digitsBeforeZero == null ? (range == null ? null : range.getDigitsBeforeZero()) : digitsBeforeZero;
    }

    @Nullable
    @Override
    public Integer getDigitsAfterZero() {
        return digitsAfterZero == null ? (range == null ? null : range.getDigitsAfterZero()) : digitsAfterZero;
    }

    @Override
    public void onBelowMinValue(String errorContent, Double minValue) {
        if (range != null) {
            range.onBelowMinValue(errorContent, minValue);
        }
    }

    @Override
    public void onOverMaxValue(String errorContent, Double maxValue) {
        if (range != null) {
            range.onOverMaxValue(errorContent, maxValue);
        }
    }

    public void setDigitsAfterZero(int digitsAfterZero) {
        this.digitsAfterZero = digitsAfterZero;
    }

    public void setDigitsBeforeZero(int digitsBeforeZero) {
        this.digitsBeforeZero = digitsBeforeZero;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(@Nullable Double minValue) {
        this.minValue = minValue;
    }

    /**
     * Passing "" as the replacement means an over-max or unparseable result rejects the edit.
     */
    private String validateInRange(@Nullable String dest) {
        return checkRange(dest, "");
    }

    /**
     * 执行范围检查返回dest过滤后的数据
     */
    private String checkRange(@Nullable String dest, @Nullable String replace) {
        // Returns null when the text passes; otherwise it returns replace.
        if (TextUtils.isEmpty(dest)) {
            return null;
        }
        // A null decimal count compares at scale 0.
        int digitsScale = getDigitsAfterZero() == null ? 0 : getDigitsAfterZero();
        try {
            // The max is rounded half-up to the allowed decimals before comparing. With max 99.999
            // and 2 decimals, it becomes 100.00, so "100" passes.
            if (getMaxValue() != null && new BigDecimal(dest)
                    .compareTo(new BigDecimal(getMaxValue()).setScale(digitsScale, BigDecimal.ROUND_HALF_UP)) >= 1) {
                onOverMaxValue(dest, getMaxValue());
                return replace;
            }

            // Below-min text only triggers the callback and is still accepted, so a user can type
            // toward the minimum.
            if (getMinValue() != null && new BigDecimal(dest).setScale(digitsScale, BigDecimal.ROUND_HALF_UP)
                    .compareTo(new BigDecimal(getMinValue()).setScale(digitsScale, BigDecimal.ROUND_HALF_UP)) <= -1) {
                onBelowMinValue(dest, getMinValue());
            }
        } catch (NumberFormatException e) {
            return replace;
        }
        return null;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // 拼接出本次输入后的完整文本，再做检查
        if (!TextUtils.isEmpty(source)) {
            // Builds the text as it would read after the edit: the kept prefix, the inserted
            // chars, then the kept suffix.
            String destStr = dest.toString().substring(0, dstart)
                    + source.subSequence(start, end)
                    + dest.toString().substring(dend, dest.length());

            if (destStr.startsWith("00")) {
                return "";
            }
            // A non-null result here is always "", from validateInRange.
            String result = validateInRange(destStr);
            if (result != null) {
                return result;
            }
            // split drops a trailing empty piece, so "12." yields one part. With 2 decimals,
            // "12.345" gives "345" and is rejected. A lone "0" after the point is let through even
            // past the limit, so "5.0" is allowed with 0 decimals.
            String[] dStr = destStr.split("\\.");
            if (getDigitsBeforeZero() != null && dStr[0].length() > getDigitsBeforeZero()) {
                return "";
            }
            if (getDigitsAfterZero() != null && dStr.length > 1 &&
                    dStr[1].length() > getDigitsAfterZero() &&
                    !TextUtils.equals(dStr[1], "0")) {
                return "";
            }
        } else {
            // Deletion branch: only a deletion that removes the point is checked, because joining
            // the digits can break the limits.
            if (dest.toString().contains(".")) {
                if (dest.toString().indexOf(".") >= dstart && dest.toString().indexOf(".") < dend) {
                    String destStr = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.length());
                    String replace = dest.toString().substring(dstart, dend);
                    // Passing the deleted text as the replacement means returning it keeps the
                    // point, cancelling the deletion.
                    String result = checkRange(destStr, replace);
                    if (result != null) {
                        return result;
                    }
                    // Example with 6 digits before the point: deleting "." from "12345.67" gives
                    // "1234567", length 7, so "." is returned and stays.
                    if (!(getDigitsBeforeZero() != null && destStr.length() > getDigitsBeforeZero())) {
                        return source;
                    }
                    return replace;

                } else {
                    // Deletions that leave the point in place pass unchanged.
                    return source;
                }
            }
        }
        return source;
    }
}
