/*
 * Handles the end of an AdMob interstitial shown full screen. Whether the ad is dismissed or fails
 * to show, it clears the shared interstitial state in FTTAdSupport, starts loading the next ad and
 * tells native code through FTTJNI that the interstitial closed.
 */
package com.lannotro.ftt;

import android.util.Log;

class AdMobFullScreenCallback extends com.google.android.gms.ads.FullScreenContentCallback {

    final FTTAdSupport.AdMobInterstitialLoader.AdSupportCallbacks owner;

    AdMobFullScreenCallback(final FTTAdSupport.AdMobInterstitialLoader.AdSupportCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Only the dismiss path sends a pingback, and it does so after the ad reference is cleared
        // and before the displayed flag is reset.
        owner.outer.support.adMobInterstitial = null;
        Log.d("FTTAdSupport", "AdMob onAdDismissedFullScreenContent");
        FTTAdSupport.sendAdMobInterstitialPingback(owner.outer.support);
        owner.outer.support.adMobInterstitialDisplayed = false;
        owner.outer.support.LoadAdMobInterstitial();
        FTTJNI.interstitialClosed();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
        Log.d("FTTAdSupport" ,"onAdFailedToShowFullScreenContent");
        owner.outer.support.adMobInterstitial = null;
        owner.outer.support.adMobInterstitialDisplayed = false;
        owner.outer.support.LoadAdMobInterstitial();
        FTTJNI.interstitialClosed();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        Log.d("FTTAdSupport", "AdMob onAdShowedFullScreenContent");
    }

}
