/*
 * Supplies a default RxJava subscriber for upload calls. It only logs: completion and each item go
 * through Log.net, and errors go through Log.e with the throwable.
 */
package com.youzan.mobile.zanlog.upload.response;

import androidx.annotation.CallSuper;

import com.youzan.mobile.zanlog.Log;

import rx.Subscriber;

/**
 * description: 默认的上传接口的 subscriber
 */
public class LoggerDefaultSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
        Log.net("LoggerDefaultSubscriber", "onCompleted");
    }

    @Override
    public void onError(final Throwable e) {
        Log.e("LoggerDefaultSubscriber", e, "onError");
    }

    /**
     * Subclasses that override onNext must call super, so that each item is still logged.
     */
    @CallSuper
    @Override
    public void onNext(final T t) {
        Log.net("LoggerDefaultSubscriber", "onNext :" + t);
    }
}
