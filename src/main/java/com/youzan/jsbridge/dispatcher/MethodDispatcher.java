/*
 * Subscribers are kept in a CopyOnWriteArrayList, so subscribe may run during a dispatch; that
 * loop walks a snapshot and does not see the newly added subscriber.
 */
package com.youzan.jsbridge.dispatcher;

import androidx.annotation.NonNull;

import com.youzan.jsbridge.method.Method;
import com.youzan.jsbridge.subscriber.Subscriber;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each call to the subscribers listening for its name; doCall decides the thread.
 */
public abstract class MethodDispatcher<T extends Method> {
    private final List<Subscriber<T>> subscribers = new CopyOnWriteArrayList<>();

    public void subscribe(Subscriber<T> subscriber) {
        subscribers.add(subscriber);
    }

    public void dispatch(T method) {
        // A null method or a method without a name is dropped without calling anyone.
        if (method == null || method.getName() == null) {
            return;
        }
        for (Subscriber<T> subscriber : subscribers) {
            if (method.getName().equals(subscriber.subscribe())) {
                // Matches are not unique: several subscribers with the same name, or one added
                // twice, are each called.
                doCall(method, subscriber);
            }
        }
    }

    public abstract void doCall(@NonNull T method, @NonNull Subscriber<T> subscriber);
}
