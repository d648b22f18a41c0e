/*
 * Shows a long toast from any code, using the application instance as the context rather than an
 * activity.
 */
package org.raltalor.collect.android.utilities;

import android.widget.Toast;

import org.raltalor.collect.android.application.Collect;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showLongToast(String message) {
        Toast.makeText(Collect.getInstance(), message, Toast.LENGTH_LONG).show();
    }
}
