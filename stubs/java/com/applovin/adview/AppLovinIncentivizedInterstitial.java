// Stand-in for the AppLovin SDK's rewarded video: no network. A preload fills once the SDK has
// started (AppLovinSdk.initializeSdk) and fails with code -1 before; showing a loaded ad plays it
// through on the main thread: displayed, playback began, reward verified, playback ended fully
// watched, hidden. A shown ad is spent until the next preload.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private AppLovinAd loadedAd;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        MAIN.post(() -> {
            if (!AppLovinSdk.isInitialized()) {
                listener.failedToReceiveAd(-1);
                return;
            }
            loadedAd = new AppLovinAd() {};
            listener.adReceived(loadedAd);
        });
    }

    public boolean isAdReadyToDisplay() { return loadedAd != null; }

    public void show(Context context, final AppLovinAdRewardListener rewardListener,
            final AppLovinAdVideoPlaybackListener playbackListener, final AppLovinAdDisplayListener displayListener) {
        final AppLovinAd ad = loadedAd;
        if (ad == null) {
            return;
        }
        loadedAd = null;
        MAIN.post(() -> {
            displayListener.adDisplayed(ad);
            playbackListener.videoPlaybackBegan(ad);
            rewardListener.userRewardVerified(ad, new HashMap<>());
            playbackListener.videoPlaybackEnded(ad, 100, true);
            displayListener.adHidden(ad);
        });
    }
}
