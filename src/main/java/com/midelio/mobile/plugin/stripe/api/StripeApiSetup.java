/*
 * Connects a StripeProtocol.StripeApi implementation to three Flutter message channels, one per
 * operation, all decoded with the same StripeCodec. Each handler casts the incoming message to an
 * argument list, takes its first element, rejects null and calls the api. The reply is a map
 * holding either a "result" key set to null or an "error" key holding toErrorMap output. pay and
 * setupIntents reply from their Result callback, so the answer can come after the handler returns,
 * while doNotUseMethod1 replies as soon as its call returns.
 */
package com.midelio.mobile.plugin.stripe.api;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Wires a StripeApi to its message channels. */
public final class StripeApiSetup {
  public static void handlePay(StripeProtocol.StripeApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
    final Map<String, Object> wrapped = new HashMap<>();
    try {
      // A null message, a non-list message or an empty list throws here or on get(0), and the
      // catch below reports it as an error reply.
      ArrayList<Object> args = (ArrayList<Object>) message;
      StripeProtocol.StripePayment argArg = (StripeProtocol.StripePayment) args.get(0);
      // Turning a null argument into an exception routes it through the same catch, so it reaches
      // Flutter with code "NullPointerException".
      if (argArg == null) {
        throw new NullPointerException("argArg unexpectedly null.");
      }
      // The callback shares the wrapped map and the reply with this handler and sends the answer
      // itself.
      StripeProtocol.Result<Void> resultCallback =
          new StripeProtocol.Result<Void>() {
            public void success(Void result) {
              wrapped.put("result", null);
              reply.reply(wrapped);
            }

            public void error(Throwable error) {
              wrapped.put("error", StripeProtocol.toErrorMap(error));
              reply.reply(wrapped);
            }
          };

      // No reply is sent on this path until the api calls success or error on resultCallback.
      api.pay(argArg, resultCallback);
    }
    catch (Error | RuntimeException e) {
      wrapped.put("error", StripeProtocol.toErrorMap(e));
      reply.reply(wrapped);
    }
  }
  /**
   * Same flow as handlePay, but it forwards the payment to setupIntents.
   */
  public static void handleSetupIntents(StripeProtocol.StripeApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
    final Map<String, Object> wrapped = new HashMap<>();
    try {
      ArrayList<Object> args = (ArrayList<Object>) message;
      StripeProtocol.StripePayment argArg = (StripeProtocol.StripePayment) args.get(0);
      if (argArg == null) {
        throw new NullPointerException("argArg unexpectedly null.");
      }
      StripeProtocol.Result<Void> resultCallback =
          new StripeProtocol.Result<Void>() {
            public void success(Void result) {
              wrapped.put("result", null);
              reply.reply(wrapped);
            }

            public void error(Throwable error) {
              wrapped.put("error", StripeProtocol.toErrorMap(error));
              reply.reply(wrapped);
            }
          };

      api.setupIntents(argArg, resultCallback);
    }
    catch (Error | RuntimeException e) {
      wrapped.put("error", StripeProtocol.toErrorMap(e));
      reply.reply(wrapped);
    }
  }
  /**
   * Unlike the other two handlers, the api call is synchronous, so one reply after the try block
   * covers both outcomes.
   */
  public static void handleDoNotUseMethod1(StripeProtocol.StripeApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
    final Map<String, Object> wrapped = new HashMap<>();
    try {
      ArrayList<Object> args = (ArrayList<Object>) message;
      StripeProtocol.StripeErrorData dataArg = (StripeProtocol.StripeErrorData) args.get(0);
      if (dataArg == null) {
        throw new NullPointerException("dataArg unexpectedly null.");
      }
      api.doNotUseMethod1(dataArg);
      wrapped.put("result", null);
    }
    catch (Error | RuntimeException e) {
      wrapped.put("error", StripeProtocol.toErrorMap(e));
    }
    reply.reply(wrapped);
  }

  /** The codec used by StripeApi. */
  public static MessageCodec<Object> getCodec() {
    // All three channels share this singleton so custom type bytes 128 and 129 decode to
    // StripeErrorData and StripePayment.
    return StripeProtocol.StripeCodec.INSTANCE;
  }

  /**Sets up an instance of `StripeApi` to handle messages from the `messenger`. */
  public static void setUp(BinaryMessenger binaryMessenger, StripeProtocol.StripeApi api) {
    {
      // Messages sent on the messenger under this channel name reach handlePay.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.StripeApi.pay", getCodec());
      // A null api unregisters the handler, so setUp(messenger, null) detaches all three channels.
      if (api != null) {
        channel.setMessageHandler((message, reply) -> handlePay(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.StripeApi.setupIntents", getCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> handleSetupIntents(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.StripeApi.doNotUseMethod1", getCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> handleDoNotUseMethod1(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
