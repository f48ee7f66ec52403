// Stand-in for the Google Mobile Ads SDK's rewarded load callback (shortened name i0.d_2):
// a(error) when the load failed, b(ad) with the loaded ad.
package com.google.android.gms.ads.i0;

import com.google.android.gms.ads.FullScreenAd;

public abstract class d_2 extends FullScreenAd.LoadCallback {
}
