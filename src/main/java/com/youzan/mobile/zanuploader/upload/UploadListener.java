/*
 * Caller-side callbacks of an upload: a result per file, byte progress, an integer error code, and
 * the list of all results.
 */
package com.youzan.mobile.zanuploader.upload;

import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;

import java.util.ArrayList;

public interface UploadListener {

    void onAllComplete(ArrayList<QiNiuUploadResponse> results);

    void onErrorResult(int errorCode);

    void onProgress(long uploadedBytes, long totalBytes);

    void onSingleSuccessResult(QiNiuUploadResponse response);
}
