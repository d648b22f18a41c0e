/*
 * Switches the context's resources to the language saved under app_language, leaving them
 * unchanged when none is saved.
 */
package org.raltalor.collect.android.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Applies the stored "app_language" to the context's resources.
     */
    public void updateLocale(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString("app_language", null);
        if (language == null) {
            return;
        }
        Resources resources = context.getResources();
        // A copy is edited and then applied through updateConfiguration, so the resources' current
        // configuration object is not changed in place.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(new Locale(language));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
