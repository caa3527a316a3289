/*
 * Carries every event on one PublishSubject. It is serialized, so posts from several threads reach
 * subscribers one at a time. Observers filter the events by class.
 */
package com.youzan.mobile.zanuploader.upload;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Process-wide bus of upload events (progress).
 */
public final class UploadEventBus {
    private static final UploadEventBus INSTANCE = new UploadEventBus();
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static UploadEventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        // PublishSubject does not replay, so an observer sees only events posted after it
        // subscribes.
        bus.onNext(event);
    }

    public <T> Observable<T> observe(Class<T> type) {
        return bus.ofType(type);
    }
}
