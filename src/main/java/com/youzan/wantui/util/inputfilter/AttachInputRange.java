/*
 * Lets a caller hand in a FloatInputRange that overrides the range-checking rules.
 */
package com.youzan.wantui.util.inputfilter;

import androidx.annotation.NonNull;

/**
 * 通过实现{@link FloatInputRange}重写范围限制的具体逻辑
 *
 * @see FloatInputRange
 */
public interface AttachInputRange {
    void setInputRange(@NonNull FloatInputRange range);
}
