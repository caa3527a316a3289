// Stand-in for Flutter's ActivityPluginBinding: the activity, and the listeners it forwards new intents to.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {
  Activity getActivity();

  void addOnNewIntentListener(PluginRegistry.NewIntentListener listener);
}
