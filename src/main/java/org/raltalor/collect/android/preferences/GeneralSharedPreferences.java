/*
 * Reads settings from the default shared preferences; get returns the stored value of any type, or
 * null when the key is absent.
 */
package org.raltalor.collect.android.preferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The general settings, kept in the default shared preferences.
 */
@Singleton
public class GeneralSharedPreferences {

    @Inject
    public GeneralSharedPreferences() {
    }

    public Object get(String key) {
        return PrefUtils.getSharedPrefs().getAll().get(key);
    }

    public boolean getBoolean(String key, boolean value) {
        return PrefUtils.getSharedPrefs().getBoolean(key, value);
    }
}
