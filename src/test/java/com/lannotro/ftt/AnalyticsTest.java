/*
 * Calls FTTAnalyticsManager as the engine does once MainActivity has started, after an Init whose
 * first boolean selects sandbox mode. The results are checked in three places: files under the
 * cache dir, messages that Robolectric's ShadowLog captured per tag, and the engine log. init runs
 * Init with the first boolean true, so each test starts in sandbox mode with crash collection
 * disabled.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.TestStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The engine's analytics calls on the CrashlyticsAnalytics that MainActivity makes. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends AppHostTest
{
	private FTTAnalyticsManager analytics;

	@Before
	public void init()
	{
		start();
		analytics = (FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager();
		analytics.Init("events", "appToken", "purchaseToken", "a", "b", "c", "d", "e", true, true);
	}

	/** The records under the recorder's cache dir, in dir, in the order they were saved. */
	static String records(Context app, String dir) throws Exception
	{
		// listFiles returns null when the folder was never made, and that case reads as no
		// records.
		File[] files = new File(app.getCacheDir(), dir).listFiles();
		if(files == null)
			return "";
		// Sorting by path puts the records in the order their names give, which is the order they
		// were saved.
		Arrays.sort(files);
		StringBuilder all = new StringBuilder();
		for(File f : files)
			all.append(new String(Files.readAllBytes(f.toPath()))).append('\n');
		return all.toString();
	}

	static String log(String tag)
	{
		// Messages are joined with newlines, so endsWith checks the latest lines for that tag.
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
	}

	@Test
	public void initSetsUpAdjustAndCrashReporting()
	{
		assertTrue(log("Crashlytics").endsWith("collection disabled"));
		assertTrue(log("Adjust").contains("created for appToken in sandbox, log level VERBOSE"));
		// The cid partner parameter is 36 characters of lowercase hex and hyphens.
		assertTrue(log("Adjust").matches("(?s).*session partner parameter cid=[0-9a-f-]{36}.*"));

		// With the first boolean false, Init switches to production mode, INFO level and enabled
		// crash collection.
		analytics.Init("events", "appToken", "purchaseToken", "a", "b", "c", "d", "e", false, true);
		assertTrue(log("Crashlytics").endsWith("collection enabled"));
		assertTrue(log("Adjust").contains("created for appToken in production, log level INFO"));
	}

	@Test
	public void eventsAreSavedThenSubmittedOnceTermsAreAccepted() throws Exception
	{
		analytics.LogKinesisEvent("{\"n\":1}");
		// The same event logged twice is stored once, and SubmitAWSEvents leaves it stored while
		// the terms are not accepted.
		analytics.LogKinesisEvent("{\"n\":1}");
		analytics.SubmitAWSEvents();
		assertEquals("{\"n\":1}\n", records(app, "firehose/events"));

		analytics.SetTOSAccepted(true);
		analytics.LogKinesisEvent("{\"n\":2}");
		// Submission runs later, so the test waits for submitAllowed. After that, both pending
		// records have moved to firehose-delivered/events, with n1 before n2.
		PurchasesTest.await(() -> analytics.analyticsSink.submitAllowed);
		assertEquals("", records(app, "firehose/events"));
		assertTrue(records(app, "firehose-delivered/events").contains("{\"n\":1}\n{\"n\":2}\n"));
	}

	@Test
	public void installAttributionIsRecordedAndSentToTheEngine() throws Exception
	{
		analytics.EnableAdjust(true);
		idle();
		String record = records(app, "firehose/events");
		assertTrue(record, record.contains("\"event_type\": \"INSTALL_SOURCE\"") && record.contains("\"event_attribute0\": \"Organic\""));
		assertTrue(engine().contains("FTTJNI.InstallSourceCB(\"Organic\", \"null::null\")"));
	}

	@Test
	public void purchaseIsLoggedWithRevenueToAdjustAndFacebook() throws Exception
	{
		// The price is given in micros: 4990000 is 4.99 GBP.
		TestStore.list("coins_gbp", "£4.99", 4990000, "GBP");
		PurchasesTest.query("coins_gbp");
		analytics.EnableAdjust(true);
		analytics.LogPurchase("coins_gbp");
		// Built with the same float-and-double mix as the logged value, about 2.9108, so the two
		// strings match exactly.
		double revenue = 0.7 * 4.99 * 0.833333333f;
		assertTrue(log("Adjust").endsWith("event purchaseToken revenue " + revenue + " GBP"));
		assertTrue(log("AppEventsLogger").endsWith("fb_mobile_purchase " + revenue + " {fb_currency=GBP}"));
	}

	@Test
	public void crashlyticsGetsUserIdAndKeys()
	{
		analytics.SetCrashlyticsUserID("user-7");
		analytics.SetCrashlyticsCustomKey("level", 12);
		analytics.SetCrashlyticsCustomKey("club", "Lions");
		assertTrue(log("Crashlytics").endsWith("user id user-7\nkey level=12\nkey club=Lions"));
	}

	@Test
	public void predefinedFacebookEventIsLogged()
	{
		// Event 1 with value 5 is logged as fb_mobile_level_achieved, with the level written as a
		// double.
		analytics.LogFacebookPredefinedEvent(1, "", 5, null, null);
		assertTrue(log("AppEventsLogger").endsWith("fb_mobile_level_achieved {fb_level=5.0}"));
	}
}
