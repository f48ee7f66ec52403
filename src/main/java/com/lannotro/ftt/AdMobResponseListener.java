/*
 * Records the paid-event revenue of an AdMob interstitial into pending fields of FTTAdSupport,
 * then sends the pingback that reads them.
 */
package com.lannotro.ftt;

class AdMobResponseListener implements com.google.android.gms.ads.OnPaidEventListener {

    final FTTAdSupport.AdMobInterstitialLoader.AdSupportCallbacks owner;

    AdMobResponseListener(final FTTAdSupport.AdMobInterstitialLoader.AdSupportCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void onPaidEvent(com.google.android.gms.ads.AdValue adValue) {
        owner.outer.support.pendingPrecision = adValue.getPrecisionType();
        owner.outer.support.pendingAdapterClassName = owner.outer.support.adMobInterstitial.getResponseInfo().getMediationAdapterClassName();
        owner.outer.support.pendingCurrencyCode = adValue.getCurrencyCode();
        // Micros convert to currency units: 1,500,000 micros gives 1.5, and the floating-point
        // divisor keeps the fraction.
        owner.outer.support.pendingRevenue = adValue.getValueMicros() / 1_000_000.0;
        FTTAdSupport.sendAdMobInterstitialPingback(owner.outer.support);
    }
}
