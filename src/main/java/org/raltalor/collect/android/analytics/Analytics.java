/*
 * Sends events to Firebase Analytics. The category becomes the event name, and the action and
 * label become its two string parameters. Because the class is marked @Singleton, the component
 * builds one instance, which holds one FirebaseAnalytics client.
 */
package org.raltalor.collect.android.analytics;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class Analytics {
    private final FirebaseAnalytics firebaseAnalytics;

    @Inject
    public Analytics(Application application) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(application);
    }

    public void logEvent(String category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        firebaseAnalytics.logEvent(category, bundle);
    }
}
