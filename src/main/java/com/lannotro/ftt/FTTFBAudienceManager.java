package com.lannotro.ftt;

import com.facebook.ads.InterstitialAd;

/**
 * Holds the Audience Network interstitial. The game's subclass creates it in createInterstitialAd;
 * destroy releases it when the activity goes.
 */
public abstract class FTTFBAudienceManager {
    protected InterstitialAd interstitialAd;

    public abstract void createInterstitialAd();

    public void initialize() {
        createInterstitialAd();
    }

    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
}
