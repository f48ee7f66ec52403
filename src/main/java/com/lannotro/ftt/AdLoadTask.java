/*
 * Runnable that starts loading the Facebook rewarded video ad, the interstitial ad, or both, using
 * the ad objects and listeners held by the shared FTTAdSupport. The two flags given at
 * construction fix which loads run.
 */
package com.lannotro.ftt;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;

// Loads the Facebook rewarded and/or interstitial ad
class AdLoadTask implements Runnable {

    final FTTAdSupport support;
    final boolean loadRewarded, loadInterstitial;

    AdLoadTask(final FTTAdSupport support, final boolean loadRewarded, final boolean loadInterstitial) {
        this.support = support;
        this.loadRewarded = loadRewarded;
        this.loadInterstitial = loadInterstitial;
    }

    @Override
    public void run() {

        if (loadRewarded) {
            final RewardedVideoAd.RewardedVideoAdLoadConfigBuilder rewardedLoadAdConfigBuilder = support.facebookRewardedAd.buildLoadAdConfig()
                    .withAdListener(support.facebookRewardedListener);
            // The reward data carries the device ID from FTTDeviceManager and the label "Credits",
            // and it is attached before build() so the rewarded load includes it.
            final RewardData rewardData = new RewardData(FTTDeviceManager.GetDeviceID(), "Credits");
            rewardedLoadAdConfigBuilder.withRewardData(rewardData);

            support.facebookRewardedAd.loadAd(rewardedLoadAdConfigBuilder.build());
        }

        if (loadInterstitial) {
            // The interstitial object may be absent, and in that case the load is skipped without
            // error.
            if (support.facebookInterstitialAd != null) {
                InterstitialAd.InterstitialLoadAdConfigBuilder interstitialAdConfigBuilder = support.facebookInterstitialAd.buildLoadAdConfig()
                        .withAdListener(support.facebookInterstitialListener);
                support.facebookInterstitialAd.loadAd(interstitialAdConfigBuilder.build());
            }
        }
    }
}
