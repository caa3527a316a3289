/*
 * initialize takes a non-null Context; the cache path, cache size and request filter setters
 * return the manager so they chain.
 */
package com.youzan.yzimg.interfaces;

import android.content.Context;

import androidx.annotation.NonNull;

import com.youzan.yzimg.impls.RequestSupplier;

public interface ImageLoaderManager {

  void initialize(@NonNull Context context);

  ImageLoaderManager setCachePath(String cachePath);

  ImageLoaderManager setMaxCacheSize(long maxCacheSize);

  ImageLoaderManager setRequestFilter(RequestSupplier supplier);
}
