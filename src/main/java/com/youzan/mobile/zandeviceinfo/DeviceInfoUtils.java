/*
 * Reads device facts for ZanDeviceInfoManager from the package manager, StatFs, /proc/meminfo,
 * network interfaces and system services. Several readers turn a failure into a fallback value
 * (null, "", "none" or -1) rather than throwing, while the hash helper throws
 * IllegalStateException when its algorithm is missing. Digests and MAC addresses all pass through
 * hex, and the calls differ only in letter case and separator.
 */
package com.youzan.mobile.zandeviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Device, app, storage and network facts for ZanDeviceInfoManager.
 */
class DeviceInfoUtils {

    /**
     * Uses the label resource, so the result follows the device language.
     */
    static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * SHA-1 of the first signing certificate as colon-separated hex, or null when there is none.
     */
    static String getSignatureSha1(Context context) {
        try {
            // GET_SIGNATURES fills info.signatures, and only the first certificate is hashed, so
            // an app signed with several gives the first one's fingerprint.
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            Signature signature = info.signatures[0];
            // Upper-case pairs joined by colons, e.g. bytes 0x0A and 0xFF give "0A:FF".
            return hex(MessageDigest.getInstance("SHA1").digest(signature.toByteArray()), "%02X", ":");
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Bytes of external storage.
     */
    static long getAvailableExternalStorage() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    static long getTotalExternalStorage() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    static long getUsedExternalStorage() {
        // The total and the available size come from two separate StatFs reads, so the difference
        // can drift if storage changes between them.
        return getTotalExternalStorage() - getAvailableExternalStorage();
    }

    /**
     * Bytes of memory, from /proc/meminfo; -1 when it cannot be read.
     */
    static long getMemAvailable() {
        return readMemInfo("MemAvailable:");
    }

    static long getMemTotal() {
        return readMemInfo("MemTotal:");
    }

    /**
     * Scans /proc/meminfo line by line for the first line that starts with field; the colon inside
     * field keeps a longer name with the same prefix from matching.
     */
    private static long readMemInfo(String field) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(field)) {
                    // The kernel reports kB, e.g. "MemTotal:   3900000 kB" strips to 3900000 and
                    // becomes 3993600000 bytes.
                    return Long.parseLong(line.substring(field.length()).replace("kB", "").trim()) * 1024;
                }
            }
        } catch (IOException | NumberFormatException ignored) {
        }
        // Reached when the field is absent, the file is unreadable or the number does not parse.
        return -1;
    }

    /**
     * The first address of an interface that is up and not loopback, or "" when there is none.
     */
    static String getIpAddress(boolean ipv4) {
        try {
            // Interfaces are taken in the order the system lists them, and the first match wins.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // With ipv4 true the first IPv4 address is taken; with false the first address
                    // that is not IPv4, such as an IPv6 one.
                    if ((address instanceof Inet4Address) == ipv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (IOException ignored) {
        }
        return "";
    }

    /**
     * Hardware address of wlan0, or null when the system hides it.
     */
    static String getMacAddress2(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // A missing wlan0 and a hidden hardware address both give null.
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return null;
            }
            // Lower-case pairs joined by colons, e.g. bytes 0x3C and 0x5A give "3c:5a".
            return hex(mac, "%02x", ":");
        } catch (IOException e) {
            return null;
        }
    }

    static String getSimOperatorName2(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when there is no telephony service; otherwise whatever the SIM reports, which may
        // itself be empty.
        return manager == null ? "" : manager.getSimOperatorName();
    }

    static String getPackageName(Context context) {
        return context.getPackageName();
    }

    static String getScreenWidth(Context context) {
        // Pixel sizes come from the context's display metrics, which follow its current
        // orientation.
        return String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
    }

    static String getScreenHeight(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * "wifi", "mobile", "other", or "none" when offline.
     */
    static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any type other than Wi-Fi and mobile, e.g. Ethernet, gives "other".
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    static String getConnectedBssid(Context context) {
        // The Wi-Fi service is looked up on the application context.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager.getConnectionInfo().getBSSID();
    }

    static List<String> getWifiScanBssids(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<String> bssids = new ArrayList<>();
        // One entry per scan result, in scan order, and the list is empty when there are no
        // results.
        for (ScanResult result : manager.getScanResults()) {
            bssids.add(result.BSSID);
        }
        return bssids;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    static String md5(String text) {
        try {
            // getBytes with a charset name throws UnsupportedEncodingException, which is an
            // IOException, hence the catch; the output is 32 lower-case hex characters.
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")), "%02x", "");
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins each byte's formatted form, putting separator between bytes but never before the
     * first.
     */
    private static String hex(byte[] bytes, String format, String separator) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            // The formatter treats a negative Byte as unsigned, so byte -1 prints as ff rather
            // than with a sign.
            builder.append(String.format(Locale.US, format, b));
        }
        return builder.toString();
    }
}
