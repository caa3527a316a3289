/*
 * Callback for upload progress, given the bytes written, the total length and a done flag.
 */
package com.youzan.mobile.zanlog.upload;

public interface ProgressListener {

    void update(long bytesWritten, long contentLength, boolean done);
}
