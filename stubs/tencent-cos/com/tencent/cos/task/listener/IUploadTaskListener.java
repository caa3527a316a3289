/*
 * Stand-in for the old Tencent COS Android SDK (com.tencent.cos, v4), which no registry serves.
 * Only the members the project calls; a put really sends the file to the configured endpoint.
 */
package com.tencent.cos.task.listener;

import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;

public interface IUploadTaskListener {
    void onSuccess(COSRequest request, COSResult result);

    void onFailed(COSRequest request, COSResult result);

    void onProgress(COSRequest request, long currentSize, long totalSize);

    void onCancel(COSRequest request, COSResult result);
}
