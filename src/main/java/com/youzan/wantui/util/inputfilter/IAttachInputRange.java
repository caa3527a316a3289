/*
 * Lets a caller hand in an IBigDecimalRange, the interface BigDecimalFilter reads its limits from.
 */
package com.youzan.wantui.util.inputfilter;

import androidx.annotation.NonNull;

/**
 * 通过实现{@link IBigDecimalRange}重写范围限制的具体逻辑
 *
 * @see IBigDecimalRange
 */
public interface IAttachInputRange {
    void setInputRange(@NonNull IBigDecimalRange range);
}
