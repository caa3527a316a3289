/*
 * An RxJava 1 subscriber that converts every error into an ErrorResponseException before handing
 * it to the subclass's onError overload, and does nothing on completion. It holds the Context
 * weakly so that a long-lived subscription does not keep it reachable. Once the Context has been
 * collected, errors are silently dropped.
 */
package com.youzan.mobile.remote.rx.subscriber;

import android.content.Context;
import android.text.TextUtils;

import com.youzan.mobile.remote.R;
import com.youzan.mobile.remote.response.ErrorResponseException;

import java.lang.ref.WeakReference;

import rx.Subscriber;

@Deprecated
public abstract class BaseSubscriber<T> extends Subscriber<T> {

    private WeakReference<Context> contextRef;

    public BaseSubscriber(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public Context getContext() {
        return this.contextRef == null ? null : this.contextRef.get();
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (e == null || !(e instanceof ErrorResponseException)) {
            // Uses the throwable's own message when it is non-empty and otherwise the localized
            // generic failure text, which also covers a null error. The code is 0 and the original
            // throwable is passed along.
            String message = e != null && !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : context.getString(R.string.zan_remote_request_failed);
            onError(new ErrorResponseException(message, 0, e));
        } else {
            onError((ErrorResponseException) e);
        }
    }

    public abstract void onError(ErrorResponseException error);

}
