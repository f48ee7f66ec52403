// Stand-in for the Google Mobile Ads SDK's rewarded ad (shortened name i0.c_2).
package com.google.android.gms.ads.i0;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.g;
import com.google.android.gms.ads.u;

public class c_2 extends FullScreenAd {
    public static void load(Context context, String adUnitId, g request, d_2 callback) {
        load(adUnitId, callback, c_2::new);
    }

    public void show(Activity activity, u rewardListener) { present(activity, rewardListener); }
}
