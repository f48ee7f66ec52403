package com.lannotro.ftt;

import android.util.Log;

/**
 * Full-screen callbacks for the interstitial ad held by owner.task.support.
 */
class SecondAdFullScreenCallback extends com.google.android.gms.ads.m
{
    final FTTAdSupport.InterstitialLoader owner;

    SecondAdFullScreenCallback (FTTAdSupport.InterstitialLoader owner)  { this.owner = owner; }

    @Override
    public void a()
    {
        owner.task.support.adMobVideoAd    = null;
        Log.d("FTTAdSupport", "AdMob onAdDismissedFullScreenContent");
        owner.task.support.videoStatus = 3;
        FTTJNI.SaveVideoStatus(owner.task.support.videoStatus);

        owner.task.support.rewardUser(0, true, "AdMob");
        owner.task.support.loadAdMobAds(false, true);
    }

    @Override
    public void b(com.google.android.gms.ads.a_2 aadError)
    {
        Log.d("FTTAdSupport", "onAdFailedToShowFullScreenContent");
        owner.task.support.adMobVideoAd    = null;
        owner.task.support.adMobCaching   = false;
        FTTJNI.cacheRewardedVideoFailed(4, owner.task.support.currentAdSlot, aadError.a(), -1);
    }

    @Override
    public void c()
    {
        Log.d("FTTAdSupport", "AdMob onAdShowedFullScreenContent");
    }
}
