/*
 * Helpers that build an error dialog and show a dialog only while its activity is still alive.
 */
package org.raltalor.collect.android.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * An error dialog whose OK closes the activity when {@code shouldExit} is set.
     */
    public static AlertDialog createErrorDialog(final Activity activity, String errorMsg, final boolean shouldExit) {
        return new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(errorMsg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (shouldExit) {
                        activity.finish();
                    }
                })
                .create();
    }

    public static void showDialog(Dialog dialog, Activity activity) {
        // Skipped for a null or finishing activity, whose window may already be going away.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }
}
