// Stand-in for the Google Mobile Ads SDK's interstitial ad (shortened name e0.a_2).
package com.google.android.gms.ads.e0;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.g;

public class a_2 extends FullScreenAd {
    public static void load(Context context, String adUnitId, g request, b_2 callback) {
        load(adUnitId, callback, a_2::new);
    }

    public void show(Activity activity) { present(activity, null); }
}
