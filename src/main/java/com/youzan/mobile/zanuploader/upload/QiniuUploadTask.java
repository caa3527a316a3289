/*
 * Uploads one file's converted form to the upload address as a multipart POST with a token field
 * and a file field, either blocking or as an Rx stream. uploadSync builds the request itself and
 * runs it on the client held by the QiniuUploader singleton, returning the parsed JSON response or
 * null on failure. asObservable goes through the injected QiniuUploadApi instead. It wraps the
 * file body so upload progress is posted as events tagged with the job id, applies
 * UploadTransformer with the given schedulers, and resubscribes on error up to retryCount times.
 */
package com.youzan.mobile.zanuploader.upload;

import com.google.gson.Gson;
import com.youzan.mobile.zanuploader.http.CountingRequestBody;
import com.youzan.mobile.zanuploader.http.ProgressListener;
import com.youzan.mobile.zanuploader.http.QiniuUploadApi;
import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;
import com.youzan.mobile.zanuploader.http.transformer.UploadTransformer;

import java.io.File;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.Scheduler;

/**
 * 上传任务
 */

final class QiniuUploadTask {
    private final QiniuUploadApi uploadApi;
    private final UploadFile uploadFile;
    private final String jobId;
    private final String uploadToken;
    private final int retryCount;
    private final Scheduler observeScheduler;
    private final Scheduler subscribeScheduler;

    QiniuUploadTask(QiniuUploadApi uploadApi, UploadFile uploadFile, String jobId,
        Scheduler subscribeScheduler, Scheduler observeScheduler, int retryCount) {
        // The token is read once here, so uploadFile must be non-null and later changes to its
        // token are not seen by this task.
        this.uploadToken = uploadFile.getUploadToken();
        this.jobId = jobId;
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;
        this.uploadApi = uploadApi;
        this.uploadFile = uploadFile;
        this.retryCount = retryCount;
    }

    QiNiuUploadResponse uploadSync() {
        Request.Builder builder = new Request.Builder();
        builder.url(ZanUploader.UPLOAD_ADDRESS);
        MultipartBody.Part token = MultipartBody.Part.createFormData("token", uploadToken);
        File file = uploadFile.getConvertFile();
        MultipartBody.Part filePart = MultipartBody.Part
            .createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        RequestBody requestBody = new MultipartBody.Builder().addPart(token).addPart(filePart).build();
        builder.post(requestBody);
        Call call = QiniuUploader.getInstance().client().newCall(builder.build());
        QiNiuUploadResponse response = null;
        Response qiniuResponse = null;
        try {
            Gson gson = new Gson();
            qiniuResponse = call.execute();
            // A non-2xx status leaves response null, so callers get null both for HTTP errors and
            // for thrown exceptions.
            if (qiniuResponse.isSuccessful()) {
                response = gson.fromJson(qiniuResponse.body().charStream(), QiNiuUploadResponse.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The body is closed whenever a response exists, whether parsing succeeded or threw,
            // releasing the connection.
            if (qiniuResponse != null && qiniuResponse.body() != null) {
                qiniuResponse.body().close();
            }
        }
        return response;
    }

    Observable<QiNiuUploadResponse> asObservable() {
        File file = uploadFile.getConvertFile();
        final long fileSize = uploadFile.getFileSize();
        MultipartBody.Part token = MultipartBody.Part.createFormData("token", uploadToken);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // Each progress callback posts an event with bytes sent and total body bytes, plus the
        // file size taken from uploadFile.
        CountingRequestBody countingRequestBody = new CountingRequestBody(requestBody, new ProgressListener() {
            @Override
            public void onProgress(long bytesUploaded, long totalBytes) {
                UploadEventBus.getInstance().post(new UploadProgressEvent(jobId, bytesUploaded, totalBytes, fileSize));
            }
        });
        MultipartBody.Part filePart = MultipartBody.Part
            .createFormData("file", file.getName(), countingRequestBody);

        // retry resubscribes after an error up to retryCount times, so retryCount 2 allows three
        // attempts in total and 0 allows only one.
        return uploadApi.uploadFile(ZanUploader.UPLOAD_ADDRESS, token, filePart).compose(
            new UploadTransformer(subscribeScheduler, observeScheduler, uploadFile)).retry(retryCount);
    }
}
