/*
 * Fetches the app's single Dagger component from any context; the cast throws ClassCastException
 * unless the application object is Collect.
 */
package org.raltalor.collect.android.injection;

import android.content.Context;

import org.raltalor.collect.android.application.Collect;
import org.raltalor.collect.android.injection.config.AppDependencyComponent;

public final class DaggerUtils {

    private DaggerUtils() {
    }

    public static AppDependencyComponent getComponent(Context context) {
        return ((Collect) context.getApplicationContext()).getComponent();
    }
}
