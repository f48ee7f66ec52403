/*
 * Drives the Facebook manager that MainActivity creates, calling it as the engine would and
 * checking both its getters and the FTTJNI calls it reports, read as text from engine(). Each test
 * starts logged out, with a two-friend list written to app storage before StartFacebook. Screens
 * started for a result are finished by finishNext, and reports that arrive later are polled with
 * await. PlayGamesTest also uses finishNext, await and count. The tests cover login with profile
 * and friends, logging in again without a screen, logout, failed logins, publish permission before
 * a post, and analytics event names.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.login.LoginActivity;
import com.facebook.login.LoginManager;
import com.lannotro.dls7.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The engine's Facebook calls on the FacebookHashManager that MainActivity makes, over the local login stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends AppHostTest
{
	private MainActivity activity;
	private FTTFacebookManager facebook;

	@Before
	public void init() throws Exception
	{
		// LoginManager is a process-wide singleton, so logging out first stops a session left by
		// an earlier test from skipping the login screen.
		LoginManager.getInstance().logOut();
		activity = start();
		facebook = (FTTFacebookManager) FTTMainActivity.GetFacebookManager();
		// Friend 9 gets an empty picture URL, which the login test expects to read back as null.
		file("facebook/friends.json", "[" + friend("7", "Ann", "Lee", "http://pic/7") + "," + friend("9", "Bo", "Kim", "") + "]");
		MainActivity.StartFacebook();
	}

	/**
	 * Builds one friend object with the picture nested as picture.data.url; for example
	 * friend("9", "Bo", "Kim", "") gives name "Bo Kim" and an empty url.
	 */
	static String friend(String id, String first, String last, String url)
	{
		return "{\"id\":\"" + id + "\",\"name\":\"" + first + " " + last + "\",\"first_name\":\"" + first + "\",\"last_name\":\""
				+ last + "\",\"picture\":{\"data\":{\"url\":\"" + url + "\"}}}";
	}

	/** Hands the app the result of the screen it started for a result: the stand-in screen's own, or the given code. */
	static void finishNext(Activity from, Class<? extends Activity> screen, Integer resultCode)
	{
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		Activity done = Robolectric.buildActivity(screen, started.intent).setup().get();
		// A null resultCode passes on the code the finished screen set for itself, while the
		// result intent is always the screen's own.
		shadowOf(from).receiveResult(started.intent, resultCode != null ? resultCode : shadowOf(done).getResultCode(),
				shadowOf(done).getResultIntent());
		idle();
	}

	/** Waits, running the main looper, until done holds. */
	static void await(Callable<Boolean> done) throws Exception
	{
		// Polls at most 250 times with 20 ms sleeps, about five seconds, and the final assert
		// fails the test if done never became true.
		for(int i = 0; i < 250 && !done.call(); i++)
		{
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.call());
	}

	static int count(String log, String call)
	{
		// Limit -1 keeps trailing empty pieces, so a match at the very end still counts, and quote
		// makes the parentheses literal; for example "f(x)f(x)" split on "f(x)" gives three
		// pieces, so the count is 2.
		return log.split(java.util.regex.Pattern.quote(call), -1).length - 1;
	}

	@Test
	public void loginReportsTheTokenOnceProfileAndFriendsAreIn() throws Exception
	{
		assertTrue(facebook.isInitialized());
		facebook.Login();
		finishNext(activity, LoginActivity.class, null);
		String token = facebook.GetAccessToken();
		String connected = "FTTJNI.areConnectedToFacebook(\"" + token + "\")";
		// The connected report is awaited because it arrives only after the profile and friends
		// data are in.
		await(() -> engine().contains(connected));
		assertTrue(engine().contains("FTTJNI.getFriendsComplete(2)"));
		assertEquals("Local Player", facebook.GetFacebookName());
		assertEquals(2, facebook.GetNumberOfFriends());
		assertEquals("7 Ann Lee Ann Lee http://pic/7", facebook.GetFriendID(0) + " " + facebook.GetFriendName(0) + " "
				+ facebook.GetFriendFirstName(0) + " " + facebook.GetFriendLastName(0) + " " + facebook.GetFriendPictureURL(0));
		// Friend 9's empty URL reads back as null, and index 2 lies past the two-friend list.
		assertNull(facebook.GetFriendPictureURL(1));
		assertNull(facebook.GetFriendID(2));
		assertEquals(1, facebook.GetFriendPosition("9"));
		assertNull(facebook.GetOurPictureURL());
		assertEquals("http://pic/7", facebook.GetFriendPictureURLFromID("7"));
		assertNull(facebook.GetFriendPictureURLFromID("9"));

		// Already logged in: no login screen, the data is fetched again and reported again.
		facebook.Login();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// The same connected call must now appear twice, once for each login.
		await(() -> count(engine(), connected) == 2);

		facebook.Logout();
		assertFalse(facebook.LoggedIn());
		assertEquals("", facebook.GetAccessToken());
		assertEquals(0, facebook.GetNumberOfFriends());
	}

	@Test
	public void cancelledOrFailedLoginIsReportedWithItsCode() throws Exception
	{
		facebook.Login();
		finishNext(activity, LoginActivity.class, Activity.RESULT_CANCELED);
		// Cancelling reports the fixed message with code -3, while another non-OK result code gets
		// -2 with any message, as the regex allows.
		assertTrue(engine().contains("FTTJNI.failedToConnectToFacebook(\"Cancelled\", -3)"));

		facebook.Login();
		finishNext(activity, LoginActivity.class, Activity.RESULT_FIRST_USER);
		assertTrue(engine(), engine().matches("(?s).*FTTJNI.failedToConnectToFacebook\\(\".*\", -2\\).*"));
		assertFalse(facebook.LoggedIn());
	}

	@Test
	public void publishPermissionThenPostSharesThePhoto() throws Exception
	{
		File image = new File(app.getFilesDir(), "shot.png");
		try(FileOutputStream out = new FileOutputStream(image))
		{
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Posting before any login reports no success.
		facebook.Post("", image.getPath(), "");
		assertFalse(engine().contains("FTTJNI.facebookPostSucceeded()"));

		facebook.Login();
		finishNext(activity, LoginActivity.class, null);
		// Cancelling the publish request keeps the session.
		assertFalse(facebook.HavePermissions(true));
		finishNext(activity, LoginActivity.class, Activity.RESULT_CANCELED);
		assertTrue(facebook.LoggedIn());
		assertFalse(engine().contains("failedToConnectToFacebook"));
		// Declining it: the login completes with a token that lacks it, and it is asked for again.
		assertFalse(facebook.HavePermissions(true));
		FTTFacebookManager.onLoginComplete(facebook);
		assertFalse(facebook.HavePermissions(false));
		assertFalse(facebook.HavePermissions(true));
		finishNext(activity, LoginActivity.class, null);
		assertTrue(facebook.HavePermissions(false));
		facebook.Post("", image.getPath(), "");
		assertTrue(engine().contains("FTTJNI.facebookPostSucceeded()"));
		// The successful post leaves exactly one entry under facebook/posts.
		assertEquals(1, new File(app.getFilesDir(), "facebook/posts").list().length);
	}

	@Test
	public void predefinedEventsAreLoggedUnderTheirNames()
	{
		FTTAnalyticsManager analytics = (FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager();
		for(FacebookPredefinedEvent event : FacebookPredefinedEvent.values())
		{
			// The COUNT member is skipped, and every other event is logged once with the same
			// arguments.
			if(event != FacebookPredefinedEvent.EFACEBOOK_PREDEFINED_EVENT_COUNT)
			{
				analytics.LogFacebookPredefinedEvent(event.ordinal(), "v", 5, "type", "id");
			}
		}
		// Each event keeps only the arguments it uses: the level and the credit amount 5 appear as
		// 5.0, and the tutorial event adds fb_success=1 itself.
		assertEquals("fb_mobile_tutorial_completion {fb_content_id=id, fb_success=1}\n"
				+ "fb_mobile_level_achieved {fb_level=5.0}\n"
				+ "fb_mobile_spent_credits 5.0 {fb_content_id=id, fb_content_type=type}\n"
				+ "fb_mobile_achievement_unlocked {fb_description=v}\n"
				+ "fb_mobile_complete_registration {fb_registration_method=v}",
				ShadowLog.getLogsForTag("AppEventsLogger").stream().map(l -> l.msg).collect(Collectors.joining("\n")));
	}
}
