package com.lannotro.ftt;

/**
 * Paid-event listener. It stores revenue details on the ad support object and sends a pingback.
 */
class AdMobResponseListener implements com.google.android.gms.ads.t {

    final FTTAdSupport.AdMobInterstitialLoader.AdSupportCallbacks owner;

    AdMobResponseListener(final FTTAdSupport.AdMobInterstitialLoader.AdSupportCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void a(com.google.android.gms.ads.i adValue) {
        owner.outer.support.pendingPrecision = adValue.b();
        owner.outer.support.pendingAdUnitId = owner.outer.support.adMobInterstitial.getResponseInfo().a();
        owner.outer.support.pendingAdNetworkName = adValue.a();
        // Divides by one million, so 1500000 becomes 1.5.
        owner.outer.support.pendingRevenue = adValue.c() / 1_000_000.0;
        FTTAdSupport.sendAdMobInterstitialPingback(owner.outer.support);
    }
}
