// Stand-in for the AdColony SDK's static calls (shortened name b_2): the reward listener and
// interstitial requests. A request for a configured zone is filled, otherwise not filled; the
// listener hears of it on the main thread.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class b_2 {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static r rewardListener;

    /** Sets the reward listener. */
    public static void u(r listener) { rewardListener = listener; }

    /** Requests an interstitial for the zone. */
    public static void r(final String zoneId, final p listener) {
        MAIN.post(() -> {
            if (AdColony.zones.contains(zoneId)) {
                listener.onRequestFilled(new o(zoneId, listener));
            } else {
                listener.onRequestNotFilled(new t(zoneId));
            }
        });
    }
}
