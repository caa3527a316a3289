/*
 * Works like NetTransformer for Qiniu replies. A reply whose getCode() is 0 yields its getData(),
 * and any other code fails the stream. Work runs on io and delivery happens on the main thread.
 */
package com.youzan.mobile.zanlog.upload.transformer;

import com.youzan.mobile.zanlog.upload.response.QiNiuResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class QiNiuTransformer<T extends QiNiuResponse<R>, R> implements Observable.Transformer<T, R> {
    private boolean isSuccess(T response) {
        // Only code 0 counts as success. For example, code 401 makes map throw, so the subscriber
        // gets onError instead of data.
        return response.getCode() == 0;
    }

    @Override
    public Observable<R> call(Observable<T> observable) {
        return observable.map(new Func1<T, R>() {
            @Override
            public R call(T response) {
                if (isSuccess(response)) {
                    return response.getData();
                } else {
                    throw new RuntimeException("服务器开了个小差");
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

}
