package io.flutter.plugin.common;

/** Flutter engine stand-in: how channels reach the host, passing objects as they are. */
public interface BinaryMessenger {
    void send(String channel, MethodCall call);

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
