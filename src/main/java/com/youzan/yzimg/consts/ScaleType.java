/*
 * Translates the library's integer scale-type codes into Fresco and platform ImageView scale
 * types; every code outside the listed cases falls back to fit-center.
 */
package com.youzan.yzimg.consts;

import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Scale-type codes, the same numbers as Fresco's actualImageScaleType attribute: 0 fitXY,
 * 1 fitStart, 2 fitCenter, 3 fitEnd, 4 center, 5 centerInside, 6 centerCrop, 7 focusCrop,
 * 8 fitBottomStart.
 */
public class ScaleType {

    public static ScalingUtils.ScaleType toFrescoScaleType(int code) {
        switch (code) {
            case 0: return ScalingUtils.ScaleType.FIT_XY;
            case 1: return ScalingUtils.ScaleType.FIT_START;
            case 3: return ScalingUtils.ScaleType.FIT_END;
            case 4: return ScalingUtils.ScaleType.CENTER;
            case 5: return ScalingUtils.ScaleType.CENTER_INSIDE;
            case 6: return ScalingUtils.ScaleType.CENTER_CROP;
            case 7: return ScalingUtils.ScaleType.FOCUS_CROP;
            case 8: return ScalingUtils.ScaleType.FIT_BOTTOM_START;
            // Code 2 (fitCenter) has no case of its own and reaches this default along with every
            // unknown code.
            default: return ScalingUtils.ScaleType.FIT_CENTER;
        }
    }

    public static ImageView.ScaleType toImageViewScaleType(int code) {
        switch (code) {
            case 0: return ImageView.ScaleType.FIT_XY;
            case 1: return ImageView.ScaleType.FIT_START;
            case 3: return ImageView.ScaleType.FIT_END;
            case 4: return ImageView.ScaleType.CENTER;
            case 5: return ImageView.ScaleType.CENTER_INSIDE;
            // ImageView has no focus crop, so focusCrop (7) shares CENTER_CROP with centerCrop
            // (6); fitBottomStart (8) has no ImageView type and falls to FIT_CENTER.
            case 6:
            case 7: return ImageView.ScaleType.CENTER_CROP;
            default: return ImageView.ScaleType.FIT_CENTER;
        }
    }
}
