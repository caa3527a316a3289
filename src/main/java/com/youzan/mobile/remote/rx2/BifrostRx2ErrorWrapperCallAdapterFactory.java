/*
 * Decorates the RxJava 2 Observable from the next Retrofit call adapter so that each error is tied
 * to its request, passed to the registered handlers and then re-emitted. The get method returns
 * null for other return types. Otherwise it wraps the following adapter's output with
 * onErrorResumeNext and leaves responseType to the delegate. The handler list is captured once and
 * shared by all adapters it creates.
 */
package com.youzan.mobile.remote.rx2;

import com.youzan.mobile.remote.bifrost.BifrostBackendException;
import com.youzan.mobile.remote.bifrost.BifrostErrorHandler;
import com.youzan.mobile.remote.exception.BifrostGatewayException;
import com.youzan.mobile.remote.exception.BifrostHttpException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;

public class BifrostRx2ErrorWrapperCallAdapterFactory extends CallAdapter.Factory {

    private List<BifrostErrorHandler> errorHandlers;

    public BifrostRx2ErrorWrapperCallAdapterFactory(List<BifrostErrorHandler> errorHandlers) {
        this.errorHandlers = errorHandlers;
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = CallAdapter.Factory.getRawType(returnType);
        if (rawType != Observable.class) {
            return null;
        }
        // Skips this factory and asks Retrofit for the next Observable-capable adapter. One has to
        // be registered after this factory, or Retrofit throws.
        final CallAdapter<Object, ?> delegate = (CallAdapter<Object, ?>) retrofit.nextCallAdapter(this, returnType, annotations);
        return new CallAdapter<Object, Object>() {
            @Override
            public Object adapt(final Call<Object> call) {
                return ((Observable) delegate.adapt(call)).onErrorResumeNext(new Function<Throwable, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Throwable throwable) throws Exception {
                        if (throwable instanceof BifrostGatewayException) {
                            ((BifrostGatewayException) throwable).setRawRequest(call.request());
                        } else if (throwable instanceof HttpException) {
                            // HttpException becomes a BifrostHttpException built from the request
                            // and the HTTP response. Gateway and backend exceptions only get the
                            // request set on them, and other errors are left unchanged.
                            throwable = new BifrostHttpException(call.request(), ((HttpException) throwable).response());
                        } else if (throwable instanceof BifrostBackendException) {
                            ((BifrostBackendException) throwable).setRawRequest(call.request());
                        }
                        // Calls the non-null handlers in list order. If one throws, RxJava 2 sends
                        // that exception downstream in place of the wrapped error.
                        if (errorHandlers != null) {
                            for (BifrostErrorHandler handler : errorHandlers) {
                                if (handler != null) {
                                    handler.whenError(throwable);
                                }
                            }
                        }
                        // Always ends in an error, so handlers can observe a failure but cannot
                        // recover from it.
                        return Observable.error(throwable);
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
