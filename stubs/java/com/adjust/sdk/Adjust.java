/*
 * Stand-in for the Adjust attribution SDK: no network. Its start, each partner parameter and each
 * event it tracks while enabled are written to the device log under the tag "Adjust". Once it has been
 * created and is enabled it attributes the install: to the tracker, campaign and adgroup named by
 * the adjust_* query parameters of the link the app was opened with, or else to "Organic", and
 * hands that to the config's attribution listener on the main thread, once for the install.
 */
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    public static final String TAG = "Adjust";

    static AdjustConfig config;
    static boolean enabled = true;
    static Uri openedUrl;

    public static void addSessionPartnerParameter(String key, String value) {
        Log.i(TAG, "session partner parameter " + key + "=" + value);
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
        attribute();
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "created for " + config.appToken + " in " + config.environment + ", log level " + config.logLevel);
        attribute();
    }

    public static void appWillOpenUrl(Uri url) {
        if (url != null) {
            openedUrl = url;
        }
    }

    public static void trackEvent(AdjustEvent event) {
        if (config != null && enabled) {
            Log.i(TAG, "event " + event.eventToken + " revenue " + event.revenue + " " + event.currency);
        }
    }

    /** Sessions are the service's business: nothing to keep here. */
    public static void onResume() {
    }

    public static void onPause() {
    }

    private static void attribute() {
        if (config == null || !enabled) {
            return;
        }
        SharedPreferences preferences = config.context.getSharedPreferences("adjust", Context.MODE_PRIVATE);
        if (preferences.getBoolean("attributed", false)) {
            return;
        }
        preferences.edit().putBoolean("attributed", true).apply();
        final OnAttributionChangedListener listener = config.attributionListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            AdjustAttribution attribution = new AdjustAttribution();
            Uri url = openedUrl;
            String tracker = url == null ? null : url.getQueryParameter("adjust_tracker");
            attribution.trackerName = tracker != null ? tracker : "Organic";
            attribution.network = attribution.trackerName;
            attribution.campaign = url == null ? null : url.getQueryParameter("adjust_campaign");
            attribution.adgroup = url == null ? null : url.getQueryParameter("adjust_adgroup");
            attribution.adid = UUID.randomUUID().toString().replace("-", "");
            if (listener != null) {
                listener.onAttributionChanged(attribution);
            }
        });
    }
}
