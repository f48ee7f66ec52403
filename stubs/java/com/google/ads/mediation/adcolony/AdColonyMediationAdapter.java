// Stand-in for the AdMob mediation adapter for AdColony: it holds the AdColony app options.
package com.google.ads.mediation.adcolony;

import com.adcolony.sdk.k;

public class AdColonyMediationAdapter {
    private static final k appOptions = new k();

    public static k getAppOptions() { return appOptions; }
}
