// Stand-in for Flutter's StandardMessageCodec (the Flutter engine is not served): encodes null, booleans, ints,
// longs, doubles, strings, byte arrays, lists and maps as bytes, each value a type byte and its little-endian body.
// Subclasses add their own types with type bytes above 127 (writeValue / readValueOfType).
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardMessageCodec implements MessageCodec<Object> {
  private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 6, STRING = 7, BYTES = 8,
      LIST = 12, MAP = 13;

  @Override
  public ByteBuffer encodeMessage(Object message) {
    if (message == null) return null;
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    writeValue(stream, message);
    return ByteBuffer.wrap(stream.toByteArray());
  }

  @Override
  public Object decodeMessage(ByteBuffer message) {
    if (message == null) return null;
    message.order(ByteOrder.LITTLE_ENDIAN);
    Object value = readValue(message);
    if (message.hasRemaining()) throw new IllegalArgumentException("Message corrupted");
    return value;
  }

  protected void writeValue(ByteArrayOutputStream stream, Object value) {
    if (value == null) {
      stream.write(NULL);
    } else if (value instanceof Boolean) {
      stream.write((Boolean) value ? TRUE : FALSE);
    } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      stream.write(INT);
      writeBytes(stream, ((Number) value).intValue(), 4);
    } else if (value instanceof Long) {
      stream.write(LONG);
      writeBytes(stream, (Long) value, 8);
    } else if (value instanceof Double || value instanceof Float) {
      stream.write(DOUBLE);
      // Before a double's body, Flutter pads the stream with zero bytes up to a multiple of 8 from
      // the message start, and skips that padding when reading; this stub writes and reads the
      // body right after the type byte.
      writeBytes(stream, Double.doubleToLongBits(((Number) value).doubleValue()), 8);
    } else if (value instanceof CharSequence || value instanceof byte[]) {
      byte[] bytes = value instanceof byte[] ? (byte[]) value : value.toString().getBytes(StandardCharsets.UTF_8);
      stream.write(value instanceof byte[] ? BYTES : STRING);
      writeSize(stream, bytes.length);
      stream.write(bytes, 0, bytes.length);
    } else if (value instanceof List) {
      stream.write(LIST);
      writeSize(stream, ((List<?>) value).size());
      for (Object item : (List<?>) value) writeValue(stream, item);
    } else if (value instanceof Map) {
      stream.write(MAP);
      writeSize(stream, ((Map<?, ?>) value).size());
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        writeValue(stream, entry.getKey());
        writeValue(stream, entry.getValue());
      }
    } else {
      // Flutter also encodes BigInteger and int, long, float and double arrays; this stub throws
      // on them.
      throw new IllegalArgumentException("Unsupported value: " + value + " of type " + value.getClass());
    }
  }

  protected final Object readValue(ByteBuffer buffer) {
    if (!buffer.hasRemaining()) throw new IllegalArgumentException("Message corrupted");
    return readValueOfType(buffer.get(), buffer);
  }

  protected Object readValueOfType(byte type, ByteBuffer buffer) {
    switch (type) {
      case NULL: return null;
      case TRUE: return true;
      case FALSE: return false;
      case INT: return buffer.getInt();
      case LONG: return buffer.getLong();
      case DOUBLE: return buffer.getDouble();
      case STRING:
      case BYTES: {
        byte[] bytes = new byte[readSize(buffer)];
        buffer.get(bytes);
        return type == BYTES ? bytes : new String(bytes, StandardCharsets.UTF_8);
      }
      case LIST: {
        int size = readSize(buffer);
        List<Object> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(readValue(buffer));
        return list;
      }
      case MAP: {
        int size = readSize(buffer);
        Map<Object, Object> map = new HashMap<>();
        for (int i = 0; i < size; i++) map.put(readValue(buffer), readValue(buffer));
        return map;
      }
      // Flutter reads type bytes 5, 9, 10, 11 and 14 as those extra types; this stub rejects them
      // as corrupt.
      default: throw new IllegalArgumentException("Message corrupted");
    }
  }

  /** A size is one byte below 254, else 254 and two bytes, or 255 and four bytes. */
  private static void writeSize(ByteArrayOutputStream stream, int size) {
    if (size < 254) {
      stream.write(size);
    } else if (size <= 0xffff) {
      stream.write(254);
      writeBytes(stream, size, 2);
    } else {
      stream.write(255);
      writeBytes(stream, size, 4);
    }
  }

  private static int readSize(ByteBuffer buffer) {
    int first = buffer.get() & 0xff;
    if (first < 254) return first;
    return first == 254 ? buffer.getShort() & 0xffff : buffer.getInt();
  }

  private static void writeBytes(ByteArrayOutputStream stream, long value, int count) {
    for (int i = 0; i < count; i++) stream.write((int) (value >>> (8 * i)));
  }
}
