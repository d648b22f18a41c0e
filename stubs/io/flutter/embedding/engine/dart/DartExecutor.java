/*
 * Stand-in for the Flutter embedding's DartExecutor, which is not served here. No Dart code runs:
 * it keeps each channel's handler, and dispatchMethodCall is the entry through which the Dart side
 * (the start's example, the tests) sends a method call and gets the reply.
 */
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /**
     * Flutter's executor runs the entrypoint here, but this empty body starts nothing.
     */
    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
    }

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public void detach() {
        handlers.clear();
    }

    /**
     * Sends a call from the Dart side on a channel. With no handler set, the call is not
     * implemented, as a Dart caller sees it.
     */
    public void dispatchMethodCall(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    public static class DartEntrypoint {
        /**
         * Unlike Flutter's, this entrypoint names no bundle path or main function.
         */
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}
