/*
 * Sends the base analytics manager's crash-reporting hooks to Firebase Crashlytics and gives it an
 * AnalyticsSink as its event sink. Each override fetches the Crashlytics singleton on every call
 * and skips the call when it is null, so nothing is cached between calls.
 */
package com.lannotro.dls7;

import com.lannotro.ftt.FTTAnalyticsManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsAnalytics extends FTTAnalyticsManager {

    public CrashlyticsAnalytics() {
        // Assigned here so analyticsSink is non-null as soon as the object is built.
        analyticsSink = new AnalyticsSink();
    }

    @Override
    public void SetCrashlyticsCustomKey(String key, int value) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        if (crashlytics != null)
            crashlytics.setCustomKey(key, value);
    }

    @Override
    public void SetCrashlyticsUserID(String userId) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        if (crashlytics != null)
            crashlytics.setUserId(userId);
    }

    @Override
    public void setCrashReportingEnabled(boolean enabled) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        if (crashlytics != null)
            crashlytics.setCrashlyticsCollectionEnabled(enabled);
    }

    @Override
    public void SetCrashlyticsCustomKey(String key, String value) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        if (crashlytics != null)
            crashlytics.setCustomKey(key, value);
    }

}
