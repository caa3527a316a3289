package com.youzan.mobile.zanuploader.upload;

/**
 * Marker for an upload statistics sink bound through ZanUploader.bindStatistics.
 */
public interface UploadStatistics {
}
