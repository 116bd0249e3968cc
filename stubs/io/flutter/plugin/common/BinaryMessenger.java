// Stand-in for io.flutter.plugin.common.BinaryMessenger (Flutter embedding): no Dart VM here.
// A messenger keeps the handler each channel registered and receives what native code sends to Dart.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Keeps the handler for calls that the Dart side makes on this channel (null removes it). */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call from native code to the Dart side on this channel. */
    void invokeMethod(String channel, String method, Object arguments);
}
