// Stand-in for what the Google Mobile Ads SDK's interstitial and rewarded ads share: no network.
// An ad unit id that is given fills at once; showing calls back showed, the paid event (worth 0,
// since nothing is paid here), the reward where there is one, and dismissed, on the main thread.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ResponseInfo responseInfo = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
    private t paidListener;
    private m callback;
    private boolean shown;

    /** Posts the ad made by fill, or an invalid-request error when no ad unit id is given. */
    protected static void load(final String adUnitId, final LoadCallback callback, final java.util.function.Supplier<Object> fill) {
        MAIN.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.a(new n(1, "Invalid request: no ad unit id"));
            } else {
                callback.b(fill.get());
            }
        });
    }

    /** What the interstitial and rewarded load callbacks share. */
    public abstract static class LoadCallback {
        public void a(n loadAdError) {}
        public void b(Object ad) {}
    }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public void setOnPaidEventListener(t listener) { paidListener = listener; }

    public void setFullScreenContentCallback(m callback) { this.callback = callback; }

    protected void present(Activity activity, final u rewardListener) {
        final boolean again = shown;
        shown = true;
        MAIN.post(() -> {
            if (callback == null) {
                return;
            }
            if (again) {
                callback.b(new a_2(1, "The ad has already been shown"));
                return;
            }
            callback.c();
            if (paidListener != null) {
                paidListener.a(new i("AdMob", 0, 0));
            }
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new com.google.android.gms.ads.i0.b_2());
            }
            callback.a();
        });
    }
}
