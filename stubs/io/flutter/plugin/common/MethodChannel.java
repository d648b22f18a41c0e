/*
 * Stand-in for Flutter's MethodChannel, which is not served here: a named channel whose handler
 * answers the Dart side's calls through the engine's DartExecutor.
 */
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

public class MethodChannel {
    private final DartExecutor messenger;
    private final String name;

    public MethodChannel(DartExecutor messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * Flutter's Result also has an error method, which this stub lacks.
     */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
