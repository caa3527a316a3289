/*
 * Checks when the swipe refresh layout intercepts a drag. A mostly sideways drag passes through,
 * and a mainly downward drag is taken to start a pull. Once the can-child-scroll-up callback
 * returns true, the same downward drag is no longer taken.
 */
package com.youzan.mobile.support.impl.web.web.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EbizWebSwipeRefreshLayoutTest {

    /**
     * Feeds down, move and up events 10 ms apart, starting at (100,100), and returns only the
     * result for the move. For example, dx 200 with dy 30 is a sideways drag, and dx 10 with dy
     * 200 pulls down.
     */
    private static boolean drag(EbizWebSwipeRefreshLayout layout, float dx, float dy) {
        layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        boolean intercepted = layout.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        layout.onInterceptTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        return intercepted;
    }

    @Test
    public void sidewaysDragsPassThroughAndPullsRefreshUnlessTheChildScrolls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EbizWebSwipeRefreshLayout layout = new EbizWebSwipeRefreshLayout(activity,
                Robolectric.buildAttributeSet().build());
        // Gives the layout a child to act on.
        layout.addView(new View(activity));
        activity.setContentView(layout);

        assertFalse(drag(layout, 200, 30));
        assertTrue(drag(layout, 10, 200));
        // With the child reporting it can scroll up, the downward drag is left to the child.
        layout.setCanChildScrollUpCallback(() -> true);
        assertFalse(drag(layout, 10, 200));
    }
}
