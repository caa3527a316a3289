package com.youzan.mobile.app.lifecycle;

/**
 * Told by {@link AppLifecycleManager} when the app moves between foreground and background.
 */
public interface AppLifecycleCallbacks {

    void onEnterBackground();

    void onEnterForeground();
}
