/*
 * Immutable progress snapshot posted on UploadEventBus. ChunkedUploader fills bytesWritten with
 * the bytes sent so far, contentLength with the converted file's length, and fileSize from the
 * UploadFile.
 */
package com.youzan.mobile.zanuploader.upload;

public class UploadProgressEvent {
    /**
     * Lets observers of the shared bus pick out the events of their own upload.
     */
    private final String uploadId;
    private final long bytesWritten;
    private final long contentLength;
    private final long fileSize;

    public UploadProgressEvent(String uploadId, long bytesWritten, long contentLength, long fileSize) {
        this.uploadId = uploadId;
        this.bytesWritten = bytesWritten;
        this.contentLength = contentLength;
        this.fileSize = fileSize;
    }

    public String getUploadId() {
        return uploadId;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public long getContentLength() {
        return contentLength;
    }

    public long getFileSize() {
        return fileSize;
    }
}
