/*
 * Turns an Observable of NetResponse wrappers into one of their payloads and fails the stream when
 * a payload is null. The upstream runs on the io scheduler, and results are delivered on the
 * Android main thread.
 */
package com.youzan.mobile.zanlog.upload.transformer;

import com.youzan.mobile.zanlog.upload.response.NetResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NetTransformer<T extends NetResponse<R>, R> implements Observable.Transformer<T, R> {
    private boolean hasResponse(NetResponse response) {
        return response.response != null;
    }

    @Override
    public Observable<R> call(Observable<T> observable) {
        return observable.map(new Func1<T, R>() {
            @Override
            public R call(T response) {
                if (hasResponse(response)) {
                    return response.response;
                } else {
                    // Throwing inside map ends the stream with onError. A null payload therefore
                    // reaches the subscriber as an error, never as a null item.
                    throw new RuntimeException("服务器开了个小差");
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }
}
