/*
 * Installs the app group and one named component group from the same resource and checks that
 * ConfigStore saves that resource id under each group name. It then looks up secrets through
 * ZanSecurity, and looking up a group that was never installed gives null.
 */
package com.youzan.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZanSecurityTest {

    /**
     * A drawable resource id serves as the group data for both installs.
     */
    private static final int BLOB = com.youzan.i18n.shop.R.drawable.pp_content_background;

    @Test
    public void installsGroupsFromResourcesAndLooksThemUpInTheNativeLibrary() {
        Application app = RuntimeEnvironment.getApplication();

        // installApp returns an object whose installComponent chains a second group installation.
        ZanSecurity.installApp(app, BLOB).installComponent("ACCOUNT_SECURITY_GROUP", BLOB);

        assertEquals(BLOB, ConfigStore.getSavedValue(app, ZanSecurity.GROUP_APP));
        assertEquals(BLOB, ConfigStore.getSavedValue(app, "ACCOUNT_SECURITY_GROUP"));
        // The stand-in keeps the bytes and hands out no secret (an empty one), also after the reinstall.
        assertEquals("", ZanSecurity.getSecString("CLIENT_ID"));
        assertNull(ZanSecurity.getSecString("never_installed", "YZ_AES_KEY"));
    }
}
