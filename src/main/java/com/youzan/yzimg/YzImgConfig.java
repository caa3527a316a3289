/*
 * Mutable holder of image-loading options. It exposes public fields with defaults that callers
 * overwrite directly, and it has no methods or checks of its own.
 */
package com.youzan.yzimg;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/**
 * Config for image loading.
 */
public class YzImgConfig {
    /**
     * 是否是gif图
     */
    public boolean isGif = false;
    /**
     * 图片载入时底部填充图
     */
    public Drawable placeholderDrawable;

    /**
     * 图片载入失败时填充图
     */
    public Drawable failureDrawable;

    /**
     * These drawables and the overlay id array have no default value, so each is null until a
     * caller assigns it.
     */
    public Drawable retryDrawable;
    public Drawable pressedDrawable;
    public Drawable backgroundDrawable;
    public int[] overlayDrawableIds;

    /**
     * 淡入淡出的时间ms
     */
    public int fadeDuration = 0;

    /**
     * Resizing and rotation are on by default, while tap-to-retry stays off unless a caller
     * enables it.
     */
    public boolean autoResize = true;
    public boolean autoRotate = true;
    public boolean tapToRetry = false;
    /**
     * 是否是圆形
     */
    public boolean asCircle = false;
    public boolean progressiveLoad = false;

    public int resizeWidth = 0;

    public int resizeHeight = 0;
    /**
     * Each corner has its own radius, so a caller can round some corners and leave others square.
     * All four start at 0.
     */
    public int roundedCornerTopLeftRadius = 0;
    public int roundedCornerTopRightRadius = 0;
    public int roundedCornerBottomRightRadius = 0;
    public int roundedCornerBottomLeftRadius = 0;

    /**
     * 圆形边框尺寸
     */
    public int roundedBorderWidth = 0;
    /**
     * Deprecated, and kept only as a field that still defaults to 0.
     */
    @Deprecated
    public int roundedPadding = 0;

    /**
     * 圆形边框颜色
     */
    @ColorInt
    public int roundedBorderColor = 0;
    /**
     * 图片地址
     */
    @Nullable
    public Uri imageUri;

    /**
     * 设置图片在Drawable文件夹内的ID。
     */
    @DrawableRes
    public int imageDrawableId = 0;

    /**
     * The image and its placeholder, failure, retry and progress images all start with the same
     * scale-type code, 2, and each can be changed on its own.
     */
    public int imageScaleType = 2;
    public int failureImageScaleType = 2;
    public int placeholderImageScaleType = 2;
    public int retryImageScaleType = 2;
    public int progressImageScaleType = 2;

    /**
     * The focus point starts at 0, 0 and resizeRatio starts at 1.0f.
     */
    public int focusPointX = 0;
    public int focusPointY = 0;
    public float resizeRatio = 1.0f;
}
