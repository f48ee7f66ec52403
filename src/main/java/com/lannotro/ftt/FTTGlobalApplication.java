/*
 * Prepares the app process for multidex, the Adjust tracker and the Audience Network SDK.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.facebook.ads.AudienceNetworkAds;

// Application that sets up the Adjust tracker and the Audience Network SDK
public class FTTGlobalApplication extends Application 
{
	/**
	 * Set in onCreate; GetAdjustTracker builds one from the main activity if it is still null.
	 */
	protected static FTTAdjustTracker adjustTracker;
	
	public static Object GetAdjustTracker() {
		if (adjustTracker == null) {
			Activity activity = FTTMainActivity.instance;
			if (activity != null) {
				Context ctx = activity.getApplicationContext();
				if (ctx != null) {
					// The cast assumes the application context is an Application.
					Application app = (Application)ctx;
					adjustTracker = new FTTAdjustTracker(app);
				}
			}
		}
		return adjustTracker;
	}
	
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in the secondary dex
        // files can load.
        MultiDex.install(this);
    }

	@Override
	public void onCreate() {
		// Initializing Adjust tracker
		adjustTracker = new FTTAdjustTracker(this);
	    
        super.onCreate();

        // Init audience network SDK
        if (!AudienceNetworkAds.isInitialized(this)) {
            AudienceNetworkAds.buildInitSettings(this).initialize();
        }
	}
}
