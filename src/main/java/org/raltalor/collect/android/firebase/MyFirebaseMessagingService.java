/*
 * Messaging service that saves each token issued to the app in the default shared preferences,
 * from which getFirebaseTokenFromPrefs reads it back. apply() writes the preference file in the
 * background, while the in-memory value changes at once.
 */
package org.raltalor.collect.android.firebase;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.raltalor.collect.android.preferences.PrefUtils;

/**
 * Keeps the messaging token in the default shared preferences under "token".
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TOKEN_KEY = "token";

    @Override
    public void onNewToken(String token) {
        PrefUtils.getSharedPrefs().edit().putString(TOKEN_KEY, token).apply();
    }

    public String getFirebaseTokenFromPrefs() {
        // Null until a token has been stored.
        return PrefUtils.getSharedPrefs().getString(TOKEN_KEY, null);
    }

    /**
     * Deletes the current token and stores the one issued in its place.
     */
    public void tokenRefreshForcefully() {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.deleteToken();
        onNewToken(messaging.getToken());
    }
}
