// Stand-in for Flutter's BinaryMessenger (no registry serves Flutter's engine). It routes a call on a
// channel name to the handler set for that name, and hands what the platform side invokes to the
// listener that plays the Dart side.
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private volatile BiConsumer<String, MethodCall> dartListener;

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void sendToDart(String channel, MethodCall call) {
        BiConsumer<String, MethodCall> listener = dartListener;
        if (listener != null) {
            listener.accept(channel, call);
        }
    }

    /** The Dart side calls a method on a channel; a channel without a handler is not implemented. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        // Calls pass as objects with no codec step and run on the caller's thread, unlike Flutter,
        // where a channel encodes each call to bytes and the handler runs on the platform thread.
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** The Dart side listens to what the platform side invokes on any channel. */
    public void setDartListener(BiConsumer<String, MethodCall> listener) {
        dartListener = listener;
    }
}
