// Stand-in for the engine's plugin registry: attaches plugins to the engine and ActivityAware plugins to the
// activity that shows it, and forwards that activity's new intents to the plugins' listeners.
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry.NewIntentListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginRegistry {
  private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
  private final List<NewIntentListener> newIntentListeners = new ArrayList<>();
  private final FlutterPlugin.FlutterPluginBinding binding;
  private Activity activity;

  public PluginRegistry(Context context, BinaryMessenger messenger) {
    binding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), messenger);
  }

  /** Adds a plugin once per class: it is attached to the engine, and to the activity if one is shown. */
  public void add(FlutterPlugin plugin) {
    if (plugins.containsKey(plugin.getClass())) return;
    plugins.put(plugin.getClass(), plugin);
    plugin.onAttachedToEngine(binding);
    if (activity != null && plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(activityBinding());
  }

  public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
    return plugins.get(pluginClass);
  }

  /**
   * Flutter's engine registry first detaches the plugins from an activity already attached; this
   * stub just replaces it, and the old activity's ActivityAware plugins get no
   * onDetachedFromActivity.
   */
  public void attachToActivity(Activity activity) {
    this.activity = activity;
    for (FlutterPlugin plugin : plugins.values()) {
      if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(activityBinding());
    }
  }

  public void onNewIntent(Intent intent) {
    for (NewIntentListener listener : new ArrayList<>(newIntentListeners)) {
      if (listener.onNewIntent(intent)) return;
    }
  }

  public void detachFromActivity() {
    for (FlutterPlugin plugin : plugins.values()) {
      if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onDetachedFromActivity();
    }
    newIntentListeners.clear();
    activity = null;
  }

  /**
   * This calls only onDetachedFromEngine. Flutter's registry first detaches each ActivityAware
   * plugin from an attached activity, so here detachFromActivity has to run before this.
   */
  public void removeAll() {
    for (FlutterPlugin plugin : plugins.values()) plugin.onDetachedFromEngine(binding);
    plugins.clear();
  }

  private ActivityPluginBinding activityBinding() {
    Activity shown = activity;
    return new ActivityPluginBinding() {
      @Override public Activity getActivity() { return shown; }
      @Override public void addOnNewIntentListener(NewIntentListener listener) { newIntentListeners.add(listener); }
    };
  }
}
