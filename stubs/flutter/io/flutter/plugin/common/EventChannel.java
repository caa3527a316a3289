// Stand-in for Flutter's EventChannel (platform side): "listen" and "cancel" calls from the other side reach the
// stream handler; each event goes back on the same channel as a success or error envelope.
package io.flutter.plugin.common;

public final class EventChannel {
  private final BinaryMessenger messenger;
  private final String name;
  private final StandardMethodCodec codec = StandardMethodCodec.INSTANCE;

  public EventChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setStreamHandler(StreamHandler handler) {
    messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
      MethodCall call = codec.decodeMethodCall(message);
      if ("listen".equals(call.method)) {
        handler.onListen(call.arguments, new EventSink() {
          @Override public void success(Object event) { messenger.send(name, codec.encodeSuccessEnvelope(event), null); }
          @Override public void error(String code, String message, Object details) {
            messenger.send(name, codec.encodeErrorEnvelope(code, message, details), null);
          }
        });
      } else if ("cancel".equals(call.method)) {
        handler.onCancel(call.arguments);
      } else {
        reply.reply(null);
        return;
      }
      reply.reply(codec.encodeSuccessEnvelope(null));
    });
  }

  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  public interface EventSink {
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);
  }
}
