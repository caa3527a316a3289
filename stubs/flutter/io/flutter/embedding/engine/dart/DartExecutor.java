// Stand-in for Flutter's DartExecutor, the engine's messenger. No Dart runs here: its peer, getDartMessenger(),
// is the messenger of the Dart side (played by a test or the start). What one side sends reaches the other
// side's handler of that channel, at once and on the calling thread.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
  private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
  private final DartExecutor peer;

  public DartExecutor() {
    peer = new DartExecutor(this);
  }

  private DartExecutor(DartExecutor peer) {
    this.peer = peer;
  }

  public BinaryMessenger getDartMessenger() {
    return peer;
  }

  @Override
  public void send(String channel, ByteBuffer message, BinaryReply callback) {
    BinaryMessageHandler handler = peer.handlers.get(channel);
    BinaryReply reply = callback != null ? callback : ignored -> { };
    if (handler == null) {
      reply.reply(null);
    } else {
      handler.onMessage(message, reply);
    }
  }

  @Override
  public void setMessageHandler(String channel, BinaryMessageHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }
}
