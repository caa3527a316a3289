/*
 * Checks that AppLifecycleManager, bound to the application, follows started and resumed
 * activities. It reports the top resumed activity and tells registered callbacks when the last
 * started activity stops and when one starts again. The same callbacks registered twice still fire
 * once per change.
 */
package com.youzan.mobile.app.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleManagerTest {

    @Test
    public void tellsCallbacksWhenTheAppGoesToBackgroundAndComesBack() {
        List<String> events = new ArrayList<>();
        AppLifecycleCallbacks callbacks = new AppLifecycleCallbacks() {
            @Override
            public void onEnterBackground() {
                events.add("background");
            }

            @Override
            public void onEnterForeground() {
                events.add("foreground");
            }
        };
        AppLifecycleManager manager = AppLifecycleManager.bind(RuntimeEnvironment.getApplication());
        manager.register(callbacks);
        // Registering the same callbacks again must not double the events, as the final list
        // shows.
        manager.register(callbacks);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // A fully set-up activity is the top activity, read here through the instance returned by
        // instance().
        assertSame(first.get(), AppLifecycleManager.instance().getTopActivity());
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.pause().stop();
        assertFalse(manager.isInBackground());
        // Pausing the first clears the top activity, while the second is started but not resumed,
        // so nothing is on top yet the app is still in the foreground.
        assertNull(manager.getTopActivity());

        second.resume().pause().stop();
        // Stopping the second, now the only started activity, puts the app in the background.
        assertTrue(manager.isInBackground());
        // Starting it again brings the app back and gives the third event.
        second.start();

        assertEquals(List.of("foreground", "background", "foreground"), events);
        AppLifecycleManager.unbind(RuntimeEnvironment.getApplication());
    }
}
