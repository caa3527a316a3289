/*
 * Sets up Fresco for the app. It resolves a disk cache directory, builds the pipeline config
 * through FrescoPipelineSupplier, loads the static-webp native library and sets a static flag.
 * setCachePath and setMaxCacheSize only take effect if called before initialize. setRequestFilter
 * installs one filter for the whole process, which RequestSupplier.buildRequest applies to every
 * later request.
 */
package com.youzan.yzimg.impls;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.youzan.yzimg.interfaces.ImageLoaderManager;

import java.io.File;

public class FrescoLoaderManager implements ImageLoaderManager {

    /**
     * Left at 0 unless set, which makes FrescoPipelineSupplier use its default size.
     */
    private long maxCacheSize;
    private String cachePath;

    public static final String CACHE_DIR_NAME = "img-cache";
    /**
     * Set to true after initialize, and never reset here.
     */
    public static boolean sIsInitialized;

    /**
     * Prefers the app's external cache dir and falls back to the internal cache dir when it is
     * missing or not writable.
     */
    private String resolveCacheDir(Context context, String cacheDir) {
        File dirs;

        // without a context, fall back to the external-storage directly
        if (context == null) {
            dirs = new File(Environment.getExternalStorageDirectory(), CACHE_DIR_NAME);
            return dirs.getAbsolutePath();
        }

        File baseDir = context.getExternalCacheDir();
        if (baseDir == null || !baseDir.canWrite()) {
            baseDir = context.getCacheDir();
        }

        dirs = new File(baseDir, cacheDir);
        return dirs.getAbsolutePath();
    }

    @Override
    public void initialize(@NonNull Context context) {
        // A path from setCachePath wins; a null or empty one triggers resolution.
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = resolveCacheDir(context, CACHE_DIR_NAME);
        }

        Fresco.initialize(context, new FrescoPipelineSupplier(context, cachePath, maxCacheSize).get());
        // Throwable is caught so a failed native load does not abort setup. Fresco is already
        // initialised at this point, and the flag is still set.
        try {
            SoLoader.loadLibrary("static-webp");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        sIsInitialized = true;
    }

    @Override
    public ImageLoaderManager setCachePath(String cachePath) {
        this.cachePath = cachePath;
        return this;
    }

    @Override
    public ImageLoaderManager setMaxCacheSize(long maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
        return this;
    }

    @Override
    public ImageLoaderManager setRequestFilter(RequestSupplier requestFilter) {
        RequestSupplier.requestFilter = requestFilter;
        return this;
    }
}
