/*
 * Wraps five ad networks (AppLovin, AdColony, Facebook Audience Network, Unity Ads and Google
 * Mobile Ads) behind one abstract base that loads, shows and reports ads per game slot. Callers
 * poll the Is...Available methods, which may start a load, then call a Show... method. That method
 * records the slot in currentAdSlot and clickedAdSlot and posts SDK work to the main activity's UI
 * thread. SDK callbacks update the shared caching flags and videoStatus, which is mirrored to
 * native code through FTTJNI.SaveVideoStatus. They also call rewardUser, which reports the outcome
 * for currentAdSlot and then resets the slot and the pending revenue fields. Subclasses supply
 * InitialiseUnityAds, and the per-slot arrays are not allocated here, so they must be set before
 * any slot-based method runs.
 */
package com.lannotro.ftt;

import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.util.Map;

/**
 * The class is its own Unity Ads listener, so the onUnityAds methods below are where Unity's load,
 * start, finish and error events enter the shared state.
 */
public abstract class FTTAdSupport implements IUnityAdsListener {
    // 2 while an ad is on screen, 3 once it has finished, 0 otherwise
    protected int videoStatus = 0;
    /**
     * currentAdSlot is the slot whose reward the next rewardUser call reports, and rewardUser puts
     * it back to 0. clickedAdSlot is set when an ad is shown and is consumed, then set to -1, by
     * the Facebook click callbacks, so each show reports at most one click.
     */
    public int currentAdSlot = 0, clickedAdSlot = -1;
    /**
     * Indexed by slot; the value is passed to rewardUser as the reward id, and AdColony's close
     * callback treats 0 as a slot that pays nothing.
     */
    protected int[] adRewardIds;
    // per slot: 0 for a rewarded ad, otherwise an interstitial
    protected int[] adTypes;
    /**
     * One entry per AdColony zone; the request callbacks find a zone's index here by comparing
     * zone ids and use the same index in adColonyAds.
     */
    protected String[] adColonyZoneIds;
    protected boolean[] slotFlags;
    /**
     * Filled by onRequestFilled at the index of the matching zone and set back to null on expiry;
     * showAdColonyVideo and IsAdColonyAvailable index it by the slot's ad type.
     */
    protected com.adcolony.sdk.AdColonyInterstitial[] adColonyAds;
    /**
     * Every AdColony request, availability check and show requires both this flag and
     * adColonyInitialised.
     */
    protected boolean adColonyEnabled = false;
    private boolean adColonyInitialised = false, appLovinInitialised = false, facebookInitialised = false;
    protected boolean adMobInitialised = false, unityAdsInitialised = false;
    /**
     * Each caching flag is true while that network has a load in flight; the availability checks
     * do not start another load while it is set.
     */
    private boolean adColonyCaching = false, appLovinCaching = false, facebookCaching = false;
    protected boolean adMobCaching = false;
    protected boolean unityAdsCaching = false;
    /**
     * Set by a failed AppLovin load and cleared by a successful one; while set,
     * IsAppLovinVideoAvailable does not retry the preload.
     */
    private boolean appLovinLoadFailed = false;
    private boolean facebookLoadFailed = false;
    protected boolean adColonyDisplayed = false, unityAdsDisplayed = false;
    /**
     * Cleared before each AppLovin show and set only by server-side reward verification; playback
     * end pays the slot's reward only if this is set and the video was fully watched.
     */
    private boolean appLovinRewardVerified = false;
    /**
     * InitialiseFacebook calls length() on the interstitial placement id whenever an interstitial
     * is requested, so it must not be null at that point.
     */
    protected String facebookRewardedPlacementId = null, facebookInterstitialPlacementId = null;
    private AppLovinIncentivizedInterstitial appLovinAd;
    RewardedVideoAd facebookRewardedAd;
    InterstitialAd facebookInterstitialAd;
    /**
     * Interstitial used by LoadAdMobInterstitial and ShowAdMobInterstitial, kept apart from
     * adMobVideoAd, which serves non-rewarded slots through loadAdMobAds.
     */
    protected com.google.android.gms.ads.interstitial.InterstitialAd adMobInterstitial;
    protected String adMobInterstitialUnitId = null;
    protected String adMobRewardedUnitId = null;
    protected com.google.android.gms.ads.rewarded.RewardedAd adMobRewardedAd = null;
    protected com.google.android.gms.ads.interstitial.InterstitialAd adMobVideoAd = null;
    protected String[] unityPlacementIds;

    /**
     * Runs the AppLovin setup once; later calls return at once until ShutdownAppLovin clears the
     * flag. It creates the single incentivized ad object that every AppLovin check and show uses.
     */
    public void InitialiseAppLovin() {
        if (appLovinInitialised) {
            return;
        }

        appLovinInitialised = true;
        FTTAppLovinManager.initialise(FTTMainActivity.instance);
        appLovinAd = AppLovinIncentivizedInterstitial.create(FTTMainActivity.instance);
        // The caching flag is raised before the preload so a concurrent availability check does
        // not start a second one; the load listener clears it.
        appLovinCaching = true;
        appLovinAd.preload(appLovinLoadListener);
    }

    /**
     * Revenue details waiting to be forwarded: an empty string and -1 mean no value. rewardUser
     * and sendAdMobInterstitialPingback pass them on and then restore these defaults, so each
     * value is reported only once.
     */
    protected String pendingAdapterClassName = "",  pendingCurrencyCode = "";
    protected double pendingRevenue = -1;
    protected int pendingPrecision = -1;

    /**
     * Reports one ad outcome to native code with the current slot and any pending revenue, then
     * resets all of them. For example, a completed Unity video on slot 2 sends adRewardIds[2],
     * slot 2 and the pending values, and then currentAdSlot becomes 0.
     */
    protected void rewardUser(int isReward, boolean completed, String networkName) {
        FTTJNI.rewardUser(isReward, currentAdSlot, completed, networkName, pendingAdapterClassName, pendingCurrencyCode, pendingRevenue, pendingPrecision);
        pendingPrecision = -1;
        pendingRevenue = -1;
        pendingCurrencyCode = "";
        pendingAdapterClassName = "";
        // Later callbacks that read currentAdSlot after this point see slot 0.
        currentAdSlot = 0;
    }



    /**
     * Registers the AdColony reward listener, turns off Unity debug mode, and gives consent
     * settings to AdColony, AppLovin and Unity Ads. It then resets the video status so native code
     * starts with no ad on screen.
     */
    public void configureAdSdks(final FTTMainActivity fttMainActivity) {
        com.adcolony.sdk.AdColony.setRewardListener(adColonyRewardListener);

        UnityAds.setDebugMode(false);

        com.adcolony.sdk.AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
        // The consent string and the GDPR-required flag are set together on AdColony's shared
        // mediation app options.
        appOptions.setGDPRConsentString("1");
        appOptions.setGDPRRequired(true);

        AppLovinPrivacySettings.setHasUserConsent(true, fttMainActivity);

        // Unity Ads takes its consent as a metadata key, which only takes effect once commit() is
        // called.
        MetaData gdprMetaData = new MetaData(fttMainActivity);
        gdprMetaData.set("gdpr.consent", true);
        gdprMetaData.commit();

        videoStatus = 0;
        FTTJNI.SaveVideoStatus(videoStatus);
    }



    /**
     * An empty id asks Unity whether its default placement is ready; any other id asks about that
     * placement only.
     */
    public boolean CanShowUnityAds(String placementId) {
        if (!"".equals(placementId)) {
            return UnityAds.isReady(placementId);
        }
        return UnityAds.isReady();
    }

    /**
     * Shared by every AppLovin preload: both outcomes end caching, and the failure flag records
     * the last result.
     */
    AppLovinAdLoadListener appLovinLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(final AppLovinAd appLovinAd) {
            Log.d("FTTAdSupport", "AppLovin: Cached video ad");
            appLovinCaching = false;
            appLovinLoadFailed = false;
        }

        @Override
        public void failedToReceiveAd(final int errorCode) {
            Log.d("FTTAdSupport", "AppLovin: Failed to cache video ad - error: " + errorCode);
            appLovinCaching = false;
            appLovinLoadFailed = true;
            // The failure is reported against whatever slot is current when the load ends,
            // together with AppLovin's error code.
            FTTJNI.cacheRewardedVideoFailed(0, currentAdSlot, errorCode, -1);
        }
    };

    /**
     * Reacts to AppLovin's reward outcome. A decline reloads the ad, while over-quota, rejected
     * and failed validation only reset the status to 0. A verified reward sets the flag that the
     * playback-end callback checks.
     */
    AppLovinAdRewardListener appLovinRewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userDeclinedToViewAd(final AppLovinAd appLovinAd) {
            // A declined ad is used up, so a new preload starts at once to keep the single ad
            // object ready.
            appLovinCaching = true;
            FTTAdSupport.this.appLovinAd.preload(appLovinLoadListener);
            videoStatus = 0;
            FTTJNI.SaveVideoStatus(videoStatus);
            Log.d("FTTAdSupport", "AppLovin: User declined");
        }

        @Override
        public void userOverQuota(final AppLovinAd appLovinAd, final Map map) {
            videoStatus = 0;
            FTTJNI.SaveVideoStatus(videoStatus);
        }

        @Override
        public void userRewardRejected(final AppLovinAd appLovinAd, final Map map) {
            videoStatus = 0;
            FTTJNI.SaveVideoStatus(videoStatus);
            Log.d("FTTAdSupport", "AppLovin: userRewardRejected");
        }

        @Override
        public void userRewardVerified(final AppLovinAd appLovinAd, final Map map) {
            Log.d("FTTAdSupport", "AppLovin: userRewardVerified");
            appLovinRewardVerified = true;
        }

        @Override
        public void validationRequestFailed(final AppLovinAd appLovinAd, final int errorCode) {
            videoStatus = 0;
            FTTJNI.SaveVideoStatus(videoStatus);
            // Clearing the flag here makes a later fully watched playback pay 0 instead of the
            // slot's reward.
            appLovinRewardVerified = false;
        }
    };

    /**
     * Tracks playback: status 2 while the video plays and 3 when it ends, and the end callback is
     * where AppLovin rewards are paid.
     */
    AppLovinAdVideoPlaybackListener appLovinPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(final AppLovinAd appLovinAd) {
            videoStatus = 2;
            FTTJNI.SaveVideoStatus(videoStatus);
            Log.d("FTTAdSupport", "AppLovin: Video ad began");
        }

        @Override
        public void videoPlaybackEnded(final AppLovinAd appLovinAd, final double percentViewed, final boolean fullyWatched) {
            videoStatus = 3;
            FTTJNI.SaveVideoStatus(videoStatus);
            Log.d("FTTAdSupport", "AppLovin: Video ad ended");
            // Both conditions are needed. For example, a video watched to the end whose
            // verification failed calls rewardUser(0, false), and a verified but partly watched
            // one does the same.
            if (fullyWatched && appLovinRewardVerified) {
                rewardUser(adRewardIds[currentAdSlot], true, "AppLovin");
            } else {
                rewardUser(0, false, "AppLovin");
            }
        }
    };

    AppLovinAdDisplayListener appLovinDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(final AppLovinAd appLovinAd) {
        }

        // Once the ad is hidden, the same ad object is preloaded again so the next
        // IsAppLovinVideoAvailable call can find it ready.
        @Override
        public void adHidden(final AppLovinAd appLovinAd) {
            appLovinCaching = true;
            FTTAdSupport.this.appLovinAd.preload(appLovinLoadListener);
        }
    };



    /**
     * Shows only for rewarded slots (type 0) unless forceInterstitial is set, and picks the cached
     * ad by the slot's type, not by its zone index. The show runs on the UI thread and does
     * nothing if that ad is missing or expired.
     */
    public void showAdColonyVideo(final int i, final boolean forceInterstitial) {
        if (!adColonyEnabled || !adColonyInitialised) {
            return;
        }
        final int type = adTypes[i];
        if (type == 0 || forceInterstitial) {
            // runOnUiThread only calls the Thread's run(), so the body runs on the UI thread and
            // no new thread is started; the other Show and Load methods use the same pattern.
            FTTMainActivity.instance.runOnUiThread(new Thread(new Runnable() {
                public void run() {
                    if (adColonyAds[type] != null && !adColonyAds[type].isExpired()) {
                        // The slot is recorded only when an ad will actually be shown, so the
                        // reward and click callbacks report the slot that was played.
                        clickedAdSlot = currentAdSlot = i;
                        adColonyAds[type].show();
                        videoStatus = 2;
                        FTTJNI.SaveVideoStatus(videoStatus);
                        adColonyDisplayed = true;
                    }
                }
            }));
        }
    }

    /**
     * Loops over the zone count but checks slots through adTypes, so adTypes needs at least as
     * many entries as adColonyZoneIds. It returns true as soon as any slot has a live ad.
     */
    public boolean IsAdColonyAvailable() {
        if (!adColonyEnabled || !adColonyInitialised) {
            return false;
        }
        for (int i = 0; i < adColonyZoneIds.length; i++) {
            if (IsAdColonyAvailable(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A slot is available when the AdColony ad stored for its type exists and has not expired.
     */
    public boolean IsAdColonyAvailable(int i) {
        if (!adColonyEnabled || !adColonyInitialised) {
            return false;
        }
        int type = adTypes[i];
        return (!(adColonyAds[type] == null) && !adColonyAds[type].isExpired());
    }

    public void PlayAdColonyVideo(int i) {
        showAdColonyVideo(i, false);
    }

    /**
     * Uses the last slot and forces the show even if that slot is rewarded. It returns true
     * whether or not an ad was actually shown.
     */
    public boolean ShowAdColonyInterstitial() {
        showAdColonyVideo(adTypes.length - 1, true);
        return true;
    }

    public boolean IsAdColonyDisplayed() {
        return adColonyDisplayed;
    }

    public boolean IsAdColonyCaching() {
        return adColonyCaching;
    }

    /**
     * Returns true only when the ad is ready. Otherwise, if shouldCache is set and no load is
     * running or has just failed, it starts a preload and still returns false, so callers poll
     * again later.
     */
    public boolean IsAppLovinVideoAvailable(final boolean shouldCache) {
        if (appLovinInitialised) {
            if (appLovinAd.isAdReadyToDisplay()) {
                return true;
            }
            if (shouldCache && !appLovinCaching && !appLovinLoadFailed) {
                appLovinCaching = true;
                appLovinAd.preload(appLovinLoadListener);
            }
        }
        return false;
    }

    /**
     * Checks only that the ad object exists before showing. The reward flag is cleared just before
     * show so a verification from an earlier ad cannot pay for this one.
     */
    public void ShowAppLovinVideo(final int slot) {
        FTTMainActivity.instance.runOnUiThread(new Thread(new Runnable() {
            public void run() {
                if (appLovinAd != null) {
                    Log.d("FTTAdSupport", "Display AppLovin ad");
                    currentAdSlot = slot;
                    appLovinRewardVerified = false;
                    appLovinAd.show(FTTMainActivity.instance, appLovinRewardListener, appLovinPlaybackListener, appLovinDisplayListener);
                }
            }
        }));
    }

    public boolean IsAppLovinVideoCaching() {
        return appLovinCaching;
    }

    /**
     * Setting facebookInitialised here is what lets IsFacebookVideoAvailable start working.
     */
    public void InitialiseFacebook(final boolean isRewarded, final boolean isInterstitial) {
        // Callable again from the close callbacks. Each call creates new ad objects for the
        // requested kinds, loads just those, and marks Facebook as caching.
        facebookInitialised = true;
        facebookCaching = true;
        final FTTMainActivity activity = FTTMainActivity.instance;
        if (isRewarded) {
            facebookRewardedAd = new RewardedVideoAd(activity, facebookRewardedPlacementId);
        }
        // An empty interstitial placement id skips creating the interstitial, so any earlier
        // interstitial object is kept.
        if (isInterstitial && facebookInterstitialPlacementId.length() > 0) {
            facebookInterstitialAd = new InterstitialAd(activity, facebookInterstitialPlacementId);
        }
        // The actual loading is posted to the UI thread through AdLoadTask, with the same two
        // flags that chose which objects were created.
        FTTMainActivity.instance.runOnUiThread(new Thread(new AdLoadTask(this, isRewarded, isInterstitial)));
    }

    /**
     * Rewarded slots (type 0) use the rewarded ad and interstitial slots (type 1) use the
     * interstitial, while any other type always gives false. It returns true only for a loaded ad;
     * otherwise it may queue a reload and still returns false.
     */
    public boolean IsFacebookVideoAvailable(final int i, final boolean shouldCache) {
        if (facebookInitialised) {
            boolean isInterstitial = false, isRewarded = false;
            int type = adTypes[i];
            if (type == 0) {
                // if it's a rewarded ad
                if (facebookRewardedAd != null) {
                    if (facebookRewardedAd.isAdLoaded()) {
                        return true;
                    }
                    // facebookCaching is shared by both kinds of ad, so a rewarded load in flight
                    // also blocks an interstitial reload, and the reverse. A failed load blocks
                    // retries until a later load succeeds.
                    if (shouldCache && !facebookCaching && !facebookLoadFailed) {
                        isRewarded = true;
                        facebookCaching = true;
                    }
                }
            } else if (type == 1) {
                // if it's an interstitial ad
                if (facebookInterstitialAd != null) {
                    if (facebookInterstitialAd.isAdLoaded()) {
                        return true;
                    }
                    if (shouldCache && !facebookCaching && !facebookLoadFailed) {
                        isInterstitial = true;
                        facebookCaching = true;
                    }
                }
            }
            if (isRewarded || isInterstitial) {
                FTTMainActivity.instance.runOnUiThread(new Thread(new AdLoadTask(this, isRewarded, isInterstitial)));
            }
        }
        return false;
    }

    /**
     * Shows the loaded ad for the slot's type and records the slot for the reward and click
     * callbacks. A missing, unloaded or, for interstitials, invalidated ad is skipped without any
     * report.
     */
    public void ShowFacebookVideo(int i) {
        int type = adTypes[i];
        if (type == 0) {
            if (facebookRewardedAd != null && facebookRewardedAd.isAdLoaded()) {
                currentAdSlot = i;
                clickedAdSlot = i;
                facebookRewardedAd.show();
            }
        } else if (type == 1) {
            if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded() && !facebookInterstitialAd.isAdInvalidated()) {
                currentAdSlot = i;
                clickedAdSlot = i;
                facebookInterstitialAd.show();
            }
        }
    }

    public boolean IsFacebookVideoCaching() {
        return facebookCaching;
    }

    public abstract void InitialiseUnityAds();

    /**
     * Checks only Unity's default placement, not the per-type placement ids that showUnityAdsVideo
     * uses.
     */
    public boolean IsUnityAdsAvailable() {
        return (unityAdsInitialised) && UnityAds.isInitialized() && UnityAds.isReady();
    }

    /**
     * Like the AdColony show, it plays only rewarded slots unless forced. The placement comes from
     * unityPlacementIds by the slot's type, and a type past the end of that array falls back to
     * Unity's default placement.
     */
    public void showUnityAdsVideo(final int i, final boolean forceInterstitial) {
        final int type = adTypes[i];
        if (type == 0 || forceInterstitial) {
            FTTMainActivity.instance.runOnUiThread(new Thread(new Runnable() {
                public void run() {
                    String placementId = (type < unityPlacementIds.length) ? unityPlacementIds[type] : "";
                    if (placementId == "" ? UnityAds.isReady() : UnityAds.isReady(placementId)) {
                        // The slot is recorded only when Unity reports the placement ready, just
                        // before the show.
                        clickedAdSlot = currentAdSlot = i;
                        unityAdsDisplayed = true;
                        if (placementId == "") {
                            UnityAds.show(FTTMainActivity.instance);
                        } else {
                            UnityAds.show(FTTMainActivity.instance, placementId);
                        }
                    }
                }
            }));
        }
    }

    public void ShowUnityAds(final int i) {
        showUnityAdsVideo(i, false);
    }

    public boolean ShowUnityAdsInterstitial() {
        showUnityAdsVideo(adTypes.length - 1, true);
        return true;
    }

    public boolean IsUnityAdsDisplayed() {
        return unityAdsDisplayed;
    }

    public boolean IsUnityAdsCaching() {
        return unityAdsCaching;
    }

    public boolean IsUnityAdsInitialised() {
        return unityAdsInitialised && UnityAds.isInitialized();
    }

    /**
     * True only between an ad's start callback and its end, since 2 is the on-screen value of
     * videoStatus.
     */
    public boolean AdOnScreen() {
        return videoStatus == 2;
    }

    /**
     * Any placement becoming ready ends Unity caching and is reported as a success for slot 0,
     * whatever the placement.
     */
    @Override
    public void onUnityAdsReady(final String placementId) {
        unityAdsCaching = false;
        FTTJNI.cacheRewardedVideoSucceeded(1, 0, -1);
    }

    @Override
    public void onUnityAdsStart(final String placementId) {
        videoStatus = 2;
        FTTJNI.SaveVideoStatus(videoStatus);
        unityAdsDisplayed = true;
    }

    @Override
    public void onUnityAdsFinish(final String placementId, final UnityAds.FinishState withResult) {
        unityAdsDisplayed = false;
        // adRewardIds is read before rewardUser resets currentAdSlot. For example, on slot 3 a
        // COMPLETED finish reports adRewardIds[3] and sets status 3, while a skip or error reports
        // 0 and sets status 0.
        if (withResult == UnityAds.FinishState.COMPLETED) {
            rewardUser(adRewardIds[currentAdSlot], true, "UnityAds");
            videoStatus = 3;
            FTTJNI.SaveVideoStatus(videoStatus);
        } else {
            rewardUser(0, false, "UnityAds");
            videoStatus = 0;
            FTTJNI.SaveVideoStatus(videoStatus);
        }
    }

    @Override
    public void onUnityAdsError(final UnityAds.UnityAdsError error, String message) {
        // Reads the state of Unity's default placement, not of the placement that raised the
        // error.
        UnityAds.PlacementState status = UnityAds.getPlacementState();

        // Only the three no-ad states end caching and report a failure; any other error leaves the
        // caching flag as it was.
        if (status == UnityAds.PlacementState.NO_FILL || status == UnityAds.PlacementState.NOT_AVAILABLE || status == UnityAds.PlacementState.DISABLED) {
            unityAdsCaching = false;

            FTTJNI.cacheRewardedVideoFailed(1, 0, error.ordinal(), -1);
        }
    }



    /**
     * Loads the AdMob rewarded ad and/or the non-rewarded video interstitial on the UI thread,
     * each only if not already held. A loaded ad stays in its field until something else clears
     * it.
     */
    public void loadAdMobAds(final boolean isRewarded, final boolean isInterstitial) {
        FTTMainActivity.instance.runOnUiThread(new Thread((new AdMobLoadTask() {
            public void run() {
                adMobCaching = true;

                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

                if (isRewarded) {
                    // This return leaves the whole run(), so with both flags set and a rewarded ad
                    // already held, no interstitial load starts either.
                    if (adMobRewardedAd != null) {
                        return;
                    }
                    com.google.android.gms.ads.rewarded.RewardedAd.load(FTTMainActivity.instance, adMobRewardedUnitId, adRequest, new RewardedLoader(this) {
                        @Override
                        public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                            Log.d("FTTAdSupport", loadAdError.getMessage());
                            adMobRewardedAd = null;
                            adMobCaching = false;
                            // A failed rewarded load is reported with network -1, the current
                            // slot, AdMob's error code and 4 as the last argument.
                            FTTJNI.cacheRewardedVideoFailed(-1, currentAdSlot, loadAdError.getCode(), 4);
                        }

                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd rewardedAd) {
                            adMobRewardedAd = rewardedAd;
                            Log.d("FTTAdSupport", "Ad was loaded.");

                            int adNetworkId = -1;
                            String adNetworkName = "";
                            if (adMobRewardedAd.getResponseInfo() != null) {
                                adNetworkName = adMobRewardedAd.getResponseInfo().getMediationAdapterClassName().toLowerCase();
                                // Maps the mediation adapter's class name to a network id; the
                                // first word found wins. For example, a name containing "unity"
                                // gives 1, and a name with none of these words keeps -1.
                                if (adNetworkName.contains("adcolony"))           adNetworkId = 0;
                                else if (adNetworkName.contains("unity"))         adNetworkId = 1;
                                else if (adNetworkName.contains("applovin"))      adNetworkId = 2;
                                else if (adNetworkName.contains("facebook"))      adNetworkId = 3;
                                else if (adNetworkName.contains("admob"))         adNetworkId = 4;
                            }

                            adMobCaching = false;
                            FTTJNI.cacheRewardedVideoSucceeded(adNetworkId, currentAdSlot, 4);

                            // The paid-event and full-screen listeners get the load task, which
                            // gives them access to this class through task.support.
                            adMobRewardedAd.setOnPaidEventListener(new FirstAdPaidEventListener(this));
                            adMobRewardedAd.setFullScreenContentCallback(new FirstAdFullScreenCallback(this));
                        }
                    });
                }

                if (isInterstitial) {
                    if (adMobVideoAd != null) {
                        return;
                    }
                    com.google.android.gms.ads.interstitial.InterstitialAd.load(FTTMainActivity.instance, adMobInterstitialUnitId, adRequest,
                            new InterstitialLoader(this) {
                                @Override
                                public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                                    Log.d("FTTAdSupport", loadAdError.getMessage());
                                    // A failed interstitial load only clears the field and the
                                    // caching flag; it sends nothing to native code.
                                    adMobVideoAd = null;
                                    adMobCaching = false;
                                }

                                @Override
                                public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                                    adMobVideoAd = interstitialAd;
                                    Log.d("FTTAdSupport", "Ad was loaded.");

                                    adMobVideoAd.setOnPaidEventListener(new SecondAdPaidEventListener(this));
                                    adMobVideoAd.setFullScreenContentCallback(new SecondAdFullScreenCallback(this));
                                }
                            });
                }
            }
        })));
    }

    // loadAdMobAds' runnable and its load callbacks; the ads' callbacks reach this class through
    // task.support.
    abstract class AdMobLoadTask implements Runnable {
        final FTTAdSupport support = FTTAdSupport.this;
    }

    abstract class RewardedLoader extends com.google.android.gms.ads.rewarded.RewardedAdLoadCallback {
        final AdMobLoadTask task;

        RewardedLoader(final AdMobLoadTask task) { this.task = task; }
    }

    abstract class InterstitialLoader extends com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback {
        final AdMobLoadTask task;

        InterstitialLoader(final AdMobLoadTask task) { this.task = task; }
    }

    public boolean IsAdMobVideoCaching() {
        return adMobCaching;
    }

    /**
     * Rewarded slots (type 0) check the rewarded ad and every other type checks the video
     * interstitial. A missing ad starts a load of just that kind and returns false, and nothing
     * happens until adMobInitialised is set.
     */
    public boolean IsAdMobVideoAvailable(int slot, boolean shouldCache) {
        if (adMobInitialised) {
            if (adTypes[slot] == 0) {
                if (adMobRewardedAd != null) {
                    return true;
                } else {
                    loadAdMobAds(true, false);
                }
            } else {
                if (adMobVideoAd != null) {
                    return true;
                } else {
                    loadAdMobAds(false, true);
                }
            }
        }

        return false;
    }

    /**
     * The slot is recorded before the UI-thread work, so it changes even if no ad turns out to be
     * ready.
     */
    public void ShowAdMobVideo(final int slot, final boolean announce) {
        currentAdSlot = slot;
        clickedAdSlot = slot;
        FTTMainActivity.instance.runOnUiThread(new Thread(new Runnable() {
            @Override public void run() {
                if (adTypes[slot] == 0) {
                    if (adMobRewardedAd != null) {
                        Log.d("FTTAdSupport", "AdMob showing rewarded video");
                        // With announce set, native code gets the mediation adapter's class name
                        // before the ad appears.
                        if (announce) {
                            FTTJNI.videoAboutToPlay(adMobRewardedAd.getResponseInfo().getMediationAdapterClassName());
                        }

                        // The earned-reward callback only logs; no part of this method calls
                        // rewardUser.
                        adMobRewardedAd.show(FTTMainActivity.instance, new com.google.android.gms.ads.OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                                Log.d("FTTAdSupport", "AdMob rewarded video earned reward");
                            }
                        });
                    } else {
                        Log.d("FTTAdSupport", "AdMob rewarded video wasn't ready yet");
                    }
                } else {
                    if (adMobVideoAd != null) {
                        if (announce) {
                            FTTJNI.videoAboutToPlay(adMobVideoAd.getResponseInfo().getMediationAdapterClassName());
                        }

                        adMobVideoAd.show(FTTMainActivity.instance);
                    } else {
                        Log.d("FTTAdSupport", "AdMob non-rewarded video wasn't ready yet");
                    }
                }
            }
        }));
    }

    /**
     * Loads the AdMob interstitial unless one is already held. A failure only clears the field,
     * while a success also clears adMobCaching and attaches the paid-event and full-screen
     * listeners.
     */
    public void LoadAdMobInterstitial() {
        FTTMainActivity.instance.runOnUiThread(new Thread(new AdMobInterstitialLoader() {
            @Override
            public void run() {
                if (adMobInterstitial != null) {
                    return;
                }

                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                com.google.android.gms.ads.interstitial.InterstitialAd.load(FTTMainActivity.instance, adMobInterstitialUnitId, adRequest,
                        new AdSupportCallbacks() {
                            @Override
                            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                                Log.d("FTTAdSupport", loadAdError.getMessage());
                                adMobInterstitial = null;
                            }

                            @Override
                            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                                adMobInterstitial = interstitialAd;
                                Log.d("FTTAdSupport", "AdMob interstitial loaded.");
                                adMobCaching = false;

                                // These listeners get the load callback, and through outer.support
                                // they reach this class.
                                adMobInterstitial.setOnPaidEventListener(new AdMobResponseListener(this));
                                adMobInterstitial.setFullScreenContentCallback(new AdMobFullScreenCallback(this));
                            }
                        });
            }
        }));
    }

    // LoadAdMobInterstitial's runnable and its load callbacks; the interstitial's callbacks reach
    // this class through outer.support.
    abstract class AdMobInterstitialLoader implements Runnable {
        final FTTAdSupport support = FTTAdSupport.this;

        abstract class AdSupportCallbacks extends com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback {
            final AdMobInterstitialLoader outer = AdMobInterstitialLoader.this;
        }
    }

    /**
     * Returns true only when AdMob is initialised and an interstitial is held. Otherwise it starts
     * a load and returns false, and that load returns at once if an interstitial already exists.
     */
    public boolean IsAdMobInterstitialAvailable() {
        if (adMobInitialised && adMobInterstitial != null) {
            return true;
        }

        LoadAdMobInterstitial();
        return false;
    }

    protected boolean interstitialPingbackSent = false;

    /**
     * Sends the pending revenue values for an interstitial at most once until
     * interstitialPingbackSent is set back to false. It then restores the pending fields to their
     * no-value defaults, just as rewardUser does.
     */
    static void sendAdMobInterstitialPingback(FTTAdSupport instance) {
        if (!instance.interstitialPingbackSent) {
            instance.interstitialPingbackSent = true;
            FTTJNI.AdMobInterstitialPingback(instance.pendingAdapterClassName, instance.pendingCurrencyCode, instance.pendingRevenue, instance.pendingPrecision);
            instance.pendingPrecision = -1;
            instance.pendingRevenue = -1;
            instance.pendingCurrencyCode = "";
            instance.pendingAdapterClassName = "";
        }
    }

    boolean adMobInterstitialDisplayed = false;
    /**
     * Shows the held interstitial on the UI thread and marks it displayed. With announce set,
     * native code first gets the adapter's class name.
     */
    public void ShowAdMobInterstitial(final boolean announce) {
        FTTMainActivity.instance.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                if (adMobInterstitial != null) {
                    if (announce) {
                        FTTJNI.interstitialAboutToPlay(adMobInterstitial.getResponseInfo().getMediationAdapterClassName());
                    }

                    adMobInterstitial.show(FTTMainActivity.instance);
                    adMobInterstitialDisplayed = true;
                } else {
                    Log.d("FTTAdSupport", "AdMob interstitial wasn't ready yet");
                }
            }
        }));
    }

    public boolean IsAdMobInterstitialDisplayed() {
        return adMobInterstitialDisplayed;
    }

    public boolean IsAdMobInitialised() {
        return adMobInitialised;
    }

    /**
     * Queues the AdMob loads for both kinds of slot ad and for the separate interstitial. It does
     * not set adMobInitialised, and the availability checks stay false until that flag is set.
     */
    public void InitialiseAdMob() {
        FTTMainActivity.instance.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                // Already on the UI thread here, yet both calls post their own work again through
                // runOnUiThread.
                loadAdMobAds(true, true);
                LoadAdMobInterstitial();
            }
        }));
    }

    /**
     * Marks AdColony as initialised and caching even when it is disabled. Only an enabled AdColony
     * requests one ad per zone, and each result arrives at adColonyListener.
     */
    public void InitialiseAdColony() {
        adColonyInitialised = true;
        adColonyCaching = true;

        int adColonyRequestCount = adColonyZoneIds.length;

        if (adColonyEnabled) {
            for (int i = 0; i < adColonyRequestCount; i++) {
                com.adcolony.sdk.AdColony.requestInterstitial(adColonyZoneIds[i], adColonyListener);
            }
        }
    }

    /**
     * Pays the current slot's reward when AdColony confirms it and sets status 3; the close
     * callback then skips paying again for slots with a non-zero reward id.
     */
    com.adcolony.sdk.AdColonyRewardListener adColonyRewardListener = new com.adcolony.sdk.AdColonyRewardListener() {
        @Override
        public void onReward(com.adcolony.sdk.AdColonyReward reward) {
            rewardUser(adRewardIds[currentAdSlot], true, "AdColony");
            videoStatus = 3;
            FTTJNI.SaveVideoStatus(videoStatus);
        }
    };

    com.adcolony.sdk.AdColonyInterstitialListener adColonyListener = new com.adcolony.sdk.AdColonyInterstitialListener() {
        public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial ad) {
            // Ad passed back in request filled callback.
            int adColonyRequestCount = adColonyZoneIds.length;
            for (int i = 0; i < adColonyRequestCount; i++) {
                // The filled ad is stored at the index of its zone, so adColonyAds follows the
                // order of adColonyZoneIds.
                if (adColonyZoneIds[i].equals(ad.getZoneID())) {
                    adColonyAds[i] = ad;

                    FTTJNI.cacheRewardedVideoSucceeded(0, i, -1);
                    break;
                }
            }

            // Caching ends after any fill, even one whose zone matches no configured id, and also
            // when one zone fills while others are still pending.
            adColonyCaching = false;
        }

        public void onRequestNotFilled(com.adcolony.sdk.AdColonyZone zone) {
            // Request not filled.
            adColonyCaching = false;
            int adColonyRequestCount = adColonyZoneIds.length;
            for (int i = 0; i < adColonyRequestCount; i++) {
                if (adColonyZoneIds[i].equals(zone.getZoneID())) {
                    FTTJNI.cacheRewardedVideoFailed(0, i, 0, -1);
                    break;
                }
            }
        }

        // An expiring ad is removed from its zone's entry, so the availability checks stop
        // offering it.
        public void onExpiring(com.adcolony.sdk.AdColonyInterstitial ad) {
            adColonyDisplayed = false;
            int adColonyRequestCount = adColonyZoneIds.length;
            for (int i = 0; i < adColonyRequestCount; i++) {
                if (adColonyZoneIds[i].equals(ad.getZoneID())) {
                    adColonyAds[i] = null;
                    break;
                }
            }
        }

        public void onOpened(com.adcolony.sdk.AdColonyInterstitial ad) {
            videoStatus = 2;
            FTTJNI.SaveVideoStatus(videoStatus);
            adColonyDisplayed = true;
        }

        // Sets status 3, reports the close of a non-rewarding slot through rewardUser, and
        // requests a new ad for adColonyZoneIds[currentAdSlot]. Because rewardUser resets
        // currentAdSlot to 0, by the time of that request the slot is 0 whenever onReward or the
        // branch below has already run.
        public void onClosed(com.adcolony.sdk.AdColonyInterstitial ad) {
            videoStatus = 3;
            FTTJNI.SaveVideoStatus(videoStatus);

            adColonyCaching = true;

            adColonyDisplayed = false;

            if (adRewardIds[currentAdSlot] == 0) {
                rewardUser(0, true, "AdColony");
            }

            com.adcolony.sdk.AdColony.requestInterstitial(adColonyZoneIds[currentAdSlot], adColonyListener);

            FTTJNI.interstitialClosed();
        }

        public void onClicked(com.adcolony.sdk.AdColonyInterstitial ad) {
        }
        public void onLeftApplication(com.adcolony.sdk.AdColonyInterstitial ad) {
        }
        public void onIAPEvent(com.adcolony.sdk.AdColonyInterstitial ad, String productID, int engagementType) {
        }
    };

    /**
     * Facebook rewarded events: load results update the shared caching and failure flags and are
     * reported against the current slot, while completion pays the reward and closing reloads the
     * rewarded ad.
     */
    RewardedVideoAdListener facebookRewardedListener = new RewardedVideoAdListener() {
        @Override
        public void onAdClicked(Ad ad) {
            // The click is reported against the slot recorded at show time, and the reset to -1
            // keeps later clicks from being reported for it.
            FTTJNI.videoAdClicked(clickedAdSlot, "Facebook");
            clickedAdSlot = -1;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            FTTJNI.cacheRewardedVideoSucceeded(3, currentAdSlot, -1);
            facebookCaching = false;
            facebookLoadFailed = false;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            FTTJNI.cacheRewardedVideoFailed(3, currentAdSlot, adError.getErrorCode(), -1);
            facebookCaching = false;
            facebookLoadFailed = true;
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // not used
        }

        @Override
        public void onRewardedVideoClosed() {
            videoStatus = 3;
            FTTJNI.SaveVideoStatus(videoStatus);
            // Only the rewarded ad is recreated and reloaded; any interstitial object is left as
            // it is.
            InitialiseFacebook(true, false);
        }

        @Override
        public void onRewardedVideoCompleted() {
            // Completion pays before the close callback reloads, so currentAdSlot is still the
            // slot that was shown.
            rewardUser(adRewardIds[currentAdSlot], true, "Facebook");
        }

    };

    /**
     * Facebook interstitial events share the caching and failure flags with the rewarded ad.
     */
    InterstitialAdListener facebookInterstitialListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // not used
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            videoStatus = 3;
            FTTJNI.SaveVideoStatus(videoStatus);
            // An interstitial pays nothing but is still reported as completed, and then only the
            // interstitial is recreated and reloaded.
            rewardUser(0, true, "Facebook");
            InitialiseFacebook(false, true);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            FTTJNI.cacheRewardedVideoFailed(3, currentAdSlot, adError.getErrorCode(), -1);
            facebookCaching = false;
            facebookLoadFailed = true;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            FTTJNI.cacheRewardedVideoSucceeded(3, currentAdSlot, -1);
            facebookCaching = false;
            facebookLoadFailed = false;
        }

        @Override
        public void onAdClicked(Ad ad) {
            FTTJNI.videoAdClicked(clickedAdSlot, "Facebook");
            clickedAdSlot = -1;
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // not used
        }
    };

    public void ShutdownUnityAds() {
    }



    public boolean IsAppLovinInitialised() {
        return appLovinInitialised;
    }

    /**
     * Clears only the flag, leaving the ad object in place. A later InitialiseAppLovin therefore
     * runs the full setup again and creates a new ad object.
     */
    public void ShutdownAppLovin() {
        appLovinInitialised = false;
    }



    public boolean IsFacebookInitialised() {
        return facebookInitialised;
    }

    /**
     * After this, IsFacebookVideoAvailable returns false, but ShowFacebookVideo does not check the
     * flag and can still show an ad that is already loaded.
     */
    public void ShutdownFacebook() {
        facebookInitialised = false;
    }



    public boolean IsAdColonyInitialised() {
        return adColonyInitialised;
    }

    /**
     * Makes the AdColony availability checks and shows return early. A later InitialiseAdColony
     * sets the flag again and requests every zone afresh.
     */
    public void ShutdownAdColony() {
        adColonyInitialised = false;
    }



    /**
     * Makes IsAdMobVideoAvailable and IsAdMobInterstitialAvailable return false. The Show methods
     * do not check this flag.
     */
    public void ShutdownAdMob() {
        adMobInitialised = false;
    }

    public void PlayAdColonyVideo(int i, boolean a, boolean b) {
        PlayAdColonyVideo(i);
    }
}
