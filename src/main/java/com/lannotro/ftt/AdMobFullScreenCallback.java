package com.lannotro.ftt;

import android.util.Log;

class AdMobFullScreenCallback extends com.google.android.gms.ads.m {

    final FTTAdSupport.AdMobInterstitialLoader.AdSupportCallbacks owner;

    AdMobFullScreenCallback(final FTTAdSupport.AdMobInterstitialLoader.AdSupportCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
        owner.outer.support.adMobInterstitial = null;
        Log.d("FTTAdSupport", "AdMob onAdDismissedFullScreenContent");
        FTTAdSupport.sendAdMobInterstitialPingback(owner.outer.support);
        owner.outer.support.adMobInterstitialDisplayed = false;
        owner.outer.support.LoadAdMobInterstitial();
        FTTJNI.interstitialClosed();
    }

    @Override
    public void b(com.google.android.gms.ads.a_2 adError) {
        Log.d("FTTAdSupport" ,"onAdFailedToShowFullScreenContent");
        owner.outer.support.adMobInterstitial = null;
        owner.outer.support.adMobInterstitialDisplayed = false;
        owner.outer.support.LoadAdMobInterstitial();
        FTTJNI.interstitialClosed();
    }

    @Override
    public void c() {
        Log.d("FTTAdSupport", "AdMob onAdShowedFullScreenContent");
    }

}
