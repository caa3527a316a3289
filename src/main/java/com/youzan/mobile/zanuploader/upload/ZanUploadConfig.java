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

    public static class Builder {
        private int connectTimeout = 10;
        private int responseTimeout = 60;
        private int maxRetry = 2;
        private int threshHoldSize = 4 * 1024 * 1024;
        private int compressHoldSize = 200 * 1024;
        private String appStorageDir = System.getProperty("java.io.tmpdir") + "/zanuploader";
        private String cacheSignKey;

        public Builder connectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        public Builder responseTimeout(int seconds) {
            responseTimeout = seconds;
            return this;
        }

        public Builder maxRetry(int maxRetry) {
            this.maxRetry = maxRetry;
            return this;
        }

        public Builder threshHoldSize(int bytes) {
            threshHoldSize = bytes;
            return this;
        }

        public Builder compressHoldSize(int bytes) {
            compressHoldSize = bytes;
            return this;
        }

        public Builder appStorageDir(String dir) {
            appStorageDir = dir;
            return this;
        }

        public Builder cacheSignKey(String key) {
            cacheSignKey = key;
            return this;
        }

        public ZanUploadConfig build() {
            return new ZanUploadConfig(this);
        }
    }
}
