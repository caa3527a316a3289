/*
 * Makes each Observable from a Retrofit interface method under RxJava 2 emit on the Android main
 * thread. The get method returns null for any other return type so that later factories can try.
 * Otherwise it wraps the next Observable adapter and adds observeOn to its result while keeping
 * its response type.
 */
package com.youzan.mobile.remote.rx2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class Rxjava2ObserveOnMainThreadCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = CallAdapter.Factory.getRawType(returnType);
        if (rawType != Observable.class) {
            return null;
        }
        final CallAdapter<Object, ?> delegate = (CallAdapter<Object, ?>) retrofit.nextCallAdapter(this, returnType, annotations);
        return new CallAdapter<Object, Object>() {
            @Override
            public Object adapt(Call<Object> call) {
                // Only delivery is moved to the main thread; where the request executes still
                // depends on the delegate adapter.
                return ((Observable) delegate.adapt(call)).observeOn(AndroidSchedulers.mainThread());
            }

            @Override
            public Type responseType() {
                return delegate.responseType();
            }
        };
    }
}
