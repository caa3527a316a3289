/*
 * Checks numeric text against the limits and decimal count supplied by an IBigDecimalRange, using
 * BigDecimal to keep precision. filter returns the text to show, a cleaned or truncated form of
 * the input, or NOT_SET_VALUE to reject it. Over-max and below-min events are forwarded to the
 * range.
 */
package com.youzan.wantui.util.inputfilter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 使用BigDecimal保证精度
 */
public class BigDecimalFilter implements IBigDecimalRange {

    /**
     * A sentinel string that the caller compares against to learn the input was rejected.
     */
    public static String NOT_SET_VALUE = "not_set_value";

    public static final String DEFAULT_MAX_VALUE = "99999999";
    public static final String DEFAULT_MIN_VALUE = "0";
    public static final int DEFAULT_AFTER_ZERO = 0;
    /**
     * When true, an over-max input is replaced by the max value instead of being rejected.
     */
    private boolean autoToMaxValue = false;
    /**
     * Set by checkInRange on each call and read straight afterwards by filter and
     * replaceWithMaxValue.
     */
    private boolean overMaxValue = false;

    /**
     * Copied from each filter call, so a below-min value is rejected only while deleting.
     */
    private boolean deleting = false;


    public void isAutoToMaxValue(boolean check) {
        this.autoToMaxValue = check;
    }

    /**
     * Example: max 100 with 2 digits allowed gives "100". A max with more decimals than allowed is
     * cut down, not rounded.
     */
    private String replaceWithMaxValue(String content) {
        if (overMaxValue && getMaxValue() != null) {
            return truncateToDigits(getMaxValue().toPlainString());
        }
        return content;
    }

    private boolean checkInRange(@NonNull String number) {
        overMaxValue = false;
        try {
            // A compareTo result of 1 or more means strictly greater, so a value equal to the max
            // passes.
            if (getMaxValue() != null && new BigDecimal(number).compareTo(getMaxValue()) >= 1) {
                overMaxValue = true;
                onOverMaxValue();
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        try {
            if (getMinValue() != null && new BigDecimal(number).compareTo(getMinValue()) <= -1) {
                onBelowMinValue();
                // While typing, a below-min value is still accepted (after the callback) so digits
                // can build up toward the minimum.
                return !deleting;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Unparseable text or a null digit count returns the text unchanged.
     */
    private String truncateToDigits(String originText) {
        try {
            // setScale(getDigitsAfterZero(), RoundingMode.DOWN) 向下截取到允许的小数位数
            BigDecimal origin = new BigDecimal(originText);
            if (getDigitsAfterZero() != null && origin.scale() > getDigitsAfterZero()) {
                return origin.setScale(getDigitsAfterZero(), RoundingMode.DOWN).toPlainString();
            }
        } catch (Exception ignore) {

        }
        return originText;
    }

    @Nullable
    private IBigDecimalRange range;

    /**
     * range is the single source of the limits and the target of the callbacks; each getter below
     * returns null when it is absent.
     */
    public BigDecimalFilter(@NonNull IBigDecimalRange range) {
        this.range = range;
    }

    /**
     * 数字过滤器，每次{@link android.text.Editable}内容改变的时候会回调进来，修改相应的限制范围
     *
     * @param number 当前控件的内容
     * @return 不合范围的值，返回{@code NOT_SET_VALUE}
     * @see IBigDecimalRange
     */
    public String filter(String number) {
        return filter(number, false);
    }

    /**
     * 数字过滤器，每次{@link android.text.Editable}内容改变的时候会回调进来，修改相应的限制范围
     *
     * @param number   当前控件的内容
     * @param deleting 是否删除
     * @return 不合范围的值，返回{@code NOT_SET_VALUE}
     * @see IBigDecimalRange
     */
    public String filter(String number, boolean deleting) {
        // Any exception is printed and number is returned as it stood at that point.
        try {
            this.deleting = deleting;
            if (!TextUtils.isEmpty(number)) {

                if (number.equals(".")) {
                    return NOT_SET_VALUE;
                }

                //只允许一个小数点
                int index = number.indexOf(".");
                if (index != number.lastIndexOf(".")) {
                    return NOT_SET_VALUE;
                }

                // Any input starting with "00" is collapsed to "0".
                if (number.startsWith("00")) {
                    return "0";
                }

                // 不允许输入小数点的，截取小数点之前的数
                if (getDigitsAfterZero() != null && getDigitsAfterZero() == 0) {
                    // With zero decimals allowed, "12.7" becomes "12".
                    number = new BigDecimal(number).setScale(0, RoundingMode.DOWN).toString();
                }

                // 比较数字时把前面的0去掉
                if (number.startsWith("0") && TextUtils.isDigitsOnly(number) && new BigDecimal(number).compareTo(new BigDecimal("0")) != 0) {
                    number = number.replaceFirst("^0+", "");
                }
                // step1.限制范围
                if (!checkInRange(number)) {
                    // Example with max 100: "150" gives "100" when autoToMaxValue is on, and
                    // NOT_SET_VALUE otherwise.
                    if (autoToMaxValue && overMaxValue) {
                        return replaceWithMaxValue(number);
                    } else {
                        return NOT_SET_VALUE;
                    }
                }

                // 所有限制检查通过！
                BigDecimal data = new BigDecimal(number);
                // step2.限制小数位数
                if (getDigitsAfterZero() != null) {
                    // With 2 decimals allowed, "12.345" gives "12.34", cut down, while "12.3" is
                    // returned as typed.
                    BigDecimal newData = data.setScale(getDigitsAfterZero(), RoundingMode.DOWN);
                    if (data.scale() <= getDigitsAfterZero()) {
                        return number;
                    } else {
                        return newData.toPlainString();
                    }
                }
            } else {
                // Empty text still fires the below-min callback and is returned unchanged.
                onBelowMinValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    @Override
    public void onOverMaxValue() {
        if (range != null) {
            range.onOverMaxValue();
        }
    }

    @Override
    public void onBelowMinValue() {
        if (range != null) {
            range.onBelowMinValue();
        }
    }


    @Nullable
    @Override
    public BigDecimal getMaxValue() {
        if (range != null) {
            return range.getMaxValue();
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public BigDecimal getMinValue() {
        if (range != null) {
            return range.getMinValue();
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public Integer getDigitsAfterZero() {
        if (range != null) {
            return range.getDigitsAfterZero();
        } else {
            return null;
        }
    }
}
