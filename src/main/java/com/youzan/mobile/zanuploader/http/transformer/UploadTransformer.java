/*
 * Turns Qiniu's raw HTTP replies for one file into QiNiuUploadResponse values tagged with that
 * file. Failures become UploadErrorException, so subscribers see them through onError.
 */
package com.youzan.mobile.zanuploader.http.transformer;

import com.youzan.mobile.zanuploader.http.UploadErrorException;
import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;
import com.youzan.mobile.zanuploader.upload.UploadFile;

import retrofit2.Response;
import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Qiniu's HTTP reply to the result of one file: 401 gives -1016, other failures -1013, no body
 * -1010. Null schedulers mean io and the main thread.
 */
public class UploadTransformer implements Observable.Transformer<Response<QiNiuUploadResponse>, QiNiuUploadResponse> {
    private final Scheduler subscribeScheduler;
    private final Scheduler observeScheduler;
    private final UploadFile uploadFile;

    public UploadTransformer(Scheduler subscribeScheduler, Scheduler observeScheduler, UploadFile uploadFile) {
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;
        this.uploadFile = uploadFile;
    }

    @Override
    public Observable<QiNiuUploadResponse> call(Observable<Response<QiNiuUploadResponse>> observable) {
        // subscribeOn sets where the request runs, and observeOn sets where the check and the
        // subscriber run. With null schedulers, the network call runs on io and the check runs on
        // the main thread.
        return observable
                .subscribeOn(subscribeScheduler == null ? Schedulers.io() : subscribeScheduler)
                .observeOn(observeScheduler == null ? AndroidSchedulers.mainThread() : observeScheduler)
                .map(response -> {
                    // Any non-2xx status fails: 401 becomes -1016 and any other, 500 for example,
                    // becomes -1013. A 2xx reply with no parsed body becomes -1010.
                    if (!response.isSuccessful()) {
                        throw new UploadErrorException(response.code() == 401 ? -1016 : -1013);
                    }
                    QiNiuUploadResponse body = response.body();
                    if (body == null) {
                        throw new UploadErrorException(-1010);
                    }
                    // Sets the file on the parsed body so each result names the file it belongs
                    // to.
                    body.uploadFile = uploadFile;
                    return body;
                });
    }
}
