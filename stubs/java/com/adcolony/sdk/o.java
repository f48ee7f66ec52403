// Stand-in for the AdColony SDK's interstitial (shortened name o). Showing it calls back opened,
// the reward (when a reward listener is set) and closed on the main thread; a shown ad is spent.
package com.adcolony.sdk;

public class o {
    private final String zoneId;
    private final p listener;
    private boolean spent;

    o(String zoneId, p listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    /** The zone id. */
    public String q() { return zoneId; }

    /** Whether the ad can no longer be shown. */
    public boolean s() { return spent; }

    /** Shows the ad; false when it is spent. */
    public boolean v() {
        if (spent) {
            return false;
        }
        spent = true;
        b_2.MAIN.post(() -> {
            listener.onOpened(this);
            if (b_2.rewardListener != null) {
                b_2.rewardListener.a(new q());
            }
            listener.onClosed(this);
        });
        return true;
    }
}
