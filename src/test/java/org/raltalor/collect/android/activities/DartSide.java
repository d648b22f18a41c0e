/*
 * Helper shared by the activity tests and the AppStart driver. launch grants the given
 * permissions, then builds the splash activity through its whole start-up lifecycle. call sends a
 * method call straight to the handler registered on an engine's executor, then idles the main
 * looper once so that the handler's main-thread work finishes before the reply is read. The
 * one-argument call looks up the engine cached under id "2", so launch must run first or that
 * lookup gives null.
 */
package org.raltalor.collect.android.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import java.util.Map;
import java.util.function.BooleanSupplier;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the app's user and its Dart side: launches the splash with the permissions granted, then
 * sends method calls on "odk_activity" through the cached engine.
 */
final class DartSide {
    /**
     * This stays as the reply when the handler answers neither success nor notImplemented before
     * the looper idles.
     */
    static final String NO_REPLY = "(no reply)";
    static final String NOT_IMPLEMENTED = "(not implemented)";

    private DartSide() {
    }

    static SplashScreenActivity launch(Intent intent, String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // setup drives create, start, post-create, resume and visible, so the splash's start-up
        // work has run by the time this returns.
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    static SplashScreenActivity launch() {
        // The default launch grants storage and phone-state permissions up front, so no permission
        // request is left for a test to answer.
        return launch(null, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    static Object call(String method, Map<String, Object> arguments) {
        return call(FlutterEngineCache.getInstance().get("2"), method, arguments);
    }

    static Object call(FlutterEngine engine, String method, Map<String, Object> arguments) {
        // A one-element array lets the anonymous Result write the reply; a reply that arrives
        // after the idle below is missed.
        Object[] reply = {NO_REPLY};
        engine.getDartExecutor().dispatchMethodCall("odk_activity",
                new MethodCall(method, arguments), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        reply[0] = result;
                    }

                    @Override
                    public void notImplemented() {
                        reply[0] = NOT_IMPLEMENTED;
                    }
                });
        // A single idle, so replies posted later by background threads are not seen; idleUntil is
        // for those.
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    /**
     * Runs the main looper until the condition holds, for work that background threads post.
     */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 10 ms, about two seconds, then the condition is checked once more
        // to give the result.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
