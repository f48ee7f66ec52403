/*
 * Records an interstitial ad's paid event into the shared pending fields, then sends a pingback
 * through FTTAdSupport.
 */
package com.lannotro.ftt;

class SecondAdPaidEventListener implements com.google.android.gms.ads.OnPaidEventListener
{
    final FTTAdSupport.InterstitialLoader owner;

    SecondAdPaidEventListener (FTTAdSupport.InterstitialLoader owner)   { this.owner = owner; }

    @Override
    public void onPaidEvent(com.google.android.gms.ads.AdValue adValue)
    {
        owner.task.support.pendingPrecision        = adValue.getPrecisionType();
        owner.task.support.pendingAdapterClassName = owner.task.support.adMobVideoAd.getResponseInfo().getMediationAdapterClassName();
        owner.task.support.pendingCurrencyCode     = adValue.getCurrencyCode();
        // Micros become currency units, so 250000 becomes 0.25.
        owner.task.support.pendingRevenue          = adValue.getValueMicros() / 1000000.0;

        // Called after all four pending fields are set, so the pingback sees this event's values.
        FTTAdSupport.sendAdMobInterstitialPingback(owner.task.support);
    }
}
