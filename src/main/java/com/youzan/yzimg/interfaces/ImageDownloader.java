/*
 * Chained settings for one image request, ending in a load whose result goes either to a
 * BaseListener or into a given ImageView. Setters return ImageDownloader, including the redeclared
 * ImageRequest methods, so chaining keeps this type; placeholder, default and failure drawables
 * come only as resource ids, with an optional int scale type.
 */
package com.youzan.yzimg.interfaces;

import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.youzan.yzimg.BaseListener;

public interface ImageDownloader extends ImageRequest {

  ImageDownloader placeholderDrawable(@DrawableRes int placeholderResId, int scaleType);

  ImageDownloader placeholderDrawable(@DrawableRes int placeholderResId);

  ImageDownloader defaultDrawable(@DrawableRes int defaultDrawableRes, int scaleType);

  ImageDownloader defaultDrawable(@DrawableRes int defaultDrawableRes);

  ImageDownloader failureDrawable(@DrawableRes int failureDrawableRes, int scaleType);

  ImageDownloader failureDrawable(@DrawableRes int failureDrawableRes);

  ImageDownloader autoResize();

  ImageDownloader resize(int width, int height);

  ImageDownloader autoRotate();

  void load(Uri uri, BaseListener baseListener);

  void load(Uri uri, ImageView imageView);

  void load(String uri, BaseListener baseListener);

  void load(String uri, ImageView imageView);

  void load(@DrawableRes int res, BaseListener baseListener);

  void load(@DrawableRes int res, ImageView imageView);
}
