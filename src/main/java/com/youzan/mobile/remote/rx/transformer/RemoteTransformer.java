package com.youzan.mobile.remote.rx.transformer;

import android.content.Context;

import com.youzan.mobile.remote.response.BaseResponse;

import retrofit2.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The response check of ErrorCheckerTransformer, with the call on io and the result on the main thread.
 */
public class RemoteTransformer<T extends BaseResponse> extends ErrorCheckerTransformer<Response<T>, T> {

    public RemoteTransformer(Context context) {
        super(context);
    }

    @Override
    public Observable<T> call(Observable<Response<T>> upstream) {
        return super.call(upstream.subscribeOn(Schedulers.io())).observeOn(AndroidSchedulers.mainThread());
    }
}
