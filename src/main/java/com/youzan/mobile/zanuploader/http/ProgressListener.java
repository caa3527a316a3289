/*
 * Receives upload progress as bytes sent so far and the total byte count.
 */
package com.youzan.mobile.zanuploader.http;

public interface ProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}
