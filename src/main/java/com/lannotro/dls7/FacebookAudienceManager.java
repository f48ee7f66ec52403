/*
 * Builds the Facebook interstitial from a fixed placement and MainActivity.instance, leaving
 * interstitialAd null if construction throws.
 */
package com.lannotro.dls7;

import com.facebook.ads.InterstitialAd;
import com.lannotro.ftt.FTTFBAudienceManager;

public class FacebookAudienceManager extends FTTFBAudienceManager {
    @Override
    public void createInterstitialAd() {
        try {
            interstitialAd = new InterstitialAd(MainActivity.instance, "YOUR_FACEBOOK_PLACEMENT_ID_3");
        } catch (Exception e) {
            interstitialAd = null;
        }
    }
}
