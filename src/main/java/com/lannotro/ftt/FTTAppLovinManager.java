package com.lannotro.ftt;

import com.applovin.sdk.AppLovinSdk;

/**
 * Starts the AppLovin SDK. FTTAdSupport calls this once before it creates the rewarded ad.
 */
public class FTTAppLovinManager {
    public static void initialise(final FTTMainActivity activity) {
        AppLovinSdk.initializeSdk(activity);
    }
}
