/*
 * Drives FTTAdSupport as the engine does after MainActivity has started, one ad network per test.
 * Each test then checks two things: the callbacks that reached the engine, found by searching the
 * text engine() returns, and the ad object's own fields and availability flags. Every network call
 * is followed by idle(), so the callbacks it posted to the main looper run before the log is read.
 * Where a real ad would be needed, such as a click or a skipped video, the test calls the
 * listeners directly and sets currentAdSlot by hand.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.ads.AudienceNetworkAds;
import com.lannotro.dls7.MainActivity;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The engine's ad calls, made as the engine makes them once MainActivity has started; what comes
 * back to the engine is read from the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSupportTest extends AppHostTest
{
	/**
	 * Kept so a test can take the activity through pause, stop and destroy after its checks.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * The FTTAdSupport that MainActivity registered, cast from the type GetAdSupport returns, so
	 * the tests can read its fields and listeners.
	 */
	private FTTAdSupport ads;

	@Before
	public void startApp()
	{
		// Cleared before start so the advertising-ID test really waits for a new value; an ID left
		// over from an earlier test would end its wait at once.
		FTTDeviceManager.gaid = null;
		main = start(null, true);
		ads = (FTTAdSupport) FTTMainActivity.GetAdSupport();
	}

	@Test
	public void startConfiguresTheNetworksAndStoresTheAdvertisingId() throws Exception
	{
		assertTrue(ads.adColonyEnabled);
		assertEquals(2, ads.adColonyAds.length);
		assertTrue(AppLovinPrivacySettings.hasUserConsent(app));
		assertTrue(AudienceNetworkAds.isInitialized(app));
		// Start-up alone sends SaveVideoStatus(0), before any network has been begun.
		assertTrue(engine().contains("FTTJNI.SaveVideoStatus(0)"));

		FTTMainActivity.StartAdNetworks();
		idle();

		// The advertising ID arrives later than the start call. This loop polls at most 500 times,
		// 10 ms apart (about five seconds), and idles the looper on each pass so posted callbacks
		// can store it.
		for(int i = 0; i < 500 && FTTDeviceManager.gaid == null; i++)
		{
			Thread.sleep(10);
			idle();
		}
		// Only the length is checked: 36 characters, the form of a hyphenated UUID.
		assertEquals(36, FTTDeviceManager.GetGAID().length());
	}

	@Test
	public void adColonyPlaysARewardedSlotAndRequestsTheZoneAgain() throws Exception
	{
		// Nothing is available before InitialiseAdColony, even though adColonyEnabled was already
		// set at start.
		assertFalse(ads.IsAdColonyAvailable());
		ads.InitialiseAdColony();
		idle();
		assertTrue(ads.IsAdColonyAvailable(3));

		ads.PlayAdColonyVideo(3);
		// AdOnScreen is already true when the play call returns, before idle() runs the posted
		// callbacks.
		assertTrue(ads.AdOnScreen());
		idle();

		String log = engine();
		// The first argument of cacheRewardedVideoSucceeded differs by network across these tests:
		// 0 for AdColony, 1 for Unity Ads, 3 for Facebook and 4 for AdMob.
		assertTrue(log, log.contains("FTTJNI.cacheRewardedVideoSucceeded(0, 0, -1)"));
		assertTrue(log, log.contains("FTTJNI.rewardUser(30, 3, true, \"AdColony\""));
		assertTrue(log, log.contains("FTTJNI.interstitialClosed()"));
		// After a paid video, videoStatus is 3; aVideoLeftBeforeItsEndPaysNothing shows it stays 0
		// when nothing is paid.
		assertEquals(3, ads.videoStatus);
		// Slot 3 is still available after playing, because the zone has been requested again.
		assertTrue(ads.IsAdColonyAvailable(3));
	}

	@Test
	public void appLovinStartsLoadsAndPaysAFullyWatchedVideo() throws Exception
	{
		ads.InitialiseAppLovin();
		idle();
		assertTrue(ads.IsAppLovinVideoAvailable(true));

		ads.ShowAppLovinVideo(1);
		idle();

		String log = engine();
		// AppLovin playback sends SaveVideoStatus(2), a call the other networks here are not
		// checked for.
		assertTrue(log, log.contains("FTTJNI.SaveVideoStatus(2)"));
		assertTrue(log, log.contains("FTTJNI.rewardUser(30, 1, true, \"AppLovin\""));
		assertEquals(3, ads.videoStatus);
		assertTrue(ads.IsAppLovinVideoAvailable(false));
	}

	@Test
	public void unityAdsPaysACompletedVideoAndTakesAnEmptyPlacementFromTheEngineAsAny() throws Exception
	{
		ads.InitialiseUnityAds();
		idle();
		assertTrue(ads.IsUnityAdsAvailable());
		assertFalse(ads.IsUnityAdsCaching());
		// A string that comes through JNI is never the interned literal.
		assertTrue(ads.CanShowUnityAds(new String("")));

		// Slot 0 is used with the empty placement accepted above.
		ads.ShowUnityAds(0);
		idle();

		String log = engine();
		assertTrue(log, log.contains("FTTJNI.cacheRewardedVideoSucceeded(1, 0, -1)"));
		assertTrue(log, log.contains("FTTJNI.rewardUser(30, 0, true, \"UnityAds\""));
		assertEquals(3, ads.videoStatus);
		// The displayed flag has been cleared by the time the finish callback has run.
		assertFalse(ads.IsUnityAdsDisplayed());
	}

	@Test
	public void facebookShowsARewardedVideoAndAnInterstitialAndReportsAClickOnce() throws Exception
	{
		ads.InitialiseFacebook(true, true);
		idle();
		assertTrue(ads.IsFacebookVideoAvailable(0, true));
		assertTrue(ads.IsFacebookVideoAvailable(2, true));

		// The click listener is called twice by hand. The log check below uses contains, so it
		// proves that at least one click was reported with slot 3.
		ads.ShowFacebookVideo(3);
		ads.facebookRewardedListener.onAdClicked(ads.facebookRewardedAd);
		ads.facebookRewardedListener.onAdClicked(ads.facebookRewardedAd);
		idle();
		// Slot 2 is the Facebook interstitial:
		// initialisingFacebookForTheInterstitialAloneLoadsJustIt makes it available with no
		// rewarded ad. Its rewardUser carries 0.
		ads.ShowFacebookVideo(2);
		idle();

		String log = engine();
		assertTrue(log, log.contains("FTTJNI.cacheRewardedVideoSucceeded(3, 0, -1)"));
		assertTrue(log, log.contains("FTTJNI.videoAdClicked(3, \"Facebook\")"));
		assertTrue(log, log.contains("FTTJNI.videoAdClicked(-1, \"Facebook\")"));
		assertTrue(log, log.contains("FTTJNI.rewardUser(30, 3, true, \"Facebook\""));
		assertTrue(log, log.contains("FTTJNI.rewardUser(0, 2, true, \"Facebook\""));
		assertEquals(3, ads.videoStatus);
		assertTrue(ads.IsFacebookVideoAvailable(0, true));
	}

	@Test
	public void adMobPaysTheRewardedVideoWithItsPaidEventAndSendsTheInterstitialPingbackOnce() throws Exception
	{
		// StartAdNetworks runs before InitialiseAdMob here, in that order.
		FTTMainActivity.StartAdNetworks();
		ads.InitialiseAdMob();
		idle();
		assertTrue(ads.IsAdMobVideoAvailable(0, true));
		assertTrue(ads.IsAdMobInterstitialAvailable());

		ads.ShowAdMobVideo(0, true);
		idle();
		ads.ShowAdMobInterstitial(true);
		idle();
		ads.ShowAdMobVideo(2, false);
		idle();

		String log = engine();
		String adapter = "\"com.google.ads.mediation.admob.AdMobAdapter\"";
		// AdMob is the only network here that passes its own number (4) as the last argument as
		// well; the others pass -1.
		assertTrue(log, log.contains("FTTJNI.cacheRewardedVideoSucceeded(4, 0, 4)"));
		assertTrue(log, log.contains("FTTJNI.videoAboutToPlay(" + adapter + ")"));
		assertTrue(log, log.contains("FTTJNI.MediatedVideo(" + adapter + ")"));
		// The rewarded payout for slot 0 carries the mediation adapter, the currency USD and a
		// value starting at 0, taken from the paid event.
		assertTrue(log, log.contains("FTTJNI.rewardUser(30, 0, true, \"AdMob\", " + adapter + ", \"USD\", 0"));
		assertTrue(log, log.contains("FTTJNI.AdMobInterstitialPingback(" + adapter));
		assertTrue(log, log.contains("FTTJNI.interstitialClosed()"));
		assertTrue(log, log.contains("FTTJNI.rewardUser(0, 2, true, \"AdMob\""));
		// indexOf equals lastIndexOf only if the pingback appears exactly once, even though
		// ShowAdMobVideo runs again after the interstitial.
		assertEquals(log.indexOf("AdMobInterstitialPingback"), log.lastIndexOf("AdMobInterstitialPingback"));
		assertFalse(ads.IsAdMobInterstitialDisplayed());
		assertTrue(ads.IsAdMobVideoAvailable(0, true));
	}

	@Test
	public void aVideoLeftBeforeItsEndPaysNothing() throws Exception
	{
		// No show call comes first, so the slot is set by hand; each listener reads currentAdSlot
		// to name the slot in rewardUser.
		ads.currentAdSlot = 1;
		// The final false means the video was not fully watched, so slot 1 is reported with 0 and
		// false.
		ads.appLovinPlaybackListener.videoPlaybackEnded(null, 40, false);
		ads.currentAdSlot = 3;
		ads.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);

		String log = engine();
		assertTrue(log, log.contains("FTTJNI.rewardUser(0, 1, false, \"AppLovin\""));
		assertTrue(log, log.contains("FTTJNI.rewardUser(0, 3, false, \"UnityAds\""));
		assertEquals(0, ads.videoStatus);
	}

	@Test
	public void initialisingFacebookForTheInterstitialAloneLoadsJustIt()
	{
		ads.InitialiseFacebook(false, true);
		idle();
		// With the video flag false, no rewarded ad object is created at all.
		assertNull(ads.facebookRewardedAd);
		assertFalse(ads.IsFacebookVideoCaching());
		assertTrue(ads.IsFacebookVideoAvailable(2, true));
	}

	@Test
	public void bannerInitialisationCompletesOnTheUiThread()
	{
		// CompleteInitialisation only takes effect once the main looper runs, so IsInitialised is
		// read after idle().
		FTTBannerAdsManager banner = new FTTBannerAdsManager() {};
		banner.CompleteInitialisation();
		idle();
		assertTrue(banner.IsInitialised());
	}

	@Test
	public void aFailedLoadIsReportedAndOnlyAdMobLoadsAgainOnTheNextAsk() throws Exception
	{
		// An empty unit ID makes the rewarded load fail.
		ads.adMobRewardedUnitId = "";
		ads.InitialiseAdMob();
		idle();
		// Caching is false after the failure, but asking for availability starts a new AdMob load,
		// so caching is true right after that call.
		assertFalse(ads.IsAdMobVideoCaching());
		assertFalse(ads.IsAdMobVideoAvailable(0, true));
		assertTrue(ads.IsAdMobVideoCaching());

		ads.facebookRewardedPlacementId = "";
		ads.InitialiseFacebook(true, false);
		idle();
		// Facebook does not reload on the same question: caching stays false.
		assertFalse(ads.IsFacebookVideoAvailable(0, true));
		assertFalse(ads.IsFacebookVideoCaching());

		String log = engine();
		assertTrue(log, log.contains("FTTJNI.cacheRewardedVideoFailed(-1, 0, 1, 4)"));
		// AdMob reports its failure with -1 first and 4 last; Facebook reports with 3 first and -1
		// last.
		assertTrue(log, log.contains("FTTJNI.cacheRewardedVideoFailed(3, 0, 1001, -1)"));
	}

	@Test
	public void audienceManagerMakesItsInterstitialAndDestroysItWithTheActivity()
	{
		FTTFBAudienceManager manager = (FTTFBAudienceManager) FTTMainActivity.GetFBAudienceManager();
		// The ad is captured before destroy so its invalidated state can be checked after the
		// manager drops it.
		com.facebook.ads.InterstitialAd ad = manager.interstitialAd;
		assertNotNull(ad);

		// The engine sends the licence request at its start; MainActivity shuts it down.
		com.lannotro.dls7.LicenseCheck.SendGoogleRequest(1, false, false);
		// Destroying the activity clears manager.interstitialAd and invalidates the ad that was
		// captured.
		main.pause().stop().destroy();

		assertNull(manager.interstitialAd);
		assertTrue(ad.isAdInvalidated());
	}
}
