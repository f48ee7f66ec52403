/*
 * Drives the Play Games manager that MainActivity creates: sign-in, cloud saves in the snapshot
 * snapshotDLS18, achievements, leaderboards and DisplayReview. Cloud saving starts when
 * setProfileFilename hands over the profile paths. The manager then loads, saves, resolves
 * conflicts or deletes, writes local copies to the primary and secondary files, and reports to the
 * engine with haveLoadedGoogleSavedGame, passing a conflict flag and a path. Results arrive later,
 * so tests poll engine() through awaitEngine and read the snapshot back through cloud().
 * start(boolean) runs SignInActivity first when the player should already count as signed in.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.lannotro.dls7.MainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The engine's Play Games and review calls on the FirstBootSnapshotManager that MainActivity makes, over the local stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest extends AppHostTest
{
	private MainActivity activity;
	private FTTGooglePlusManager games;
	private String primary, secondary;

	@Before
	public void init()
	{
		// In these tests primary receives the loaded or chosen save, and secondary receives the
		// local side of a conflict.
		primary = new File(app.getFilesDir(), "primary.sav").getPath();
		secondary = new File(app.getFilesDir(), "secondary.sav").getPath();
	}

	/** The app started on a first boot, by a player who signed in to Play Games before or not. */
	private void start(boolean signedInBefore)
	{
		if(signedInBefore)
		{
			// Finishing the sign-in screen before start leaves a last signed-in account, which
			// cloud() needs in order to reach the snapshot store.
			Robolectric.buildActivity(SignInActivity.class).setup();
		}
		activity = start();
		games = (FTTGooglePlusManager) FTTMainActivity.GetGooglePlusManager();
	}

	private void awaitEngine(String call) throws Exception
	{
		// Uses FacebookTest's polling, so a call that never comes fails the test after about five
		// seconds.
		FacebookTest.await(() -> engine().contains(call));
	}

	/** The engine's profile files, loading the cloud save; waits until it is loaded. */
	private void loadCloudSave(String expected) throws Exception
	{
		file("game.sav", "local game");
		// Handing over the paths starts the cloud load, and the local game file is what a later
		// save uploads.
		games.setProfileFilename(primary, secondary, new File(app.getFilesDir(), "game.sav").getPath());
		awaitEngine("FTTJNI.haveLoadedGoogleSavedGame(" + expected + ")");
	}

	private SnapshotsClient cloud()
	{
		return Games.getSnapshotsClient(app, com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(app));
	}

	@Test
	public void connectSignsInSilentlyOrOnTheForcedFirstBootScreen() throws Exception
	{
		start(false);
		// This app turns sign-in off (FirstBootSnapshotManager): connect on resume does nothing.
		assertFalse(games.LoggedIn());
		// No sign-in screen was started, so connect did nothing.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// With sign-in turned on, the first connect on this first boot shows the sign-in screen.
		games.signInEnabled = true;
		games.connect();
		FacebookTest.finishNext(activity, SignInActivity.class, null);
		assertTrue(games.LoggedIn());
		assertEquals("Local Player", games.GetGamerID());
		assertTrue(engine().contains("FTTJNI.areConnectedToGoogle(true)"));

		games.Logout();
		assertFalse(games.LoggedIn());
		// Logging out clears the gamer ID to null.
		assertNull(games.GetGamerID());

		// Silent sign-in now fails, and the first boot's forced screen was used up.
		games.resetSignInAttempt();
		// After resetSignInAttempt, connect starts no screen, and only Login brings the sign-in
		// screen up again.
		games.connect();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		games.Login();
		FacebookTest.finishNext(activity, SignInActivity.class, null);
		assertTrue(games.LoggedIn());

		// A result with no account is a failed sign-in.
		games.Logout();
		games.Login();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, 0, new Intent());
		assertTrue(engine().contains("FTTJNI.areConnectedToGoogle(false)"));
	}

	@Test
	public void cloudSaveLoadsSavesAndDeletes() throws Exception
	{
		start(true);
		// No snapshot exists yet, so the load reports no conflict and no path.
		loadCloudSave("false, null");
		games.SaveGame("first");
		// Saving uploads the local game, copies it to primary.sav and reports that path, and the
		// text passed to SaveGame becomes the snapshot's description.
		awaitEngine("FTTJNI.haveLoadedGoogleSavedGame(false, \"" + primary + "\")");
		assertEquals("local game", read("primary.sav"));
		assertEquals("first", cloud().open("snapshotDLS18", false, 0).getResult().getData().getMetadata().getDescription());

		games.DeleteGame();
		assertFalse(new File(primary).exists());
		// The snapshot is deleted later, so the test polls until it is gone.
		FacebookTest.await(() -> !cloud().open("snapshotDLS18", false, 0).isSuccessful());
	}

	@Test
	public void firstSaveWithNoSnapshotOpenUploadsTheLocalGame() throws Exception
	{
		start(false);
		file("game.sav", "local game");
		games.setProfileFilename(primary, secondary, new File(app.getFilesDir(), "game.sav").getPath());
		// The player signs in only after the paths were given, so no snapshot is open when
		// SaveGame runs.
		Robolectric.buildActivity(SignInActivity.class).setup();
		games.SaveGame("first");
		FacebookTest.await(() -> cloud().open("snapshotDLS18", false, 0).isSuccessful()
				&& "local game".equals(new String(cloud().open("snapshotDLS18", false, 0).getResult().getData().getSnapshotContents().readFully())));
		// This save reports no empty load to the engine.
		assertFalse(engine().contains("haveLoadedGoogleSavedGame(false, null)"));
	}

	@Test
	public void conflictIsResolvedToTheNewerThenAsTheEngineChooses() throws Exception
	{
		start(true);
		loadCloudSave("false, null");
		// Another device saves after this one opened the snapshot.
		Snapshot other = cloud().open("snapshotDLS18", true, 0).getResult().getData();
		other.getSnapshotContents().writeBytes("other device".getBytes());
		cloud().commitAndClose(other, new com.google.android.gms.games.snapshot.SnapshotMetadataChange.Builder().build());
		// The 5 ms pause gives the two commits different times.
		Thread.sleep(5);

		games.SaveGame("mine");
		// The save meets the conflict: the engine gets (true, null), primary.sav gets the other
		// device's copy and secondary.sav the local one, and the cloud ends with the newer local
		// game and no conflict.
		awaitEngine("FTTJNI.haveLoadedGoogleSavedGame(true, null)");
		assertEquals("other device", read("primary.sav"));
		assertEquals("local game", read("secondary.sav"));
		SnapshotsClient.DataOrConflict<Snapshot> now = cloud().open("snapshotDLS18", false, 0).getResult();
		assertFalse(now.isConflict());
		assertEquals("local game", new String(now.getData().getSnapshotContents().readFully()));

		// The engine keeps the first (the other device's) copy and loads it.
		games.ResolveConflict(true, false, "");
		// The kept copy is written to primary.sav and uploaded over the local game.
		awaitEngine("FTTJNI.haveLoadedGoogleSavedGame(false, \"" + primary + "\")");
		assertEquals("other device", read("primary.sav"));
		now = cloud().open("snapshotDLS18", false, 0).getResult();
		assertEquals("other device", new String(now.getData().getSnapshotContents().readFully()));

		// While that conflict is kept, a delete resolves it again instead.
		games.DeleteGame();
		// A delete while the conflict is kept reports the primary path a second time and leaves
		// the snapshot in place.
		FacebookTest.await(() -> FacebookTest.count(engine(), "haveLoadedGoogleSavedGame(false, \"" + primary + "\")") == 2);
		assertTrue(cloud().open("snapshotDLS18", false, 0).isSuccessful());
	}

	@Test
	public void failedOpenTellsTheEngineThereIsNoCloudSave() throws Exception
	{
		start(true);
		cloud();
		// A directory made where the snapshot's metadata file belongs makes opening the snapshot
		// fail.
		File meta = new File(app.getFilesDir(), "snapshots/" + com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(app).getId() + "/snapshotDLS18.properties");
		meta.mkdirs();
		loadCloudSave("false, null");
		// After the failed open the manager holds no snapshot.
		assertNull(games.snapshot);
	}

	@Test
	public void achievementsAndLeaderboardsShowWhatWasUnlockedAndSubmitted()
	{
		start(true);
		games.UnlockAchievement("a1");
		games.ShowAchievements();
		ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		// Achievements open with request code 1001 and list each unlocked achievement in the
		// "unlocked" extra.
		assertEquals(AchievementsClient.SHOW_ACHIEVEMENTS + " 1001", shown.intent.getAction() + " " + shown.requestCode);
		assertArrayEquals(new String[] {"a1"}, shown.intent.getStringArrayExtra("unlocked"));

		games.SubmitScore(1, 50);
		// The lower second score leaves 50 as the score shown.
		games.SubmitScore(1, 30);
		games.ShowLeaderboards(1);
		shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("CgkIlp_F9ewKEAIQPg 50", shown.intent.getStringExtra("leaderboardId") + " " + shown.intent.getLongExtra("score", 0));
		// Index 9 maps to a different leaderboard ID from index 1.
		games.ShowLeaderboards(9);
		assertEquals("CgkIlp_F9ewKEAIQPQ", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
		// Index -1 shows all leaderboards, with each score in a bundle keyed by leaderboard ID.
		games.ShowLeaderboards(-1);
		shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LeaderboardsClient.SHOW_LEADERBOARDS, shown.intent.getAction());
		assertEquals(50, shown.intent.getBundleExtra("scores").getLong("CgkIlp_F9ewKEAIQPg"));

		// Signed out, an unlock is skipped.
		games.Logout();
		assertFalse(games.LoggedIn());
		// No assertion follows; the unlock while signed out only has to return without throwing.
		games.UnlockAchievement("a2");
	}

	@Test
	public void displayReviewLaunchesTheReviewFlow()
	{
		start(false);
		FTTGoogleReviewer.DisplayReview();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// DisplayReview shows its flow as a dialog.
		assertTrue(dialog.isShowing());
	}
}
