package com.youzan.mobile.remote.rx2.transformer;

import android.content.Context;

import com.youzan.mobile.remote.response.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * The response check of ErrorCheckerTransformer, with the call on io and the result on the main thread.
 */
public class RemoteTransformer<T extends BaseResponse> extends ErrorCheckerTransformer<Response<T>, T> {

    public RemoteTransformer(Context context) {
        super(context);
    }

    @Override
    public ObservableSource<T> apply(Observable<Response<T>> upstream) {
        return Observable.wrap(super.apply(upstream.subscribeOn(Schedulers.io()))).observeOn(AndroidSchedulers.mainThread());
    }
}
