package com.lannotro.ftt;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;

/**
 * Holds what FTTAnalyticsManager sets Adjust up with, and turns its tracking on and off.
 */
public class FTTAdjustTracker {

    Application application;
    String appToken;
    String adjustEventToken;

    FTTAdjustTracker(Application application) {
        this.application = application;
    }

    public void EnableAdjust(boolean enable) {
        Adjust.setEnabled(enable);
    }

    /**
     * Tells Adjust when an activity comes to the front and when it leaves, which is how Adjust
     * counts sessions.
     */
    static class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
