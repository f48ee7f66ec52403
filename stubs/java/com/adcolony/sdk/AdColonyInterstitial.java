// Stand-in for the AdColony SDK's interstitial. Showing it calls back opened, the reward (when a
// reward listener is set) and closed on the main thread; a shown ad is spent.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean spent;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() { return zoneId; }

    /** Whether the ad can no longer be shown. */
    public boolean isExpired() { return spent; }

    /** Shows the ad; false when it is spent. */
    public boolean show() {
        if (spent) {
            return false;
        }
        spent = true;
        AdColony.MAIN.post(() -> {
            listener.onOpened(this);
            if (AdColony.rewardListener != null) {
                AdColony.rewardListener.onReward(new AdColonyReward());
            }
            listener.onClosed(this);
        });
        return true;
    }
}
