/*
 * Configures the game's ad networks. The constructor fills the inherited placement, unit and zone
 * fields, and the overrides add run-once guards and AdColony setup around the base class logic.
 * MainActivity.onCreate builds it and calls configureAdSdks before its own super.onCreate.
 */
package com.lannotro.dls7;

import com.lannotro.ftt.FTTAdSupport;
import com.lannotro.ftt.FTTMainActivity;
import com.unity3d.ads.UnityAds;

public class GameAdSupport extends FTTAdSupport {

    public GameAdSupport() {

        facebookRewardedPlacementId = "YOUR_FACEBOOK_PLACEMENT_ID_1";
        facebookInterstitialPlacementId = "YOUR_FACEBOOK_PLACEMENT_ID_2";
        adMobInterstitialUnitId = "YOUR_ADMOB_UNIT_ID_1";
        adMobRewardedUnitId = "YOUR_ADMOB_UNIT_ID_2";

        // Both arrays have six entries; where adTypes holds 1 the reward is 0, and elsewhere it is
        // 30.
        adRewardIds = new int[]{30, 30, 0, 30, 0, 30};
        adTypes = new int[]{0, 0, 1, 0, 1, 0};
        adColonyZoneIds = new String[]{"YOUR_ADCOLONY_ZONE_ID_1", "YOUR_ADCOLONY_ZONE_ID_2"};
        unityPlacementIds = new String[]{"rewardedVideo", "staticinterstitial"};

    }

    @Override
    public void InitialiseAdMob() {
        if (!adMobInitialised) {
            // The flag is set before the base call, so a second call is skipped even if the first
            // one threw.
            adMobInitialised = true;
            super.InitialiseAdMob();
        }
    }

    @Override
    public void InitialiseUnityAds() {
        if (!UnityAds.isInitialized()) {
            // The false argument turns test mode off. Uses MainActivity.instance, so onCreate
            // must have run first.
            UnityAds.initialize(MainActivity.instance, "YOUR_UNITY_GAME_ID", false);
            UnityAds.addListener(this);
            unityAdsInitialised = true;
            unityAdsCaching = true;
        }
    }

    @Override
    public void configureAdSdks(FTTMainActivity activity) {

        try {
            com.adcolony.sdk.AdColony.configure(
                    activity,
                    "YOUR_ADCOLONY_APP_ID",
                    adColonyZoneIds[0], adColonyZoneIds[1]);

            adColonyEnabled = true;
        } catch (Exception ignored) {
            adColonyEnabled = false;
        }

        // Runs whether or not the AdColony setup succeeded.
        super.configureAdSdks(activity);
    }
}
