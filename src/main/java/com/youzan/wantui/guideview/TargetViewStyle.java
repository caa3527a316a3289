/*
 * A source-only IntDef that limits annotated int fields and parameters to ROUNDRECT (0) or CIRCLE
 * (1), the two focus-area shapes named in the constants' comments.
 */
package com.youzan.wantui.guideview;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@IntDef({TargetViewStyle.ROUNDRECT, TargetViewStyle.CIRCLE})
public @interface TargetViewStyle {
    /**
     * 圆角矩形焦点区
     */
    int ROUNDRECT = 0;
    /**
     * 原型焦点区
     */
    int CIRCLE = 1;
}
