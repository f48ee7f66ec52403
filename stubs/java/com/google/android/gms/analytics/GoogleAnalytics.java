/*
 * Stand-in for Google Analytics: no network. Its only job here is the client id ("&cid"), made at
 * random on the app's first run and kept in the app's preferences. getInstance(context) gives the
 * one instance for the app, newTracker(configResId) a tracker, whose get(key) reads a field.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final SharedPreferences preferences;

    private GoogleAnalytics(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.analytics", Context.MODE_PRIVATE);
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized Tracker newTracker(int configResId) {
        String clientId = preferences.getString("clientId", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            preferences.edit().putString("clientId", clientId).commit();
        }
        return new Tracker(clientId);
    }

    public static class Tracker {
        private final String clientId;

        Tracker(String clientId) {
            this.clientId = clientId;
        }

        public String get(String key) {
            return "&cid".equals(key) ? clientId : null;
        }
    }
}
