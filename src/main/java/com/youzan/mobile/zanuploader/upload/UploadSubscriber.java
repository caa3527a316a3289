/*
 * Adapts an Rx stream of per-file responses to UploadCallback. Each response is stored and
 * forwarded through onItem. Completion hands over the whole list, and an error becomes a single
 * integer code.
 */
package com.youzan.mobile.zanuploader.upload;

import com.youzan.mobile.zanuploader.http.UploadErrorException;
import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;

import java.util.ArrayList;

import rx.Subscriber;

/**
 * Collects the per-file results and hands them on when the upload completes.
 */
class UploadSubscriber extends Subscriber<QiNiuUploadResponse> {
    private final UploadCallback callback;
    /**
     * Grows with each onNext call, and onSuccess receives this same list, not a copy.
     */
    private final ArrayList<QiNiuUploadResponse> results = new ArrayList<>();

    UploadSubscriber(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted() {
        callback.onSuccess(results);
    }

    @Override
    public void onError(Throwable e) {
        // Any error other than UploadErrorException, such as an IOException, is reported as -1013.
        callback.onFailure(e instanceof UploadErrorException ? ((UploadErrorException) e).getCode() : -1013);
    }

    @Override
    public void onNext(QiNiuUploadResponse response) {
        results.add(response);
        callback.onItem(response);
    }

    interface UploadCallback {
        void onSuccess(ArrayList<QiNiuUploadResponse> results);

        void onFailure(int code);

        void onItem(QiNiuUploadResponse response);
    }
}
