package io.flutter.plugins;

import com.i18n.mobile.track.plugin.I18nTrackPlugin;
import com.midelio.i18n_push_plugin.I18nPushPlugin;
import com.midelio.mobile.plugin.stripe.I18nStripePlugin;
import com.youzan.i18n.mobile.plugin.INPluginMethodChannel;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins with an engine. FlutterFragmentActivity calls it when it
 * configures its engine.
 */
public final class GeneratedPluginRegistrant {
  public static void registerWith(FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new I18nPushPlugin());
    flutterEngine.getPlugins().add(new I18nStripePlugin());
    flutterEngine.getPlugins().add(new INPluginMethodChannel());
    flutterEngine.getPlugins().add(new I18nTrackPlugin());
  }
}
