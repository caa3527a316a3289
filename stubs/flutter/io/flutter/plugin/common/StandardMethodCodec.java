// Stand-in for Flutter's StandardMethodCodec: a method call is its name then its arguments; a reply envelope is
// 0 and the result, or 1 and the error's code, message and details; all through StandardMessageCodec.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StandardMethodCodec {
  public static final StandardMethodCodec INSTANCE = new StandardMethodCodec(new StandardMessageCodec());
  private final StandardMessageCodec messageCodec;

  public StandardMethodCodec(StandardMessageCodec messageCodec) {
    this.messageCodec = messageCodec;
  }

  public ByteBuffer encodeMethodCall(MethodCall call) {
    return encode(call.method, call.arguments);
  }

  public MethodCall decodeMethodCall(ByteBuffer message) {
    message.order(ByteOrder.LITTLE_ENDIAN);
    Object method = messageCodec.readValue(message);
    Object arguments = messageCodec.readValue(message);
    if (!(method instanceof String) || message.hasRemaining()) throw new IllegalArgumentException("Method call corrupted");
    return new MethodCall((String) method, arguments);
  }

  public ByteBuffer encodeSuccessEnvelope(Object result) {
    return encode(0, result);
  }

  public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
    return encode(1, code, message, details);
  }

  /** The result of a success envelope; an error envelope throws FlutterException. */
  public Object decodeEnvelope(ByteBuffer envelope) {
    envelope.order(ByteOrder.LITTLE_ENDIAN);
    Object flag = messageCodec.readValue(envelope);
    if (Integer.valueOf(0).equals(flag)) return messageCodec.readValue(envelope);
    Object code = messageCodec.readValue(envelope);
    Object message = messageCodec.readValue(envelope);
    throw new FlutterException((String) code, (String) message, messageCodec.readValue(envelope));
  }

  private ByteBuffer encode(Object... values) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    for (Object value : values) messageCodec.writeValue(stream, value);
    return ByteBuffer.wrap(stream.toByteArray());
  }
}
