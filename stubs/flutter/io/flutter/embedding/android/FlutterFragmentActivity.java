// Stand-in for Flutter's FlutterFragmentActivity (the Flutter host is not served): creates an engine, lets
// configureFlutterEngine register the plugins (by default the app's GeneratedPluginRegistrant, found by reflection
// as Flutter does), attaches the ActivityAware ones and forwards new intents. Its screen is an empty surface:
// no Dart runs to draw on it.
package io.flutter.embedding.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends FragmentActivity {
  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterEngine = new FlutterEngine(this);
    configureFlutterEngine(flutterEngine);
    flutterEngine.getPlugins().attachToActivity(this);
    setContentView(new View(this));
  }

  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    try {
      Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
          .getMethod("registerWith", FlutterEngine.class)
          .invoke(null, flutterEngine);
    } catch (Exception e) {
      Log.d("FlutterFragmentActivity", "No plugins registered: " + e);
    }
  }

  /** The engine this activity shows; null before onCreate and after onDestroy. */
  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    flutterEngine.getPlugins().onNewIntent(intent);
  }

  @Override
  protected void onDestroy() {
    flutterEngine.getPlugins().detachFromActivity();
    flutterEngine.destroy();
    flutterEngine = null;
    super.onDestroy();
  }
}
