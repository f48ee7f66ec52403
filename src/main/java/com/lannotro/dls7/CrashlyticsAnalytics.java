package com.lannotro.dls7;

import com.lannotro.ftt.FTTAnalyticsManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Forwards Crashlytics calls to FirebaseCrashlytics, dropping each call when getInstance returns
 * null.
 */
public class CrashlyticsAnalytics extends FTTAnalyticsManager {

    public CrashlyticsAnalytics() {
        // Each instance records events through its own AnalyticsSink.
        analyticsSink = new AnalyticsSink();
    }

    @Override
    public void SetCrashlyticsCustomKey(String key, int value) {
        FirebaseCrashlytics mCrashlytics = FirebaseCrashlytics.getInstance();
        if (mCrashlytics != null)
            mCrashlytics.setCustomKey(key, value);
    }

    @Override
    public void SetCrashlyticsUserID(String UserID) {
        FirebaseCrashlytics mCrashlytics = FirebaseCrashlytics.getInstance();
        if (mCrashlytics != null)
            mCrashlytics.setUserId(UserID);
    }

    @Override
    public void setCrashReportingEnabled(boolean enabled) {
        FirebaseCrashlytics mCrashlytics = FirebaseCrashlytics.getInstance();
        if (mCrashlytics != null)
            mCrashlytics.setCrashlyticsCollectionEnabled(enabled);
    }

    @Override
    public void SetCrashlyticsCustomKey(String key, String value) {
        FirebaseCrashlytics mCrashlytics = FirebaseCrashlytics.getInstance();
        if (mCrashlytics != null)
            mCrashlytics.setCustomKey(key, value);
    }

}
