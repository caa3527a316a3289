/*
 * Wraps the Observable that the next Retrofit call adapter produces so that any error from an
 * RxJava 1 call gets the request attached and is shown to the registered handlers before it is
 * re-emitted. The get method declines other return types. Otherwise it decorates the adapter that
 * follows it, and responseType passes through unchanged. Every adapter this factory creates shares
 * the one handler list given to the constructor.
 */
package com.youzan.mobile.remote.rx;

import com.youzan.mobile.remote.bifrost.BifrostBackendException;
import com.youzan.mobile.remote.bifrost.BifrostErrorHandler;
import com.youzan.mobile.remote.exception.BifrostGatewayException;
import com.youzan.mobile.remote.exception.BifrostHttpException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

public class BifrostRx1ErrorWrapperCallAdapterFactory extends CallAdapter.Factory {

    private List<BifrostErrorHandler> errorHandlers;

    public BifrostRx1ErrorWrapperCallAdapterFactory(List<BifrostErrorHandler> errorHandlers) {
        this.errorHandlers = errorHandlers;
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = CallAdapter.Factory.getRawType(returnType);
        if (rawType != Observable.class) {
            return null;
        }
        // Skips this factory and asks Retrofit for the next adapter that can produce an
        // Observable, so another Observable-capable factory must be registered after this one, or
        // Retrofit throws.
        final CallAdapter<Object, ?> delegate = (CallAdapter<Object, ?>) retrofit.nextCallAdapter(this, returnType, annotations);
        return new CallAdapter<Object, Object>() {
            @Override
            public Object adapt(final Call<Object> call) {
                return ((Observable) delegate.adapt(call)).onErrorResumeNext(new Func1<Throwable, Observable<Object>>() {
                    @Override
                    public Observable<Object> call(Throwable e) {
                        if (e instanceof BifrostGatewayException) {
                            ((BifrostGatewayException) e).setRawRequest(call.request());
                        } else if (e instanceof HttpException) {
                            // A plain HttpException is replaced by a BifrostHttpException that
                            // carries the request and the HTTP response. Gateway and backend
                            // exceptions are changed in place instead, and any other throwable
                            // passes through as it is.
                            e = new BifrostHttpException(call.request(), ((HttpException) e).response());
                        } else if (e instanceof BifrostBackendException) {
                            ((BifrostBackendException) e).setRawRequest(call.request());
                        }
                        // Handlers run in list order, and a null list or null entries are skipped.
                        // They only observe the error and cannot swallow it.
                        if (errorHandlers != null) {
                            for (BifrostErrorHandler handler : errorHandlers) {
                                if (handler != null) {
                                    handler.whenError(e);
                                }
                            }
                        }
                        // Re-emitting the error, which may have been replaced, keeps the stream
                        // failed so that subscribers still receive onError.
                        return Observable.error(e);
                    }
                });
            }

            @Override
            public Type responseType() {
                return delegate.responseType();
            }
        };
    }
}
