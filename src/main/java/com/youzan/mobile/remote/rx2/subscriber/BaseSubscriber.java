/*
 * Observer base that turns every error into an ErrorResponseException before passing it to the
 * subclass's abstract onError, and ignores completion. It holds its Context weakly and skips error
 * delivery entirely once that Context is gone.
 */
package com.youzan.mobile.remote.rx2.subscriber;

import android.content.Context;
import android.text.TextUtils;

import com.youzan.mobile.remote.R;
import com.youzan.mobile.remote.response.ErrorResponseException;

import io.reactivex.observers.DefaultObserver;

import java.lang.ref.WeakReference;

public abstract class BaseSubscriber<T> extends DefaultObserver<T> {

    private WeakReference<Context> contextRef;

    public BaseSubscriber(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    @Override
    public void onError(Throwable e) {
        Context context = getContext();
        // The error is dropped without reaching the subclass when the Context has been collected,
        // for example after its screen has closed.
        if (context == null) {
            return;
        }

        if (e != null && e instanceof ErrorResponseException) {
            onError((ErrorResponseException) e);
        } else {
            // Any other throwable is wrapped with code 0 and kept as the cause. A missing or empty
            // message falls back to the generic request-failed string.
            String errorMsg = e != null && !TextUtils.isEmpty(e.getMessage()) ? e.getMessage()
                    : context.getString(R.string.zan_remote_request_failed);
            onError(new ErrorResponseException(errorMsg, 0, e));
        }
    }

    @Override
    public void onComplete() {
        // default implementation ignored
    }

    public abstract void onError(ErrorResponseException e);
}
