/*
 * Fluent configuration for loading one image: each setter returns ImageController so calls chain,
 * and a load call ends the chain with no return value. Drawables for the failure, progress,
 * placeholder, default and retry states can be given as a Drawable or a resource id, each
 * optionally with an int scale type. The ImageRequest methods autoResize, resize and autoRotate
 * are redeclared here with ImageController as their return type, which keeps the chain on this
 * interface. roundedCornerRadius is the one setter that returns RoundImageController, the only
 * route from here to roundedCornerRange.
 */
package com.youzan.yzimg.interfaces;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.youzan.yzimg.Listener;
import com.youzan.yzimg.YzImgConfig;

public interface ImageController extends ImageRequest {

  ImageController fadeDuration(int duration);

  /**
   * The int scaleType applies to this one drawable; the one-argument overload below leaves it out.
   */
  ImageController failureDrawable(Drawable failureDrawable, int scaleType);

  ImageController failureDrawable(Drawable failureDrawable);

  ImageController failureDrawable(@DrawableRes int failureDrawableRes, int scaleType);

  ImageController failureDrawable(@DrawableRes int failureDrawableRes);

  ImageController progressDrawable(Drawable progressDrawable, int scaleType);

  ImageController progressDrawable(Drawable progressDrawable);

  ImageController placeholderDrawable(Drawable placeholderDrawable, int scaleType);

  ImageController placeholderDrawable(Drawable placeholderDrawable);

  ImageController placeholderDrawable(@DrawableRes int placeholderDrawableRes, int scaleType);

  ImageController placeholderDrawable(@DrawableRes int placeholderDrawableRes);

  ImageController defaultDrawable(Drawable defaultDrawable, int scaleType);

  ImageController defaultDrawable(Drawable defaultDrawable);

  ImageController defaultDrawable(@DrawableRes int defaultDrawableRes, int scaleType);

  ImageController defaultDrawable(@DrawableRes int defaultDrawableRes);

  ImageController retryDrawable(Drawable retryDrawable, int scaleType);

  ImageController retryDrawable(Drawable retryDrawable);

  ImageController retryDrawable(@DrawableRes int retryDrawableRes, int scaleType);

  ImageController retryDrawable(@DrawableRes int retryDrawableRes);

  ImageController backgroundDrawable(Drawable backgroundDrawable);

  ImageController backgroundDrawable(@DrawableRes int backgroundDrawableRes);

  ImageController pressedDrawable(@DrawableRes int pressedDrawableRes);

  ImageController pressedDrawable(Drawable pressedDrawable);

  /**
   * Takes any number of resource ids, including none, unlike the single-drawable setters above.
   */
  ImageController overlayDrawable(@DrawableRes int... overlayDrawableRes);

  ImageController imageScaleType(int imageScaleType);

  ImageController aspectRatio(float ratio);

  ImageController progressiveLoad(boolean progressiveLoad);

  @Deprecated
  ImageController roundedPadding(int padding);

  ImageController roundedBorderWidth(int widthDip);

  ImageController roundedBorderColor(@ColorInt int color);

  /**
   * Returns the narrower RoundImageController so roundedCornerRange can be chained straight after
   * setting the radius.
   */
  RoundImageController roundedCornerRadius(int radius);

  ImageController asCircle(boolean asCircle);

  ImageController focusPoint(int x, int y);

  ImageController autoResize();

  ImageController resize(int width, int height);

  ImageController resizeRatio(float ratio);

  ImageController autoRotate();

  ImageController tapToRetry(boolean tapToRetry);

  ImageController addProcessor(ImageProcessor imageProcessor);

  ImageController init(YzImgConfig config);

  ImageController isGif(boolean isGif);

  YzImgConfig getImageConfig();

  /**
   * Each load overload ends the chain; the source is a Uri, a string or a resource id, optionally
   * with a Listener.
   */
  void load(Uri uri);

  void load(Uri uri, Listener listener);

  void load(String uri);

  void load(String uri, Listener listener);

  void load(@DrawableRes int res);

  void load(@DrawableRes int res, Listener listener);

  void load();
}
