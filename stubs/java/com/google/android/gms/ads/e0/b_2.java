// Stand-in for the Google Mobile Ads SDK's interstitial load callback (shortened name e0.b_2):
// a(error) when the load failed, b(ad) with the loaded ad.
package com.google.android.gms.ads.e0;

import com.google.android.gms.ads.FullScreenAd;

public abstract class b_2 extends FullScreenAd.LoadCallback {
}
