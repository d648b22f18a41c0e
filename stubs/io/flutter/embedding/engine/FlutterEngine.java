/*
 * Stand-in for the Flutter embedding's FlutterEngine, which is not served here. No renderer and no
 * Dart VM: the engine only holds the DartExecutor through which method channels are reached.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * Ignores the context; the real constructor loads the native engine.
     */
    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    /**
     * Stops the engine: calls from the Dart side no longer reach its channels' handlers.
     */
    public void destroy() {
        dartExecutor.detach();
    }
}
