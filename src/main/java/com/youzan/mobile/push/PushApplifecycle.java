/*
 * Tracks whether the app is in the foreground by counting started activities in the Android
 * activity lifecycle callbacks, and keeps the last resumed activity weakly. bind creates one
 * shared instance and registers it with the Application, instance throws until bind has run, and
 * unbind unregisters and clears it. When the count rises from zero or falls back to zero, the
 * matching handler sets the background flag and hands the top activity to ZanPush.
 */
package com.youzan.mobile.push;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * push lifecycle
 */
public class PushApplifecycle implements Application.ActivityLifecycleCallbacks {

    private static PushApplifecycle sharedInstance = null;
    /**
     * Activities between onActivityStarted and onActivityStopped; zero means none is visible.
     */
    private static int startedActivities = 0;

    private WeakReference<Activity> topActivityRef;
    private boolean inBackground;

    private PushApplifecycle() {
    }

    public static PushApplifecycle bind(Application application) {
        if (sharedInstance == null) {
            sharedInstance = new PushApplifecycle();
        }
        application.registerActivityLifecycleCallbacks(sharedInstance);
        return sharedInstance;
    }

    public static PushApplifecycle instance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("bind must called first");
        }
        return sharedInstance;
    }

    public static void unbind(Application application) {
        if (sharedInstance != null) {
            application.unregisterActivityLifecycleCallbacks(sharedInstance);
            sharedInstance = null;
        }
    }

    public Activity getTopActivity() {
        return topActivityRef != null ? topActivityRef.get() : null;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the step from 0 to 1 means entering the foreground; when switching activities the
        // new one starts before the old one stops, so the count goes 1, 2, 1 and never touches
        // zero.
        if (startedActivities == 0) {
            onEnterForeground();
        }
        startedActivities += 1;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The last resumed activity, kept weakly until another one resumes.
        topActivityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Keeps the count from going negative when a stop arrives without a matching start, such
        // as for an activity started before bind.
        if (startedActivities > 0) {
            startedActivities -= 1;
        }
        if (startedActivities == 0) {
            onEnterBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * app entry into foreground
     */
    public void onEnterForeground() {
        inBackground = false;
        // The Getui call is skipped when no activity has been resumed yet.
        Activity topActivity = getTopActivity();
        if (topActivity != null) {
            ZanPush.makeSureGetuiAlive(topActivity);
        }
    }

    /**
     * app entry into background
     */
    public void onEnterBackground() {
        // Mirrors onEnterForeground except for the flag value.
        inBackground = true;
        Activity topActivity = getTopActivity();
        if (topActivity != null) {
            ZanPush.makeSureGetuiAlive(topActivity);
        }
    }
}
