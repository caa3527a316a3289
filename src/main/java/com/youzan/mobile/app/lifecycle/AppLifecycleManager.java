/*
 * Tracks whether the app has any started activity and which activity is currently resumed, using
 * one shared instance registered as the Application's activity lifecycle listener. bind must run
 * before instance. The start and stop callbacks keep a static counter and call onEnterForeground
 * when it leaves zero and onEnterBackground when it returns to zero. Each of those updates the
 * background flag and notifies the registered listeners in order of registration. The pause and
 * resume callbacks keep a weak reference to the top activity.
 */
package com.youzan.mobile.app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Counts activities that have started and not yet stopped. Example: A starts (0 to 1,
     * foreground), B starts (2), A stops (1), B stops (0, background), so moving from one activity
     * to the next fires no event.
     */
    private static int startedCount = 0;
    private static AppLifecycleManager singleton;
    private boolean inBackground;

    private List<AppLifecycleCallbacks> callbacks = new ArrayList<>();
    /**
     * The reference is weak so that holding the top activity does not stop it from being garbage
     * collected.
     */
    private WeakReference<Activity> topActivityRef;

    private AppLifecycleManager() {

    }

    public static AppLifecycleManager bind(Application application) {
        if (singleton == null) {
            singleton = new AppLifecycleManager();
        }
        application.registerActivityLifecycleCallbacks(singleton);
        return singleton;
    }

    public static AppLifecycleManager instance() {
        if (singleton == null) {
            throw new IllegalStateException("bind must called first");
        }
        return singleton;
    }

    public static void unbind(Application application) {
        if (singleton != null) {
            application.unregisterActivityLifecycleCallbacks(singleton);
            singleton = null;
        }
    }

    public Activity getTopActivity() {
        if (topActivityRef != null) {
            return topActivityRef.get();
        } else {
            return null;
        }
    }

    public boolean isInBackground() {
        return inBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Between one activity's pause and the next one's resume, getTopActivity returns null.
        this.topActivityRef = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.topActivityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount == 0) {
            onEnterForeground();
        }
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the counter at zero or above if a stop arrives without a matching start.
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0) {
            onEnterBackground();
        }
    }

    public void onEnterBackground() {
        inBackground = true;
        for (AppLifecycleCallbacks callback : callbacks) {
            callback.onEnterBackground();
        }
    }

    public void onEnterForeground() {
        inBackground = false;
        for (AppLifecycleCallbacks callback : callbacks) {
            callback.onEnterForeground();
        }
    }

    public void register(AppLifecycleCallbacks callback) {
        if(!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(AppLifecycleCallbacks callback) {
        if(callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }
}
