/*
 * Base for the screens: every permission result goes, after the platform's own handling, to
 * PermissionUtils, which wakes the listener waiting on that request code.
 */
package org.raltalor.collect.android.activities;

import android.app.Activity;

import org.raltalor.collect.android.utilities.PermissionUtils;

public abstract class CollectAbstractActivity extends Activity {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
    }
}
