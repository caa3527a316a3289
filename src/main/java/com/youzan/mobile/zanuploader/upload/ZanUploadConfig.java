package com.youzan.mobile.zanuploader.upload;

/**
 * Upload settings; timeouts in seconds, sizes in bytes.
 */
public class ZanUploadConfig {
    public int connectTimeout;
    public int responseTimeout;
    public int maxRetry;
    /** Files above this size go chunked; 0 turns chunking off. */
    public int threshHoldSize;
    /** Files above this size are compressed before upload when the job or file asks for it. */
    public int compressHoldSize;
    /** Folder of the compressed copies and the response cache. */
    public String appStorageDir;
    public String cacheSignKey;

    private ZanUploadConfig(Builder builder) {
        connectTimeout = builder.connectTimeout;
        responseTimeout = builder.responseTimeout;
        maxRetry = builder.maxRetry;
        threshHoldSize = builder.threshHoldSize;
        compressHoldSize = builder.compressHoldSize;
        appStorageDir = builder.appStorageDir;
        cacheSignKey = builder.cacheSignKey;
    }

    /**
     * Defaults: 10 s connect, 60 s response, 2 retries, chunks above 4 MiB, compression above
     * 200 KiB, files under the temp folder (the app's cache on Android); set the public fields to
     * change them.
     */
    public static class Builder {
        private int connectTimeout = 10;
        private int responseTimeout = 60;
        private int maxRetry = 2;
        private int threshHoldSize = 4 * 1024 * 1024;
        private int compressHoldSize = 200 * 1024;
        private String appStorageDir = System.getProperty("java.io.tmpdir") + "/zanuploader";
        private String cacheSignKey;

        public ZanUploadConfig build() {
            return new ZanUploadConfig(this);
        }
    }
}
