// Stand-in for Flutter's io.flutter.plugin.common.PluginRegistry: the new-intent listener plugins add.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
  interface NewIntentListener {
    /** True when the listener handled the intent. */
    boolean onNewIntent(Intent intent);
  }
}
