package com.lannotro.ftt;

/**
 * Copies the paid value of the rewarded ad into the pending fields, overwriting earlier values,
 * then notifies native code.
 */
class FirstAdPaidEventListener implements com.google.android.gms.ads.t
{
    final FTTAdSupport.RewardedLoader owner;

    FirstAdPaidEventListener (FTTAdSupport.RewardedLoader owner)    { this.owner = owner; }

    @Override
    public void a(com.google.android.gms.ads.i adValue)
    {
        owner.task.support.pendingPrecision       = adValue.b();
        owner.task.support.pendingAdUnitId        = owner.task.support.adMobRewardedAd.getResponseInfo().a();
        owner.task.support.pendingAdNetworkName   = adValue.a();
        // The raw value is divided by one million; for example 1,500,000 becomes 1.5.
        owner.task.support.pendingRevenue         = adValue.c() / 1000000.0;
        int mediationType = owner.task.support.pendingPrecision;
        FTTJNI.MediatedVideo(owner.task.support.pendingAdUnitId);
    }
}
