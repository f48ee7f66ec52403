/*
 * Stand-in for Google Analytics: no network. Its only job here is the client id ("&cid"), made at
 * random on the app's first run and kept in the app's preferences. i(configId) gives a tracker,
 * whose f(name) reads a field.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class c_2 {
    public static final int k = 0;

    private final SharedPreferences preferences;

    public c_2(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.analytics", Context.MODE_PRIVATE);
    }

    public synchronized Tracker i(int configId) {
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

        public String f(String field) {
            return "&cid".equals(field) ? clientId : null;
        }
    }
}
