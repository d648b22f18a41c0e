/*
 * A manual driver rather than an assertion test. It launches the splash activity, reads the calls
 * file line by line, sends each line as a method call on the cached engine through DartSide, and
 * prints the reply. After each reply it prints every activity started since the last print and the
 * latest toast. A line is a method name, whitespace, then optional JSON, which toCodecValue
 * converts to the types the channel would deliver. After each call the main looper is drained
 * repeatedly so that work posted from background threads lands before anything is printed.
 */
package org.raltalor.collect.android.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a user would, then plays its Dart side: each line of the file named by the
 * "calls" property is a method name and its arguments as JSON, sent on "odk_activity".
 * Run: mvn -B -q test -Dtest=AppStart -Dcalls=example-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        DartSide.launch();
        // Prints what the launch itself started, normally the Flutter activity, before any call
        // runs.
        printStarted();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example-calls.txt")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // Splits only at the first run of whitespace, so JSON containing spaces stays whole;
            // "getInstanceByUuid {\"uuid\": \"u2\"}" gives the method name and the JSON text.
            String[] parts = line.trim().split("\\s+", 2);
            // A line holding only a method name sends null arguments.
            Object arguments = parts.length > 1 ? toCodecValue(new JSONTokener(parts[1]).nextValue()) : null;
            System.out.println("> " + parts[0] + " " + arguments);
            // The arguments must be a JSON object or absent, since anything else fails this cast.
            Object reply = DartSide.call(parts[0], (HashMap<String, Object>) arguments);
            // About half a second in all: fifty 10 ms sleeps, each followed by draining the main
            // looper.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("  reply: " + reply);
            printStarted();
            System.out.println("  latest toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printStarted() {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so every intent is printed once
        // and the loop stops when the queue is empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            StringBuilder extras = new StringBuilder();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    extras.append(' ').append(key).append('=')
                            .append(Arrays.deepToString(new Object[]{bundle.get(key)}));
                }
            }
            System.out.println("  started: " + (intent.getComponent() == null ? "" : intent.getComponent().getShortClassName())
                    + " action=" + intent.getAction() + " data=" + intent.getData() + " extras:" + extras);
        }
    }

    /**
     * JSON as Flutter's codec hands it over: HashMap, ArrayList, Integer, String.
     */
    private static Object toCodecValue(Object json) throws Exception {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toCodecValue(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toCodecValue(((JSONArray) json).get(i)));
            }
            return list;
        }
        // Numbers and strings pass through as the tokener parsed them, and JSON null becomes Java
        // null.
        return json == JSONObject.NULL ? null : json;
    }
}
