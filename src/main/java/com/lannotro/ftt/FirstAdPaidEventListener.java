/*
 * Copies each paid event's precision, currency, revenue and mediation adapter name into pending
 * fields on the shared ad state, then reports the adapter name to the native side.
 */
package com.lannotro.ftt;

class FirstAdPaidEventListener implements com.google.android.gms.ads.OnPaidEventListener
{
    final FTTAdSupport.RewardedLoader owner;

    FirstAdPaidEventListener (FTTAdSupport.RewardedLoader owner)    { this.owner = owner; }

    @Override
    public void onPaidEvent(com.google.android.gms.ads.AdValue adValue)
    {
        owner.task.support.pendingPrecision        = adValue.getPrecisionType();
        owner.task.support.pendingAdapterClassName = owner.task.support.adMobRewardedAd.getResponseInfo().getMediationAdapterClassName();
        owner.task.support.pendingCurrencyCode     = adValue.getCurrencyCode();
        // Micros are divided by one million, so 1500000 becomes 1.5.
        owner.task.support.pendingRevenue          = adValue.getValueMicros() / 1000000.0;
        FTTJNI.MediatedVideo(owner.task.support.pendingAdapterClassName);
    }
}
