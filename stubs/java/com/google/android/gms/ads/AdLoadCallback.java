// Stand-in for the Google Mobile Ads SDK's load callback, which the interstitial and rewarded load
// callbacks share: onAdFailedToLoad when the load failed, onAdLoaded with the loaded ad.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdFailedToLoad(LoadAdError loadAdError) {}

    public void onAdLoaded(AdT ad) {}
}
