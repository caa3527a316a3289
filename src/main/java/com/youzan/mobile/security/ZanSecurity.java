/*
 * Loads a native library, feeds it raw resource bytes per named group, and reads secret strings
 * back by group and key through native calls. installApp installs "group_app" and must run first,
 * because every install stores the application Context in the static appContext that
 * ComponentInstaller and the reinstall path rely on. Each install from a resource saves its id
 * with ConfigStore, which lets getSecString reinstall a group and retry once when the native
 * lookup comes back empty.
 */
package com.youzan.mobile.security;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.VisibleForTesting;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ZanSecurity {

    public static final String GROUP_APP = "group_app";

    static {

        // A load failure is only logged; the native methods below would then throw
        // UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("zan-security");
        } catch (UnsatisfiedLinkError e) {
            Log.e("zan-security", "cannot load library zansecurity");
            e.printStackTrace();
        }
    }

    private static WeakReference<Context> appContext;

    private static InputStream openRawStream(Context context, int resId) {
        return context.getResources().openRawResource(resId);
    }

    private static void installFromResource(Context context, String groupName, int resId) {
        // The id is saved before reading, so it is remembered even if reading the resource fails.
        ConfigStore.saveValue(context, groupName, resId);

        InputStream inputStream = openRawStream(context.getApplicationContext(), resId);
        installFromStream(context, groupName, inputStream);
    }

    private static void installFromStream(Context context, String groupName, InputStream inputStream) {
        appContext = new WeakReference<>(context.getApplicationContext());
        DataInputStream dis = null;
        try {
            // Reads as many bytes as available() reports, one at a time. On an IOException the
            // stack trace is printed and the group is not installed.
            int len = inputStream.available();
            byte[] data = new byte[len];
            dis = new DataInputStream(inputStream);
            for (int i = 0; i < len; ++i) {
                data[i] = dis.readByte();
            }
            installNative(groupName, data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getSecString(String secKey) {
        return getSecString(GROUP_APP, secKey);
    }

    public static ComponentInstaller installApp(Context context, @DrawableRes int resId) {
        installFromResource(context, GROUP_APP, resId);
        return new ComponentInstaller();
    }

    @VisibleForTesting
    public static ComponentInstaller installAppFromInputstream(Context context, InputStream inputStream) {
        installFromStream(context, GROUP_APP, inputStream);
        return new ComponentInstaller();
    }

    public static class ComponentInstaller {

        private ComponentInstaller() {
        }

        public void installComponent(String component, @DrawableRes int resId) {
            // Silently skips the install when the application Context has been collected.
            if (appContext.get() == null) {
                return;
            }
            installFromResource(appContext.get(), component, resId);
        }

        @VisibleForTesting
        public ComponentInstaller installComponentFromInputStream(String component, InputStream inputStream) {
            if (appContext.get() == null) {
                return this;
            }
            installFromStream(appContext.get(), component, inputStream);
            return this;
        }
    }

    public static String getSecString(String groupName, String secKey) {
        String ret = getSecStringNative(groupName, secKey);
        // A non-empty native result is returned at once, with no preference or resource access.
        if (!TextUtils.isEmpty(ret)) {
            return ret;
        }

        Context context = appContext == null ? null : appContext.get();
        if (context == null) {
            // Falls back to ContextProvider when no install has stored a Context or the stored one
            // has been collected.
            context = ContextProvider.getContext();
        }

        // 原生层没有取到时，用保存的资源 id 重新安装
        if (context != null) {
            // No saved id means the group was never installed from a resource, so null is returned
            // without a retry.
            if (ConfigStore.getSavedValue(context, groupName) != -1) {
                installFromResource(context, groupName, ConfigStore.getSavedValue(context, groupName));
            } else {
                return null;
            }
        } else {
            // With no Context nothing can be reinstalled, but the native lookup below is still
            // tried once more.
            Log.wtf("ZanSecurity", "context == null");
        }

        return getSecStringNative(groupName, secKey);
    }

    private static native void installNative(String groupName, byte[] data);

    private static native String getSecStringNative(String groupName, String key);
}
