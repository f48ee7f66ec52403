// Stand-in for what the Audience Network SDK's interstitial and rewarded video share: no network.
// A load fills on the main thread once the SDK has started and a placement id is given, and fails
// with an error otherwise; show plays a loaded ad through; destroy invalidates the ad.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class FullScreenAd implements Ad {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    final String placementId;
    private boolean loaded, destroyed;

    FullScreenAd(String placementId) { this.placementId = placementId; }

    void load(final AdListener listener) {
        MAIN.post(() -> {
            if (!AudienceNetworkAds.isInitialized(null)) {
                listener.onError(this, new AdError(1000, "Audience Network SDK is not initialized"));
            } else if (destroyed || placementId == null || placementId.isEmpty()) {
                listener.onError(this, new AdError(1001, "No fill for placement '" + placementId + "'"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() { return loaded; }

    public boolean isAdInvalidated() { return destroyed; }

    /** Plays the loaded ad through play on the main thread; false when none is loaded. */
    boolean play(Runnable play) {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        MAIN.post(play);
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
