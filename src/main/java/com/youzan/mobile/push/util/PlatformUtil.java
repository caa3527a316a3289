/*
 * Detects the device's vendor, system build and screen class so push code can pick a delivery
 * channel. The brand is read once at class load, and the static initializer loads three lowercased
 * version strings; every version getter and version-based check reads these, and they stay null
 * when lookup fails. Version checks compare those strings, and most brand checks test substrings
 * of the lowercased Build.BRAND. Two checks defer to vendor push SDKs, one helper reads an app-op
 * by reflection, and the tablet answer is cached after its first computation.
 */
package com.youzan.mobile.push.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.coloros.mcssdk.PushManager;
import com.vivo.push.PushClient;
import com.youzan.mobile.push.ZanPushLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("SpellCheckingInspection") public class PlatformUtil {

    /**
     * Compared case-sensitively by matchesBoard, which is why both upper- and lowercase spellings
     * are listed.
     */
    private final static String[] meizuBoards = {"m9", "M9", "mx", "MX"};
    /**
     * Lowercased once at class load, so each contains() check below matches however the build
     * capitalises its brand.
     */
    private static final String brand = Build.BRAND.toLowerCase();
    /**
     * The three version fields are set only by the static initializer, already lowercased, and
     * stay null if neither source has the key.
     */
    private static String miuiVersion;
    private static String flymeVersion;
    private static String emuiVersion;
    /**
     * Cache for isTablet: once tabletChecked is true, tablet is returned without looking at the
     * screen again.
     */
    private static boolean tabletChecked = false;
    private static boolean tablet = false;

    /**
     * True for the LARGE size class and any larger one, because the masked screenLayout size
     * values are ordered by size.
     */
    private static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Calls AppOpsManager.checkOp by reflection with the calling binder uid and this package, and
     * is true only for MODE_ALLOWED. Below API 19, or when the lookup, invoke or cast throws, the
     * answer is false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkAppOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class clazz = manager.getClass();
                Method method = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                Object result = method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                return (int) result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Compares dot-separated parts pairwise, first by length and only at equal length by string
     * order, so a longer part counts as newer. For example, emotionui_9.1.0 against
     * emotionui_10.0.0 has first parts of length 11 and 12, which gives -1. Any exception, such as
     * a null argument, also yields -1.
     */
    private static int compareVersion(String a, String b) {
        try {
            String[] as = a.split("\\.");
            String[] bs = b.split("\\.");
            int minLength = Math.min(as.length, bs.length);
            int diff = 0;
            for (int i = 0; i < minLength; i++) {
                diff = as[i].length() - bs[i].length();
                if (diff != 0) {
                    break;
                }
                diff = as[i].compareTo(bs[i]);
                if (diff != 0) {
                    break;
                }
            }
            // When all shared parts are equal, the version with more parts is newer: 1.2.1 against
            // 1.2 gives 3 - 2 = 1.
            diff = (diff != 0) ? diff : as.length - bs.length;
            return diff;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reads the build.prop snapshot first and falls back to the reflective getter, whose failures
     * are swallowed. Returns the value lowercased, or null when neither source has it.
     */
    @Nullable private static String getProperty(Properties p, Method m, String key) {
        String value = p.getProperty(key);
        if (value == null) {
            try {
                value = (String) m.invoke(null, key);
            } catch (Exception ignored) {
            }
        }
        return value != null ? value.toLowerCase() : null;
    }

    private static boolean matchesBoard(String[] boards) {
        String board = Build.BOARD;
        if (board == null) {
            return false;
        }
        for (String item : boards) {
            if (board.equals(item)) {
                return true;
            }
        }
        return false;
    }

    public static String getBrand() {
        return brand;
    }

    public static String getEMUIVersion() {
        return emuiVersion;
    }

    public static String getFlymeVersion() {
        return flymeVersion;
    }

    public static String getMIUIVersion() {
        return miuiVersion;
    }

    public static boolean isEMUI() {
        return isHuawei();
    }

    /**
     * Depends on compareVersion's length-first rule. For emotionui_10.1.0 the first parts are
     * equal, then 1 against 0 gives a positive result, so this returns true.
     */
    public static boolean isEMUIV10Plus() {
        String TAG = "ZanPush";
        Log.i(TAG, "emui version: " + emuiVersion);
        return !TextUtils.isEmpty(emuiVersion) &&
                (compareVersion(emuiVersion.toLowerCase(), "emotionui_10.0.0") >= 0);
    }

    public static boolean isEssentialPhone() {
        return brand.contains("essential");
    }

    public static boolean isFlyme() {
        return !TextUtils.isEmpty(flymeVersion) && flymeVersion.contains("flyme");
    }

    /**
     * Takes the first x.y.z run from the display id, where the last part is a single digit. It
     * clears versionCheck only below 5.2.4: 4.9.9 fails on the major part, 5.1.8 on the minor and
     * 5.2.3 on the patch, while 5.3.0 and 6.0.0 pass. With no display id or no match the check
     * stays true, so the result then rests on isMeizu alone.
     */
    public static boolean isFlymeVersionHigher5_2_4() {
        Pattern pattern = Pattern.compile("(\\d+\\.){2}\\d");
        String[] versions = null;
        boolean versionCheck = true;
        if (!(PlatformUtil.flymeVersion == null || PlatformUtil.flymeVersion.equals(""))) {
            Matcher matcher = pattern.matcher(PlatformUtil.flymeVersion);
            if (matcher.find()) {
                String version = matcher.group();
                if (!(version == null || version.equals(""))) {
                    versions = version.split("\\.");
                    if (versions.length == 3) {
                        if (Integer.valueOf(versions[0]) >= 5) {
                            if (Integer.valueOf(versions[0]) > 5) {
                            } else if (Integer.valueOf(versions[1]) >= 2) {
                                if (Integer.valueOf(versions[1]) <= 2) {
                                    if (Integer.valueOf(versions[2]) >= 4) {
                                        if (Integer.valueOf(versions[2]) >= 4) {
                                        } else {
                                            versionCheck = false;
                                        }
                                    } else {
                                        versionCheck = false;
                                    }
                                }
                            } else {
                                versionCheck = false;
                            }
                        } else {
                            versionCheck = false;
                        }
                    }
                }
            }
        }
        return isMeizu() && versionCheck;
    }

    /**
     * From API 19 the app-op decides. Before that, the answer is whether bit 27 of the application
     * info flags is set, and any exception reads as false.
     */
    public static boolean isFloatWindowOpAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 24 is the app op for drawing over other apps
            return checkAppOp(context, 24);
        } else {
            try {
                if ((context.getApplicationInfo().flags & 1 << 27) == 1 << 27) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public static boolean isFlyme(Context context) {
        return false;
    }

    public static boolean isHuawei() {
        return brand.contains("huawei") || brand.contains("honor");
    }

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(miuiVersion);
    }

    /**
     * These exact-match checks work against the stored value because getProperty lowercases it, so
     * a property reading V5 equals "v5".
     */
    public static boolean isMIUIV5() {
        return "v5".equals(miuiVersion);
    }

    public static boolean isMIUIV6() {
        return "v6".equals(miuiVersion);
    }

    public static boolean isMIUIV7() {
        return "v7".equals(miuiVersion);
    }

    public static boolean isMIUIV8() {
        return "v8".equals(miuiVersion);
    }

    public static boolean isMIUIV9() {
        return "v9".equals(miuiVersion);
    }

    /**
     * True on an exact board-name match or, failing that, when the display id carries the ROM
     * marker.
     */
    public static boolean isMeizu() {
        return matchesBoard(meizuBoards) || isFlyme();
    }

    public static boolean isOppo() {
        return brand.contains("oppo");
    }

    public static boolean isSamsung() {
        return Build.MANUFACTURER.toLowerCase().contains("samsung");
    }

    /**
     * Computed once, so the context passed on the first call fixes the answer for every later
     * call.
     */
    public static boolean isTablet(Context context) {
        if (tabletChecked) {
            return tablet;
        }
        tablet = isLargeScreen(context);
        tabletChecked = true;
        return tablet;
    }

    public static boolean isVivo() {
        return brand.contains("vivo") || brand.contains("bbk");
    }

    public static boolean isXiaomi() {
        return Build.MANUFACTURER.toLowerCase().equals("xiaomi");
    }

    /**
     * The null model is handled before lowercasing; the match is a substring test on the
     * lowercased model.
     */
    public static boolean isZTKC2016() {
        String model = Build.MODEL;
        return !(model == null) && model.toLowerCase().contains("zte c2016");
    }

    public static boolean isZUKZ1() {
        String model = Build.MODEL;
        return !(model == null) && model.toLowerCase().contains("zuk z1");
    }

    /**
     * Needs the brand match and a version at or above the 10.0.0 threshold; a missing or
     * unreadable version gives false.
     */
    public static boolean supportHuaweiPush() {
        return isEMUI() && isEMUIV10Plus();
    }

    public static boolean supportOppoPush(Context context) {
        return PushManager.isSupportPush(context);
    }

    public static boolean supportVivoPush(Context context) {
        return PushClient.getInstance(context).isSupport();
    }

    static {
        // Below API 26 the system build.prop is parsed into this map first. From API 26 on the map
        // stays empty, so every key falls through to SystemProperties.
        Properties properties = new Properties();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                properties.load(fileInputStream);
            } catch (Exception e) {
                ZanPushLogger.INSTANCE.appendlog("read file error");
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // If loading the hidden class or finding get(String) throws, all three versions stay null
        // even when build.prop was read, because getProperty is never reached.
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class);
            miuiVersion = getProperty(properties, method, "ro.miui.ui.version.name");
            flymeVersion = getProperty(properties, method, "ro.build.display.id");
            emuiVersion = getProperty(properties, method, "ro.build.version.emui");
        } catch (Exception e) {
            ZanPushLogger.INSTANCE.appendlog("read SystemProperties error");
        }
    }
}
