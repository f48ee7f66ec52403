/*
 * Full-screen callback for an interstitial AdMob ad; it reaches the shared ad state through
 * owner.task.support. On dismissal it drops the ad, stores video status 3, grants reward id 0 and
 * reloads with (false, true). If the ad fails to show, it drops the ad, clears caching and reports
 * error 4 with the current slot and the ad's code. Showing only logs.
 */
package com.lannotro.ftt;

import android.util.Log;

class SecondAdFullScreenCallback extends com.google.android.gms.ads.FullScreenContentCallback
{
    final FTTAdSupport.InterstitialLoader owner;

    SecondAdFullScreenCallback (FTTAdSupport.InterstitialLoader owner)  { this.owner = owner; }

    @Override
    public void onAdDismissedFullScreenContent()
    {
        owner.task.support.adMobVideoAd    = null;
        Log.d("FTTAdSupport", "AdMob onAdDismissedFullScreenContent");
        owner.task.support.videoStatus = 3;
        FTTJNI.SaveVideoStatus(owner.task.support.videoStatus);

        owner.task.support.rewardUser(0, true, "AdMob");
        owner.task.support.loadAdMobAds(false, true);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError)
    {
        Log.d("FTTAdSupport", "onAdFailedToShowFullScreenContent");
        owner.task.support.adMobVideoAd    = null;
        owner.task.support.adMobCaching   = false;
        FTTJNI.cacheRewardedVideoFailed(4, owner.task.support.currentAdSlot, adError.getCode(), -1);
    }

    @Override
    public void onAdShowedFullScreenContent()
    {
        Log.d("FTTAdSupport", "AdMob onAdShowedFullScreenContent");
    }
}
