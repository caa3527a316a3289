/*
 * Checks the device info manager after init with the Robolectric application. It covers the app's
 * package, name and version, a screen width matching the display metrics, positive CPU core and
 * memory figures, and a null DFP. It then marks a connected Wi-Fi network as active on the shadow
 * connectivity service. Finally it registers a linear-acceleration sensor and follows the
 * accelerometer samples from start to stop.
 */
package com.youzan.mobile.zandeviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZanDeviceInfoManagerTest {

    @Test
    public void describesTheAppAndDeviceAndStreamsSensorChanges() {
        Application app = RuntimeEnvironment.getApplication();
        ZanDeviceInfoManager.init(app);

        assertEquals("com.youzan.i18n.shop", ZanDeviceInfoManager.getPackageName());
        assertEquals("AllValue", ZanDeviceInfoManager.getAppName());
        assertEquals("1.7.0", ZanDeviceInfoManager.getAppVersion());
        // Compared as text, because getScreenWidth returns a String.
        assertEquals(String.valueOf(app.getResources().getDisplayMetrics().widthPixels), ZanDeviceInfoManager.getScreenWidth());
        assertTrue(ZanDeviceInfoManager.getNumberOfCPUCores() > 0);
        assertTrue(ZanDeviceInfoManager.getMemorySize() > 0);
        assertNull(ZanDeviceInfoManager.getDFP());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ZanDeviceInfoManager.isWifi());

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The sensor is registered as TYPE_LINEAR_ACCELERATION, and the samples show
        // startFetchAccelerometer listens on that type.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowSensors.addSensor(sensor);
        List<String> samples = new ArrayList<>();
        ZanDeviceInfoManager.startFetchAccelerometer((x, y, z, timestamp) -> samples.add(x + "," + y + "," + z));
        // The identical event is delivered twice before stop, yet only one sample "1.0,0.0,0.0" is
        // expected. The delivery after stopFetchAccelerometer adds nothing.
        SensorEvent event = SensorEventBuilder.newBuilder(sensor, new float[]{1f, 0f, 0f}).setTimestamp(5).build();
        shadowSensors.sendSensorEventToListeners(event);
        shadowSensors.sendSensorEventToListeners(event);
        ZanDeviceInfoManager.stopFetchAccelerometer();
        shadowSensors.sendSensorEventToListeners(event);

        assertEquals(List.of("1.0,0.0,0.0"), samples);
    }
}
