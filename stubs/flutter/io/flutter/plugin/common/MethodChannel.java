// Stand-in for Flutter's MethodChannel (platform side): decodes the method calls that arrive on the channel,
// hands them to the handler and encodes its replies (none for notImplemented; an exception becomes an error).
package io.flutter.plugin.common;

public class MethodChannel {
  private final BinaryMessenger messenger;
  private final String name;
  private final StandardMethodCodec codec = StandardMethodCodec.INSTANCE;

  public MethodChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
      Result result = new Result() {
        @Override public void success(Object value) { reply.reply(codec.encodeSuccessEnvelope(value)); }
        @Override public void error(String code, String message, Object details) {
          reply.reply(codec.encodeErrorEnvelope(code, message, details));
        }
        @Override public void notImplemented() { reply.reply(null); }
      };
      try {
        handler.onMethodCall(codec.decodeMethodCall(message), result);
      } catch (RuntimeException e) {
        result.error("error", e.getMessage(), null);
      }
    });
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }
}
