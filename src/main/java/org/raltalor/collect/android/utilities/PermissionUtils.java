/*
 * Runs runtime permission requests for storage and phone state. request calls back at once when
 * all permissions are already held. Otherwise it parks the listener in a static map under the
 * request code and asks the activity. An activity extending CollectAbstractActivity then hands the
 * result to onRequestPermissionsResult, which removes the listener and reports the outcome.
 */
package org.raltalor.collect.android.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.raltalor.collect.android.listeners.PermissionListener;

/**
 * Runtime permissions. A listener hears granted at once when the permissions are already held;
 * otherwise the request's result reaches it through the activity's onRequestPermissionsResult.
 */
@Singleton
public class PermissionUtils {
    private static final int STORAGE_REQUEST = 1;
    private static final int READ_PHONE_STATE_REQUEST = 2;
    /**
     * Static, so listeners outlive any one instance; a second request with the same code before
     * the answer arrives replaces the first listener, which then hears nothing.
     */
    private static final Map<Integer, PermissionListener> PENDING = new HashMap<>();

    @Inject
    public PermissionUtils() {
    }

    public void requestStoragePermissions(Activity activity, PermissionListener listener) {
        request(activity, STORAGE_REQUEST, listener,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean isReadPhoneStatePermissionGranted(Context context) {
        return isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The caller handles a denial itself, so {@code mandatory} changes nothing here.
     */
    public void requestReadPhoneStatePermission(Activity activity, boolean mandatory, PermissionListener listener) {
        request(activity, READ_PHONE_STATE_REQUEST, listener, Manifest.permission.READ_PHONE_STATE);
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Removed rather than just read, so each listener hears at most one outcome; a code with
        // no pending listener is ignored.
        PermissionListener listener = PENDING.remove(requestCode);
        if (listener == null) {
            return;
        }
        // An empty result, as when the request is interrupted, counts as denied; otherwise every
        // permission must be granted, e.g. [granted, denied] gives denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.granted();
        } else {
            listener.denied();
        }
    }

    private static void request(Activity activity, int requestCode, PermissionListener listener, String... permissions) {
        if (isGranted(activity, permissions)) {
            listener.granted();
        } else {
            PENDING.put(requestCode, listener);
            activity.requestPermissions(permissions, requestCode);
        }
    }

    private static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not held; all must be held for true, and an empty list
            // gives true.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
