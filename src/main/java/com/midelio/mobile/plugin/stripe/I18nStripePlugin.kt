/*
 * Flutter plugin entry point that connects the Stripe message channel to an implementation backed
 * by the application context while the plugin is attached to an engine.
 */
package com.midelio.mobile.plugin.stripe

import com.midelio.mobile.plugin.stripe.api.StripeApiSetup
import com.midelio.mobile.plugin.stripe.impl.StripeApiImpl
import io.flutter.embedding.engine.plugins.FlutterPlugin

class I18nStripePlugin : FlutterPlugin {

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        val context = binding.applicationContext
        // Registers handlers on this engine's messenger, using the application context because it
        // outlives any single activity.
        StripeApiSetup.setUp(messenger,StripeApiImpl(context))
    }

    /**
     * Clears the message handlers registered in onAttachedToEngine.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        StripeApiSetup.setUp(binding.binaryMessenger, null)
    }
}
