/*
 * Builds the Fresco ImagePipelineConfig: a main disk cache at the given directory with a size cap,
 * a custom small byte-array pool, and downsampling on. FrescoLoaderManager creates one and calls
 * get once during initialize.
 */
package com.youzan.yzimg.impls;

import android.content.Context;
import android.util.SparseIntArray;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.memory.PoolParams;

import java.io.File;

public class FrescoPipelineSupplier implements Supplier<ImagePipelineConfig> {

    private Context context;
    private long maxCacheSize;
    private String cacheDirPath;

    /**
     * 256 * 1024 * 1024 = 268,435,456 bytes, which fits in int arithmetic before widening to long.
     */
    public static final long DEFAULT_MAX_CACHE_SIZE = 256 * 1024 * 1024;

    public FrescoPipelineSupplier(Context context, String cacheDirPath, long maxCacheSize) {
        this.context = context;
        this.cacheDirPath = cacheDirPath;
        this.maxCacheSize = maxCacheSize;

        // A zero or negative size falls back to the default.
        if (this.maxCacheSize <= 0) {
            this.maxCacheSize = DEFAULT_MAX_CACHE_SIZE;
        }
    }

    @Override
    public ImagePipelineConfig get() {
        // DiskCacheConfig takes the base directory and folder name separately, so the path is
        // split. For example, ".../cache/img-cache" gives base ".../cache" and name "img-cache".
        File file = new File(cacheDirPath);
        String mainDiskBaseDir = file.getParent();
        String mainDiskCacheName = file.getName();

        DiskCacheConfig mainDiskConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(new File(mainDiskBaseDir))
                .setBaseDirectoryName(mainDiskCacheName)
                .setMaxCacheSize(maxCacheSize)
                .build();

        SparseIntArray buckets = new SparseIntArray();
        // One bucket of 16 KiB arrays, keeping up to 64 of them: 64 × 16 KiB = 1 MiB.
        buckets.put(16 * 1024, 64);

        // The soft cap of 1 MiB equals the full bucket above; the hard cap is 2 MiB.
        PoolParams par = new PoolParams(1024 * 1024, 2 * 1024 * 1024, buckets);

        PoolFactory poolFactory = new PoolFactory(PoolConfig.newBuilder()
                .setSmallByteArrayPoolParams(par).build());

        return ImagePipelineConfig.newBuilder(context)
                .setMainDiskCacheConfig(mainDiskConfig)
                .setDownsampleEnabled(true)
                .setPoolFactory(poolFactory)
                .build();
    }
}
