/*
 * Stand-in for Firebase Crashlytics: no network and no crash reports. There is an instance once
 * the default Firebase app exists; the user id, the custom keys and the collection setting it is
 * given are written to the device log under the tag "Crashlytics".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import com.google.firebase.FirebaseApp;

public class FirebaseCrashlytics {
    public static final String TAG = "Crashlytics";

    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            try {
                FirebaseApp.getInstance();
                instance = new FirebaseCrashlytics();
            } catch (IllegalStateException noDefaultApp) {
                // No default app yet: there is no instance.
            }
        }
        return instance;
    }

    public void setUserId(String id) {
        Log.i(TAG, "user id " + id);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "key " + key + "=" + value);
    }

    public void setCustomKey(String key, int value) {
        Log.i(TAG, "key " + key + "=" + value);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.i(TAG, "collection " + (enabled ? "enabled" : "disabled"));
    }
}
