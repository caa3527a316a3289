package com.youzan.i18n.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.midelio.mobile.plugin.stripe.api.StripeApiSetup;
import com.midelio.mobile.plugin.stripe.api.StripeProtocol;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/**
 * The start (README "Start"; named so that surefire does not run it): Robolectric creates the application from
 * the manifest, the launcher activity comes up, and this plays the Dart side. Each line of the calls file (or of
 * standard input) is `<channel> <method> <json arguments>`; `<channel> listen <key>` listens on an event channel;
 * `dev.flutter.pigeon.StripeApi <method> <payment json>` sends a Pigeon message. Every reply and event is printed;
 * in native graphics mode (the launch profile's choice except on Linux Arm), every screen that opens is written as
 * a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllValueApplication.class)
public class AppLauncher {
  private final File screens = new File("target/screens");
  private int shots;

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    System.out.println("application: " + app.getClass().getName());
    FlutterHost host = FlutterHost.launch(null);
    screenshot(host.main.get());
    host.onReceive(line -> System.out.println("< " + line));
    Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    int outside = 0;
    String calls = System.getProperty("calls", "");
    BufferedReader in = calls.isEmpty() ? new BufferedReader(new InputStreamReader(System.in)) : Files.newBufferedReader(Paths.get(calls));
    for (String line; (line = in.readLine()) != null; ) {
      String[] parts = line.trim().split("\\s+", 3);
      if (parts.length < 2 || parts[0].startsWith("#")) continue;
      System.out.println("> " + line.trim());
      String json = parts.length > 2 ? parts[2] : "null";
      if (parts[1].equals("listen")) {
        host.listen(parts[0], gson.fromJson(json, Object.class));
      } else if (parts[0].startsWith("dev.flutter.pigeon.")) {
        host.send(parts[0] + "." + parts[1], Collections.singletonList(gson.fromJson(json, StripeProtocol.StripePayment.class)),
            StripeApiSetup.getCodec());
      } else {
        host.invoke(parts[0], parts[1], gson.fromJson(json, Object.class));
      }
      // Work that answers from other threads gets a moment to arrive.
      for (int i = 0; i < 20; i++) {
        host.settle(this::screenshot);
        Thread.sleep(50);
      }
      while (outside < host.startedOutside.size()) System.out.println("started outside the app: " + host.startedOutside.get(outside++).toUri(0));
    }
    System.out.println("done: " + host.received.size() + " replies and events, " + shots + " screens");
  }

  private void screenshot(Activity activity) {
    shadowOf(Looper.getMainLooper()).idle();
    if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) return;
    View root = activity.getWindow().getDecorView();
    if (root.getWidth() == 0 || root.getHeight() == 0) return;
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    screens.mkdirs();
    File file = new File(screens, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
    try (OutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
    System.out.println("screen: " + file);
  }
}
