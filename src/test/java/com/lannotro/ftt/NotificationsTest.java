/*
 * Checks local timed notifications and push messages through the notification manager that
 * MainActivity creates. Entries queued with AddTimedNotification become alarms when the game stops
 * or SendAllTimedNotifications runs, and the alarms are cleared when the game returns. fire
 * replays an alarm as a broadcast. The tests show a notification when the game is away and an
 * engine callback when it is in front. alarms() and shown() read the shadows of the system alarm
 * and notification managers. Other tests cover the channel and token, push messages, cancel and
 * reset, and the notification settings screen.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import com.lannotro.dls7.MainActivity;
import com.lannotro.dls7.PushNotifications;
import com.lannotro.dls7.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Timed and push notifications through the PushNotifications that MainActivity makes. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppHostTest
{
	private ActivityController<MainActivity> game;
	private FTTPushNotifications push;

	@Before
	public void startGame()
	{
		// start(null, true) leaves the game in front, and the tests that need it away stop it
		// themselves.
		game = start(null, true);
		push = (FTTPushNotifications) FTTMainActivity.GetPushNotifications();
	}

	private List<ScheduledAlarm> alarms()
	{
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private List<Notification> shown()
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Delivers a copy of the alarm's intent, as the system does (Robolectric would hand over its own). */
	private void fire(ScheduledAlarm alarm)
	{
		app.sendBroadcast(new Intent(shadowOf(alarm.operation).getSavedIntent()));
		idle();
	}

	@Test
	public void initializeMakesTheChannelAndGetsAToken()
	{
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(nm.getNotificationChannel(app.getString(R.string.notification_channel_id)));
		assertNotNull(FTTPushNotifications.GetToken());
	}

	@Test
	public void timedNotificationsAreSetOnStopAndClearedOnReturn() throws Exception
	{
		// The first entry gets queue index 0, and the fourth argument is what
		// GetNotificationReward later returns.
		assertEquals(0, push.AddTimedNotification(3600, "Energy is full", "Energy", 5, 0, false));
		push.AddTimedNotification(7200, "Match ready", null, 0, 3, true);
		push.AddTimedNotification(1800, "Lucky pot", "Pot", 0, 2, false);
		// Of the five entries accepted, the zero-second one and the one 22 days out get no alarm,
		// which leaves three; the empty-body entry is refused with -1.
		push.AddTimedNotification(0, "Never", "Never", 0, 4, false);
		push.AddTimedNotification(3600 * 24 * 22, "Too late", "Late", 0, 0, false);
		assertEquals(-1, push.AddTimedNotification(60, "", "Empty", 0, 0, false));
		long now = System.currentTimeMillis();
		game.pause().stop();

		List<ScheduledAlarm> set = alarms();
		assertEquals(3, set.size());
		// The first alarm listed is the 1800-second one, checked against now plus 1,800,000 ms
		// with 2 seconds of leeway.
		assertEquals(now + 1800 * 1000L, set.get(0).triggerAtTime, 2000);

		// A fired alarm shows its notification while the game is away.
		fire(set.get(0));
		Notification n = shown().get(0);
		assertEquals("Pot", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Lucky pot", n.extras.getString(Notification.EXTRA_TEXT));

		game.restart().start().resume();
		assertTrue(alarms().isEmpty());
		// On return the engine is asked about the entry whose fifth argument was 3, and is given
		// the 1800 seconds of the entry whose fifth argument was 2.
		assertTrue(engine().contains("FTTJNI.GetShouldSendNotification(3)"));
		assertTrue(engine().contains("FTTJNI.GetNotificationsSeconds(2, 1800)"));
	}

	@Test
	public void twoTimedNotificationsFiredWhileAwayBothShow()
	{
		push.AddTimedNotification(60, "Energy is full", "Energy", 0, 0, false);
		push.AddTimedNotification(120, "Match ready", "Match", 0, 0, false);
		game.pause().stop();
		fire(alarms().get(0));
		fire(alarms().get(1));
		// Each fired alarm adds its own notification instead of replacing the one before.
		assertEquals(2, shown().size());
	}

	@Test
	public void aNotificationTappedWhileAwayReachesTheRunningGame() throws Exception
	{
		push.AddTimedNotification(60, "Kick off", "Match", 0, 0, false);
		game.pause().stop();
		fire(alarms().get(0));
		// The tap intent is the shown notification's content intent, taken while the game is still
		// away.
		Intent tap = shadowOf(shown().get(0).contentIntent).getSavedIntent();

		// A single-task activity that is running gets the tap through onNewIntent, not a new instance.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().resolveActivity(tap, 0).activityInfo.launchMode);
		game.newIntent(tap).restart().start().resume();
		// The reported ID, 0, equals the index this first entry was given.
		assertTrue(engine().contains("FTTJNI.NotificationAppLaunchedCB(\"0\", \"Match\", \"Kick off\")"));
	}

	@Test
	public void alarmWhileInFrontGoesToTheEngine() throws Exception
	{
		push.AddTimedNotification(60, "Kick off", "Match", 0, 0, false);
		// Scheduling while the game is still in front makes the fired alarm reach the engine as
		// NotificationCB with a JSON payload, and no notification is shown.
		push.SendAllTimedNotifications();
		fire(alarms().get(0));
		assertTrue(shown().isEmpty());
		assertTrue(engine().contains("FTTJNI.NotificationCB(\"{"));
		assertTrue(engine().contains("\"body\":\"Kick off\""));
	}

	@Test
	public void pushMessageIsShown()
	{
		game.pause().stop();
		Intent message = new Intent().putExtra("title", "Cup final").putExtra("body", "Tonight at 8");
		// The service is started directly with the message extras while the game is stopped, and
		// it shows them as a notification.
		Robolectric.buildService(PushNotifications.class, message).create().startCommand(0, 1);
		Notification n = shown().get(0);
		assertEquals("Cup final", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Tonight at 8", n.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void cancelRemoveAndReset() throws Exception
	{
		push.AddTimedNotification(60, "One", "1", 7, 0, false);
		push.AddTimedNotification(120, "Two", "2", 8, 7, false);
		push.AddTimedNotification(180, "Three", "3", 9, 0, false);
		push.SendAllTimedNotifications();
		// Cancelling one entry removes its alarm, which leaves two of the three.
		push.CancelTimedNotificationWithMainActivity(2);
		assertEquals(2, alarms().size());

		// Entries of type 7 and 8 leave the queue; the others stay at their indexes.
		push.CancelAllTimedNotifications(0);
		assertTrue(alarms().isEmpty());
		// Afterwards index 0 still reads reward 7, and index 1 reads time 180.
		assertEquals(7, push.GetNotificationReward(0));
		assertEquals(180, push.GetNotificationTime(1));

		// After Reset, index 0 reads reward 0.
		push.Reset();
		assertEquals(0, push.GetNotificationReward(0));
	}

	@Test
	public void permissionsAndSettings()
	{
		assertTrue(push.HavePermissions());
		shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		// HavePermissions follows the system's notifications-enabled flag.
		assertFalse(push.HavePermissions());

		push.OpenSettings();
		Intent settings = shadowOf(game.get()).getNextStartedActivity();
		// OpenSettings opens this app's notification settings page, naming the package in the
		// extra.
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
		assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
	}
}
