package com.youzan.i18n.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays Flutter's part for tests and the start: the Dart side of an engine (method calls, Pigeon messages,
 * event channel listeners, every reply and event kept in order as text) and the system's part for the
 * activities the calls start (each is opened; a result it finishes with goes back to the activity that asked).
 */
public final class FlutterHost {
  private final BinaryMessenger dart;
  private final StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
  /** Every reply and event as "channel method -> value" or "channel event value", in arrival order. */
  public final List<String> received = new ArrayList<>();
  /** The activities opened by settle, in order. */
  public final List<Activity> opened = new ArrayList<>();
  /** Started intents for activities outside the app (e.g. the store listing), in order. */
  public final List<Intent> startedOutside = new ArrayList<>();
  private Consumer<String> onReceive = line -> { };
  /** The launcher activity, when the host was started by launch. */
  public ActivityController<? extends Activity> main;

  public FlutterHost(FlutterEngine engine) {
    dart = engine.getDartExecutor().getDartMessenger();
  }

  /**
   * The app as the system starts it: the manifest's launcher activity (MainActivity) comes up with the given
   * extras, and its engine registers the app's plugins.
   */
  public static FlutterHost launch(Bundle extras) {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    if (extras != null) intent.putExtras(extras);
    ActivityController<? extends Activity> main;
    try {
      main = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
    FlutterHost host = new FlutterHost(((FlutterFragmentActivity) main.get()).getFlutterEngine());
    host.main = main;
    return host;
  }

  public void onReceive(Consumer<String> listener) {
    onReceive = listener;
  }

  public void invoke(String channel, String method, Object arguments) {
    dart.send(channel, codec.encodeMethodCall(new MethodCall(method, arguments)),
        reply -> receive(channel + " " + method + " -> " + describe(reply)));
  }

  /** Listens on an event channel with the given key; its events are received from then on. */
  public void listen(String channel, Object key) {
    dart.setMessageHandler(channel, (event, reply) -> receive(channel + " event " + describe(event)));
    invoke(channel, "listen", key);
  }

  /** Sends a message through the channel's own codec, as Pigeon's generated Dart code does. */
  public void send(String channel, Object message, MessageCodec<Object> messageCodec) {
    dart.send(channel, messageCodec.encodeMessage(message), reply -> receive(channel + " -> " + messageCodec.decodeMessage(reply)));
  }

  /** Runs the main looper and opens every activity started meanwhile, until nothing more happens. */
  public void settle(Consumer<Activity> onOpen) {
    Intent next;
    do {
      shadowOf(Looper.getMainLooper()).idle();
      next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if (next != null && next.getComponent() == null) {
        startedOutside.add(next);
      } else if (next != null) {
        open(next, onOpen);
      }
    } while (next != null);
  }

  /** Settles until count replies and events have arrived, for work that answers from other threads (10 s at most). */
  public void await(int count) throws InterruptedException {
    long end = System.currentTimeMillis() + 10_000;
    settle(activity -> { });
    while (received.size() < count && System.currentTimeMillis() < end) {
      Thread.sleep(10);
      settle(activity -> { });
    }
  }

  private void open(Intent intent, Consumer<Activity> onOpen) {
    Activity caller = null;
    for (Activity activity : opened) {
      ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
      if (request != null && request.intent.filterEquals(intent) && !activity.isFinishing()) {
        caller = activity;
      }
    }
    if (caller != null) shadowOf(caller).getNextStartedActivityForResult();
    Activity activity;
    try {
      activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
          .setup().get();
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
    opened.add(activity);
    onOpen.accept(activity);
    if (caller != null && activity.isFinishing()) {
      shadowOf(caller).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }
  }

  private String describe(ByteBuffer envelope) {
    if (envelope == null) return "notImplemented";
    try {
      return String.valueOf(codec.decodeEnvelope(envelope));
    } catch (FlutterException e) {
      return "error " + e.code + " " + e.getMessage() + (e.details == null ? "" : " " + e.details);
    }
  }

  private void receive(String line) {
    received.add(line);
    onReceive.accept(line);
  }
}
