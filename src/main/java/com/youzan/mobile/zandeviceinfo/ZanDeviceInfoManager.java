/*
 * Collects device, app, network, root-status and motion-sensor facts behind static methods, mostly
 * by delegating to DeviceInfoUtils, CPUManager and Android system services through one shared
 * application Context. init stores that context once and starts a background thread that waits a
 * while for phone-state and location permissions, builds a DeviceInfo, and hashes its stable JSON
 * with MD5. When that hash differs from the one kept in SharedPreferences, the thread POSTs the
 * device JSON, with any stored dfp and rdfp, to the fingerprint endpoint, then stores the returned
 * ids and the new hash. Getters that read appContext need init to have run first. Each startFetch
 * method fetches the shared SensorManager and replaces its own listener field, which its stop
 * method later unregisters.
 */
package com.youzan.mobile.zandeviceinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.youzan.mobile.zandeviceinfo.api.OnAccelerometerChangeListener;
import com.youzan.mobile.zandeviceinfo.api.OnGyroscopeChangeListener;
import com.youzan.mobile.zandeviceinfo.api.OnOrientationChangeListener;
import com.youzan.mobile.zandeviceinfo.entity.DeviceInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ZanDeviceInfoManager {

    public static final String HTTPS_FP_YOUZANYUN_COM_DFP = "https://fp.dfp-service.example/dfp";
    public static final String UTF_8 = "UTF-8";
    /**
     * Null until initSensorManager runs, which each startFetch method does first; the stop methods
     * dereference it, so they need a prior start.
     */
    private static SensorManager sensorManager;

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Reads the secure-settings ANDROID_ID through appContext, so init must already have set
        // it.
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppName() {
        return DeviceInfoUtils.getAppName(appContext);
    }

    public static String getAppSignatureSHA1() {
        return DeviceInfoUtils.getSignatureSha1(appContext);
    }

    public static String getAppVersion() {
        return DeviceInfoUtils.getVersionName(appContext);
    }

    public static long getAvailableExternalMemorySize() {
        return DeviceInfoUtils.getAvailableExternalStorage();
    }

    public static long getAvailableMemorySize() {
        return DeviceInfoUtils.getMemAvailable();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getCPUArch() {
        return Build.CPU_ABI;
    }

    public static String getCPUFreq() {
        return CPUManager.getCurCpuFreq();
    }

    public static String getCPUUsage() {
        return CPUManager.getCpuUsage();
    }

    /**
     * Returns the "dfp" value cached in preferences; it stays null until the background
     * registration has saved a server response.
     */
    public static String getDFP() {
        return getDFP(appContext);
    }

    /**
     * Uses the activity's display metrics; for example, a 320 dpi screen reports 2.0 against the
     * 160 dpi baseline.
     */
    public static float getDensity(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    /**
     * Any failure, such as a SecurityException without READ_PHONE_STATE, or a null id gives ""
     * here, whereas getUDID gives null for the same cases.
     */
    public static String getIMEI() {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String temp = tm.getDeviceId();
            imei = temp != null ? temp : "";
        } catch (Exception ignore) {
            //ignore exception.
        }

        return imei;
    }

    /**
     * Same pattern as getIMEI: the subscriber id, or "" when it is null or the call throws.
     */
    public static String getIMSI() {
        String imsi = "";
        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String temp = tm.getSubscriberId();
            imsi = temp != null ? temp : "";
        } catch (Exception ignore) {
            //ignore exception.
        }

        return imsi;
    }

    public static String getIPAddress() {
        return DeviceInfoUtils.getIpAddress(true);
    }

    /**
     *  @deprecated location is no longer updated.
     * @return latitude
     */
    @Deprecated
    public static Double getLat() {
        return latitude;
    }

    public static String getLinuxKernelInfo() {
        return CPUManager.getKernelVersion();
    }

    /**
     *  @deprecated location is no longer updated.
     * @return longitude
     */
    @Deprecated
    public static Double getLng() {
        return longitude;
    }

    public static String getMacAddress() {
        return DeviceInfoUtils.getMacAddress2(appContext);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static long getMemorySize() {
        return DeviceInfoUtils.getMemTotal();
    }

    /**
     * Unlike getIMEI there is no try/catch, so any exception from the telephony service reaches
     * the caller.
     */
    public static String getNetworkCountryIso() {
        TelephonyManager telManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getNetworkCountryIso();
    }

    public static String getNetworkType() {
        return DeviceInfoUtils.getNetworkType(appContext);
    }

    /**
     * Returns the raw TelephonyManager network-type constant; getNetworkType gives
     * DeviceInfoUtils' string form, which isWifi compares with "wifi".
     */
    public static int getNetworkTypeCode() {
        TelephonyManager telManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getNetworkType();
    }

    public static int getNumberOfCPUCores() {
        return CPUManager.getNumberOfCPUCores();
    }

    public static String getOSSystem() {
        return "Android";
    }

    public static String getOSSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOperatorName() {
        return DeviceInfoUtils.getSimOperatorName2(appContext);
    }

    public static String getPackageName() {
        return DeviceInfoUtils.getPackageName(appContext);
    }

    public static String getPhoneName() {
        return Build.DEVICE;
    }

    /**
     * PREF_KEY_WATERMARK names the same preferences file as PREF_KEY_DEVICE_INFOS, so this reads
     * the rdfp written by saveServerResponse, or null before any save.
     */
    public static String getRDFP() {
        return getStringPref(appContext, PREF_KEY_WATERMARK, "rdfp", null);
    }

    public static String getScreenHeight() {
        return DeviceInfoUtils.getScreenHeight(appContext);
    }

    public static String getScreenWidth() {
        return DeviceInfoUtils.getScreenWidth(appContext);
    }

    /**
     * Reads the SIM card serial, not a hardware serial; "" on null or any exception.
     */
    public static String getSerialNumber() {
        String serialNumber = "";
        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String temp = tm.getSimSerialNumber();
            serialNumber = temp != null ? temp : "";

        } catch (Exception ignore) {
            //ignore exception.
        }

        return serialNumber;
    }

    public static long getTotalExternalMemorySize() {
        return DeviceInfoUtils.getTotalExternalStorage();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Deprecated
    public static String getUDID() {
        // On API 23 and above, returns null without READ_PHONE_STATE; it also returns null with no
        // telephony service or on SecurityException, otherwise whatever getDeviceId gives, which
        // may itself be null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && PackageManager.PERMISSION_GRANTED != appContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }

        try {
            final TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return null;
            }

            return tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static long getUnavailableExternalMemorySize() {
        return DeviceInfoUtils.getUsedExternalStorage();
    }

    /**
     * Returns the same value as getManufacturer.
     */
    public static String getVID() {
        return Build.MANUFACTURER;
    }

    public static String getWifiBSSID() {
        // Goes through the application context's WifiManager and reads the BSSID of the current
        // connection info.
        WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info.getBSSID();
    }

    public static String getWifiBSSIDMacAddress() {
        return DeviceInfoUtils.getConnectedBssid(appContext);
    }

    public static List<String> getWifiList() {
        return DeviceInfoUtils.getWifiScanBssids(appContext);
    }

    public static String getWifiSSID() {
        WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info.getSSID();
    }

    /**
     * Set on the first init call before the worker thread starts, so every later call returns at
     * once even while that thread runs.
     */
    private static boolean initialized = false;
    /**
     * 最多等待5轮，如果轮训完权限仍未获取到，会视为无权限。
     */
    private static int maxWaitRound = 3;
    /**
     * 每轮等待时间，单位为ms。最大12s。
     */
    private static int millisPerRound;

    /**
     * Application context stored by init and read by most getters and by the registration thread.
     */
    private static Context appContext = null;
    private static Double longitude = null;
    private static Double latitude = null;
    /**
     * Built on the registration thread; its stableJson is what gets hashed and sent.
     */
    private static DeviceInfo deviceInfo;
    /**
     * Preferences file holding the keys "dfp", "rdfp" and "hash".
     */
    private static final String PREF_KEY_DEVICE_INFOS = "com.youzan.mobile.deviceInfoPrefs";
    private static final String PREF_KEY_WATERMARK = PREF_KEY_DEVICE_INFOS;
    /**
     * One field per sensor type so the stop method unregisters the exact instance its start method
     * registered.
     */
    private static SensorEventListener orientationListener;
    private static SensorEventListener accelerometerListener;
    private static SensorEventListener gyroscopeListener;

    public static void init(Context context) {
        init(context, null);
    }

    public static void init(Context context, String ignoreParam) {
        if (initialized) {
            return;
        }
        // Marked before anything else so a second init cannot start a second registration thread.
        initialized = true;
        // Only the application context is kept, so the passed Activity or other context is not
        // held.
        appContext = context.getApplicationContext();

        // Runs off the caller's thread because waitForPermission may sleep and sendRequest does
        // blocking network I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Collection proceeds after the wait whether or not the permissions were granted.
                waitForPermission();

                deviceInfo = new DeviceInfo(
                        getAppVersion(),
                        getOSSystem(),
                        getOSSystemVersion(),
                        getScreenWidth(),
                        getScreenHeight(),
                        getDeviceType(),
                        getPhoneName(),
                        getAndroidId(),
                        null,
                        getVID(),
                        getNetworkType(),
                        getIPAddress(),
                        getRDFP(),
                        getDFP());


                SharedPreferences prefs = appContext.getSharedPreferences(
                        PREF_KEY_DEVICE_INFOS, Context.MODE_PRIVATE);
                // 读取本地磁盘中的设备指纹摘要、设备指纹、再算一次当前设备指纹摘要；
                String currentHash;
                String dfp = prefs.getString("dfp", null);
                String rdfp = prefs.getString("rdfp", null);
                JSONObject deviceJson;
                String hash = prefs.getString("hash", null);
                // The MD5 of the stable JSON is the change detector: on first run no hash is
                // stored, null differs from it, and a request is sent; an unchanged device skips
                // the network entirely.
                deviceJson = deviceInfo.stableJson();
                currentHash = DeviceInfoUtils.md5(deviceJson.toString());

                // TextUtils.equals treats two nulls as equal and null versus a value as different.
                if (!TextUtils.equals(hash, currentHash)) {
                    String deviceJsonStr = deviceJson.toString();
                    long date = System.currentTimeMillis();
                    JSONObject request = new JSONObject();
                    try {
                        // The device JSON is sent as a string, not a nested object; the
                        // Device-Length header carries that string's length.
                        request.put("device", deviceJsonStr);
                        if (dfp != null) {
                            request.put("dfp", dfp);
                        }
                        if (rdfp != null) {
                            request.put("rdfp", rdfp);
                        }
                        // The same timestamp is sent as the "date" field and as the Date header.
                        request.put("date", date);
                        request.put("type", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    boolean success = false;
                    int network_retry_count = 0;
                    HttpResult result = new HttpResult();

                    // At most two attempts, stopping at the first 2xx; for example a 500 then a
                    // 200 makes two calls, and if both fail result holds the second attempt's
                    // outcome.
                    while (network_retry_count < 2 && !success) {
                        List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
                        headers.add(new Pair<String, String>("Date", String.valueOf(date)));
                        headers.add(new Pair<String, String>("Device-Length", String.valueOf(deviceJsonStr.length())));
                        headers.add(new Pair<String, String>("Content-Type", " application/json"));

                        result = sendRequest(HTTPS_FP_YOUZANYUN_COM_DFP,
                                "POST", headers, request);

                        success = result.isSuccess();
                        network_retry_count += 1;
                    }
                    // Saving depends on the content type and body, not on success; for error
                    // statuses getInputStream throws in sendRequest, so body stays null and
                    // nothing is saved.
                    if (result.contentType != null &&
                            result.contentType.contains("json") && result.body != null) {
                        saveServerResponse(currentHash, result.body);
                    }
                }
            }
        }).start();
    }

    /**
     *
     * @return true when the current network type is wifi
     */
    public static boolean isWifi() {
        return "wifi".equals(DeviceInfoUtils.getNetworkType(appContext));
    }

    /**
     *
     * @return True: 越狱; False: 没越狱
     */
    public static boolean isDeviceRooted() {
        // Probes run left to right with short-circuiting: test-keys tag, Superuser.apk file,
        // busybox, the /data write test, then executing su, so later probes run only when the
        // earlier ones are false.
        if (hasTestKeys() || hasSuperuserApk() || isRootedByBusybox() || isRootedByFileTest() || isRootedBySuExec()) {
            return true;
        }
        return false;
    }

    private static boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        // Build.TAGS may be null, hence the guard before contains.
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Starts su, sends exit, and counts exit code 0 as rooted; if su cannot be started, exec
     * throws and the result is false.
     */
    private static synchronized boolean isRootedBySuExec() {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("exit\n");
            os.flush();
            // Blocks until the su process ends, so a su that waits for user approval holds this
            // call.
            int exitValue = process.waitFor();
            return exitValue == 0;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean hasSuperuserApk() {
        try {
            File file = new File("/system/app/Superuser.apk");
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * runCommand returns null only when the command cannot be started, so any started busybox df,
     * even with empty output, reports rooted.
     */
    private static synchronized boolean isRootedByBusybox() {
        try {
            String beforeOpText = "busybox";
            String afterOpText = "df";
            ArrayList<String> output = runCommand(new String[]{beforeOpText, afterOpText});
            if (output != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only when the text read back from /data/su_test equals the written "test_ok"; a failed
     * write or read gives null from readTestFile and hence false.
     */
    private static synchronized boolean isRootedByFileTest() {
        try {
            String result = "test_ok";
            writeTestFile(result);
            return result.equals(readTestFile());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the whole file in 1024-byte chunks and decodes it with the platform default charset;
     * returns null on any exception, including a missing file.
     */
    private static String readTestFile() {
        String fileName = "/data/su_test";
        File file = new File(fileName);
        try {
            FileInputStream inputStream = new FileInputStream(file);
            try {
                byte[] bytes = new byte[1024];
                int readLen;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // read returns -1 at end of file, which ends the loop.
                while ((readLen = inputStream.read(bytes)) > 0) {
                    stream.write(bytes, 0, readLen);
                }
                return stream.toString();
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The Boolean result is ignored by isRootedByFileTest, which relies on the read-back
     * comparison instead.
     */
    private static Boolean writeTestFile(String text) {
        String fileName = "/data/su_test";
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(fileName);
            fileOutputStream.write(text.getBytes());
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void initSensorManager() {
        sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Collects standard output line by line until end of stream; standard error is not read.
     * Returns null only when exec throws, and a read error leaves the lines gathered so far.
     */
    private static ArrayList<String> runCommand(String[] command) {
        String line;
        ArrayList<String> fullOutput = new ArrayList<>();
        Process localProcess;
        try {
            localProcess = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            return null;
        }
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(localProcess.getOutputStream()));
        BufferedReader in = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
        try {
            while ((line = in.readLine()) != null) {
                fullOutput.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            localProcess.destroy();
        }
        return fullOutput;
    }

    /**
     * Fields stay at their defaults (0 and nulls) when the request fails before a response, so
     * isSuccess is then false.
     */
    static class HttpResult {
        public int statusCode;
        public String contentType;
        public String body;

        public boolean isSuccess() {
            // Only 2xx counts; for example 204 is success and 304 is not.
            return statusCode >= 200 && statusCode < 300;
        }
    }

    private static String getStringPref(Context context, String prefsName, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    /**
     * Expects a body like {"data":{"dfp":...,"rdfp":...}}; a missing key throws JSONException
     * before the edit, so the hash is not stored either and the next init sends again.
     */
    private static void saveServerResponse(String hash, String strBody) {
        try {
            Context context = appContext;
            SharedPreferences prefs = context.getSharedPreferences(
                    PREF_KEY_DEVICE_INFOS, Context.MODE_PRIVATE);
            JSONObject body = new JSONObject(strBody);
            JSONObject data = body.getJSONObject("data");

            // apply writes asynchronously; the three keys are committed together in one edit.
            prefs.edit()
                    .putString("dfp", data.getString("dfp"))
                    .putString("rdfp", data.getString("rdfp"))
                    .putString("hash", hash).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never throws for URL or I/O errors; it prints them and returns an HttpResult with whatever
     * fields were set before the failure.
     */
    private static HttpResult sendRequest(String urlString, String method,
                                          List<Pair<String, String>> headers, JSONObject params) {

        URL url;
        HttpsURLConnection httpUrlConnection = null;
        OutputStream os = null;
        BufferedReader reader = null;
        HttpResult result = new HttpResult();

        try {
            // Create connection
            url = new URL(urlString);
            httpUrlConnection = (HttpsURLConnection) url.openConnection();

            if (httpUrlConnection != null) {
                // Create connection options
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setUseCaches(false);

                httpUrlConnection.setRequestMethod(method);

                for (Pair<String, String> h : headers) {
                    httpUrlConnection.setRequestProperty(h.first, h.second);
                }

                os = httpUrlConnection.getOutputStream();
                // The body is the params JSON encoded as UTF-8.
                os.write(params.toString().getBytes(UTF_8));
                os.flush();

                // Reading the response code completes the request, so headers and body must be
                // written before this point.
                result.statusCode = httpUrlConnection.getResponseCode();
                httpUrlConnection.getResponseMessage();
                result.contentType = httpUrlConnection.getContentType();
                // For 4xx and 5xx statuses getInputStream throws IOException, leaving statusCode
                // and contentType set but body null.
                reader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream(), UTF_8));

                StringBuilder buffer = new StringBuilder();

                String temp;
                // readLine strips line breaks, so a multi-line body is joined into one line, which
                // still parses as JSON.
                while ((temp = reader.readLine()) != null) {
                    buffer.append(temp);
                }
                result.body = buffer.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Streams are closed and the connection released whether or not an exception occurred.
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return result;
    }

    @Deprecated
    public static void updateLocation() {
    }

    /**
     * start fetch Accelerometer
     */
    public static void startFetchAccelerometer(final OnAccelerometerChangeListener listener) {
        // The SensorManager is fetched again on each start, and any previous accelerometer
        // listener is removed first, so only one is ever registered.
        initSensorManager();
        stopFetchAccelerometer();
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        accelerometerListener = new SensorEventListener() {
            private float lastX = 0;
            private float lastY = 0;
            private float lastZ = 0;
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                long timestamp = sensorEvent.timestamp;
                float x = sensorEvent.values[0];
                float y = sensorEvent.values[1];
                float z = sensorEvent.values[2];
                // Consecutive identical readings are dropped; since the last values start at 0, an
                // all-zero first reading is dropped too.
                if (x == lastX && y == lastY && z == lastZ) {
                    return;
                }
                lastX = x;
                lastY = y;
                lastZ = z;
                // SensorEvent.timestamp is in nanoseconds.
                listener.onAccelerometerChanged(x, y, z, timestamp);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
                //nothing
            }
        };
        // Registered at the normal delay rate; events keep arriving until stopFetchAccelerometer
        // unregisters this listener.
        sensorManager.registerListener(accelerometerListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * stop fetch Accelerometer
     */
    public static void stopFetchAccelerometer() {
        sensorManager.unregisterListener(accelerometerListener);
    }

    /**
     * start fetch Gyroscope
     */
    public static void startFetchGyroscope(final OnGyroscopeChangeListener listener) {
        // Same sequence as the accelerometer: refresh the manager, remove any old listener,
        // register a new one.
        initSensorManager();
        stopFetchGyroscope();
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        gyroscopeListener = new SensorEventListener() {
            private float lastX = 0;
            private float lastY = 0;
            private float lastZ = 0;
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                long timestamp = sensorEvent.timestamp;
                float x = sensorEvent.values[0];
                float y = sensorEvent.values[1];
                float z = sensorEvent.values[2];
                // Unchanged readings, including an all-zero first one, are not forwarded to the
                // listener.
                if (x == lastX && y == lastY && z == lastZ) {
                    return;
                }
                lastX = x;
                lastY = y;
                lastZ = z;
                listener.onGyroscopeChanged(x, y, z, timestamp);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
                //nothing
            }
        };
        sensorManager.registerListener(gyroscopeListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * stop fetch Gyroscope
     */
    public static void stopFetchGyroscope() {
        sensorManager.unregisterListener(gyroscopeListener);
    }

    /**
     * start fetch device orientation
     */
    public static void startFetchOrientation(final OnOrientationChangeListener listener) {
        // Same replace-then-register sequence, for the orientation sensor.
        initSensorManager();
        stopFetchOrientation();
        // The orientation sensor reports azimuth, pitch and roll in degrees as values 0, 1 and 2.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        orientationListener = new SensorEventListener() {
            private float lastX = 0;
            private float lastY = 0;
            private float lastZ = 0;
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                long timestamp = sensorEvent.timestamp;
                float x = sensorEvent.values[0];
                float y = sensorEvent.values[1];
                float z = sensorEvent.values[2];
                if (x == lastX && y == lastY && z == lastZ) {
                    return;
                }
                lastX = x;
                lastY = y;
                lastZ = z;
                listener.onOrientationChanged(x, y, z, timestamp);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
                //nothing
            }
        };
        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * stop fetch device orientation
     */
    public static void stopFetchOrientation() {
        sensorManager.unregisterListener(orientationListener);
    }

    /**
     *  set milliseconds per wait round, capped at 12000.
     */
    public static void setMillisPerRound(int millis) {
        // Only the upper bound is applied; for example 20000 becomes 12000 and 500 stays 500.
        millisPerRound = (millis > 12000) ? 12000 : millis;
    }

    /**
     *  set max wait rounds, capped at 5.
     */
    public static void setMaxWaitRound(int rounds) {
        // For example 8 becomes 5 and 2 stays 2.
        maxWaitRound = rounds > 5 ? 5 : rounds;
    }

    /**
     * Takes its own context, so it works without init having set appContext.
     */
    public static String getDFP(Context context) {
        return getStringPref(context, PREF_KEY_DEVICE_INFOS, "dfp", null);
    }

    /**
     * Below API 23 permissions are granted at install time, so there is nothing to wait for.
     */
    private static void waitForPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // All three permissions must be granted; any one missing keeps the polling going.
        boolean enabled = (PackageManager.PERMISSION_GRANTED == appContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE))
                && (PackageManager.PERMISSION_GRANTED == appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION))
                && (PackageManager.PERMISSION_GRANTED == appContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION));

        int breakLoop = 0;
        // Worst case waits maxWaitRound × millisPerRound, for example 3 × 2000 ms = 6000 ms, then
        // returns regardless.
        while (!enabled && breakLoop < maxWaitRound) {

            try {
                // An interrupt is printed and the round still counts, so the loop continues.
                Thread.sleep(millisPerRound);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            enabled = (PackageManager.PERMISSION_GRANTED == appContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE))
                    && (PackageManager.PERMISSION_GRANTED == appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION))
                    && (PackageManager.PERMISSION_GRANTED == appContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
            breakLoop++;
        }
    }
}
