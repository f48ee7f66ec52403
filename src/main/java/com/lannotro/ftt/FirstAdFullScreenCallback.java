/*
 * Full-screen callback for a rewarded AdMob ad; it reaches the shared ad state through
 * owner.task.support. When the ad shows it stores video status 2. On dismissal it drops the ad,
 * stores status 3, grants the reward for the current slot and reloads. If the ad fails to show, it
 * drops the ad, clears caching and reports error 4 with the ad's code.
 */
package com.lannotro.ftt;

import android.util.Log;

class FirstAdFullScreenCallback extends com.google.android.gms.ads.FullScreenContentCallback
{
    final FTTAdSupport.RewardedLoader owner;

    FirstAdFullScreenCallback (FTTAdSupport.RewardedLoader owner)   { this.owner = owner; }

    @Override
    public void onAdDismissedFullScreenContent()
    {
        owner.task.support.adMobRewardedAd = null;
        Log.d("FTTAdSupport", "AdMob onAdDismissedFullScreenContent");
        owner.task.support.videoStatus = 3;
        FTTJNI.SaveVideoStatus(owner.task.support.videoStatus);
        owner.task.support.rewardUser(owner.task.support.adRewardIds[owner.task.support.currentAdSlot], true, "AdMob");
        // Reloads with the flags (true, false), the reverse of the interstitial callback's pair.
        owner.task.support.loadAdMobAds(true, false);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError)
    {
        Log.d("FTTAdSupport", "onAdFailedToShowFullScreenContent");
        owner.task.support.adMobRewardedAd = null;
        owner.task.support.adMobCaching = false;
        FTTJNI.cacheRewardedVideoFailed(4, owner.task.support.currentAdSlot, adError.getCode(), -1);
    }

    @Override
    public void onAdShowedFullScreenContent()
    {
        Log.d("FTTAdSupport", "AdMob onAdShowedFullScreenContent");
        owner.task.support.videoStatus    = 2;
        FTTJNI.SaveVideoStatus(owner.task.support.videoStatus);
    }
}
