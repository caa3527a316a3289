/*
 * Makes each Observable returned by a Retrofit interface method under RxJava 1 deliver its
 * notifications on the Android main thread. The get method returns null for other return types so
 * that Retrofit tries later factories. Otherwise it wraps the next Observable adapter, adds
 * observeOn to its result and keeps its response type.
 */
package com.youzan.mobile.remote.rx;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class Rxjava1ObserveOnMainThreadCallAdapterFactory extends CallAdapter.Factory {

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
                // observeOn moves only the delivery to subscribers; the thread the request itself
                // runs on is left to the delegate.
                return ((Observable) delegate.adapt(call)).observeOn(AndroidSchedulers.mainThread());
            }

            @Override
            public Type responseType() {
                return delegate.responseType();
            }
        };
    }
}
