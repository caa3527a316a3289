// Stand-in for Flutter's BinaryMessenger: channels exchange encoded messages as bytes through it.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
  /** Sends a message to the other side's handler of the channel; callback gets its reply (null: none). */
  void send(String channel, ByteBuffer message, BinaryReply callback);

  /** Sets (or with null removes) this side's handler of the channel. */
  void setMessageHandler(String channel, BinaryMessageHandler handler);

  interface BinaryMessageHandler {
    void onMessage(ByteBuffer message, BinaryReply reply);
  }

  interface BinaryReply {
    void reply(ByteBuffer reply);
  }
}
