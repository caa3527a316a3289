/*
 * Pins the string resource app_name to a fixed id, checks that the security library's R class
 * shares that id, and checks that the id resolves to the app's name.
 */
package com.youzan.i18n.shop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppNameTest {
    @Test
    public void appNameKeepsTheCommittedIdAndResolves() {
        assertEquals(2131820643, R.string.app_name);
        assertEquals(R.string.app_name, com.youzan.mobile.security.R.string.app_name);
        assertEquals("AllValue", RuntimeEnvironment.getApplication().getString(2131820643));
    }
}
