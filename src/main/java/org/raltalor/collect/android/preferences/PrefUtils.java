/*
 * The single place the app obtains its default SharedPreferences, always from the application
 * context, so callers need no context of their own.
 */
package org.raltalor.collect.android.preferences;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.raltalor.collect.android.application.Collect;

public final class PrefUtils {

    private PrefUtils() {
    }

    public static SharedPreferences getSharedPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(Collect.getInstance());
    }
}
