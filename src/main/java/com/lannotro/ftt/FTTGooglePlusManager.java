/*
 * Connects the game's native side, through FTTJNI, to Google Play Games sign-in, achievements,
 * leaderboards and snapshot saves. Sign-in runs silently from connect or interactively from
 * startSignIn, whose result returns through handleActivityResult; onSignedIn then replays what was
 * asked for while signed out. Saves move between local files and the snapshot field:
 * LoadSnapshotTask opens a snapshot, loadSnapshot copies it to primaryFilename, and
 * SaveSnapshotTask refills it from gameFilename and commits it. A conflict is kept in
 * snapshotConflict, both sides go to the primary and secondary files, and it is resolved by newest
 * timestamp or through ResolveConflict. setProfileFilename must supply the paths before any load
 * or save.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.Random;

public class FTTGooglePlusManager {

	/**
	 * While true, connect skips the silent sign-in attempt; onSignedIn and resetSignInAttempt
	 * clear it again.
	 */
	boolean signInAttempted = false;
	/**
	 * Guards against overlapping sign-ins: connect and startSignIn set it and refuse to start
	 * while it is set, and handleActivityResult clears it after each request 0 result.
	 */
	boolean loggingInFlag = false;

	protected boolean signInEnabled = true;
	/**
	 * Lets startSignIn(false) go ahead as if an interactive sign-in had been asked for;
	 * handleActivityResult resets it after each sign-in result.
	 */
	protected boolean forceSignIn = false;
	/**
	 * Local game file that SaveSnapshotTask reads in full and uploads.
	 */
	private String gameFilename;
	/**
	 * Receives a loaded snapshot and the first side of a conflict; secondaryFilename receives the
	 * conflicting side.
	 */
	private String primaryFilename;
	private String secondaryFilename;

	/**
	 * The open snapshot read by the save, load and delete paths; SaveGame opens one first when
	 * this is null.
	 */
	Snapshot snapshot = null;
	/**
	 * Last conflict seen by resolveSnapshotConflict; while set, DeleteGame resolves it instead of
	 * deleting.
	 */
	SnapshotsClient.SnapshotConflict snapshotConflict = null;
	private int coverImageResId;
	private Player player = null;
	private String[] leaderboardIds;
	/**
	 * Consumed once by LoadSnapshotTask.onPostExecute, which calls DeleteGame and then clears it.
	 */
	private boolean deleteAfterLoad = false;
	private String snapshotName;
	/**
	 * Counts resolve rounds across the recursion in resolveSnapshotConflict and is reset only by
	 * initialize, so the limit of 10 applies to all rounds since then.
	 */
	private int conflictRetries = 0;
	private boolean showAchievementsPending = false;
	/**
	 * -1 means nothing queued; onSignedIn replays only indexes of 0 or more.
	 */
	private int pendingLeaderboard = -1;
	/**
	 * Set by setProfileFilename while signed out so that onSignedIn opens the snapshot.
	 */
	private boolean loadOnLogin = false;

	/**
	 * Fetches the signed-in player asynchronously and caches it in player; with no account, or on
	 * failure, player keeps its old value, so the ID getters can return null.
	 */
	final void loadCurrentPlayer()
	{        
		FTTMainActivity context = FTTMainActivity.instance;
		GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
		if (googleSignInAccount == null) return;
		Games.getPlayersClient(context, googleSignInAccount).getCurrentPlayer()
				.addOnCompleteListener(context, new OnCompleteListener<Player>() {
					@Override
					public void onComplete(Task<Player> task) {
						if (task.isSuccessful()) {
							player = task.getResult();
						}
					}
				});
	}

	/**
	 * Starts opening manager.snapshotName; the open is itself asynchronous, so doInBackground
	 * returns once the listeners are attached, and its string is only status text.
	 */
	static class LoadSnapshotTask extends AsyncTask<Void, Void, String>
	{
		private WeakReference<FTTGooglePlusManager> managerRef;
		String saveDescription;
		boolean saveAfterLoad;
		LoadSnapshotTask(FTTGooglePlusManager manager, String saveDescription, boolean saveAfterLoad)
		{
			// A weak reference, so a queued task does not keep the manager alive; a cleared
			// reference leads to the "NULL googleManager" result.
			this.managerRef = new WeakReference<>(manager);
			this.saveDescription = saveDescription;
			this.saveAfterLoad = saveAfterLoad;
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String ret;
			FTTGooglePlusManager manager = this.managerRef.get();
			FTTMainActivity context = FTTMainActivity.instance;
			if (manager == null || context == null || manager.snapshotName == null)
			{
				ret = "NULL googleManager";
			}
			else
			{
				GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
				if (googleSignInAccount == null)
				{
					ret = "NULL googleSignInAccount";
				}
				else
				{
					// Passing true creates the snapshot when none exists under this name.
					Games.getSnapshotsClient(context, googleSignInAccount).open(manager.snapshotName, true, 3)
							.addOnFailureListener(new GooglePlusFailureListener(this, manager))
							.addOnSuccessListener(new OpenSnapshotSuccessListener(this, manager))
							.addOnCompleteListener(new OpenSnapshotCompleteListener(this));
					ret = "Load task finished";
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Looks the manager up again through the activity rather than through managerRef.
			FTTGooglePlusManager manager = (FTTGooglePlusManager) FTTMainActivity.GetGooglePlusManager();
			if (manager != null)
			{
				if (manager.deleteAfterLoad)
				{
					manager.DeleteGame();
					manager.deleteAfterLoad = false;
				}
			}
		}
	}

	/**
	 * Resolves the stored conflict with the chosen side and hands the resolve result to
	 * SnapshotLoadContinuation.
	 */
	static class ResolveConflictTask extends AsyncTask<Void, Void, String>
	{
		String saveDescription;
		WeakReference<FTTGooglePlusManager> managerRef;
		private boolean useFirstSnapshot;
		boolean saveAfterResolve;

		ResolveConflictTask(FTTGooglePlusManager manager, boolean useFirstSnapshot, boolean saveAfterResolve, String saveDescription) {
			this.managerRef = new WeakReference<>(manager);
			this.useFirstSnapshot = useFirstSnapshot;
			this.saveAfterResolve = saveAfterResolve;
			this.saveDescription = saveDescription;
		}
		@Override
		protected String doInBackground(Void... params) {
			FTTGooglePlusManager manager = managerRef.get();
			try {
				// The stored snapshot is the one written to primaryFilename and the conflicting one
				// to secondaryFilename, so useFirstSnapshot picks the primary copy.
				Snapshot snapshot = useFirstSnapshot ? manager.snapshotConflict.getSnapshot() : manager.snapshotConflict.getConflictingSnapshot();
				final Activity context = FTTMainActivity.instance;
				final SnapshotsClient snapshotsClient = Games.getSnapshotsClient(context, GoogleSignIn.getLastSignedInAccount(context));

				// Any exception while starting the resolve, including a cleared manager or
				// conflict, is caught here, so the returned string is the same whether or not a
				// request was sent.
				snapshotsClient.resolveConflict(manager.snapshotConflict.getConflictId(), snapshot)
						.continueWithTask(new SnapshotLoadContinuation(this));
			} catch (Exception ex) {
			}
			return "Resolve task finished";
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
		}
	}

	/**
	 * Copies gameFilename into the open snapshot's contents and commits it with metadataChange;
	 * SnapshotSaveFailureListener gets the commit outcome.
	 */
	static class SaveSnapshotTask extends AsyncTask<Void, Void, String>
	{
		private SnapshotMetadataChange metadataChange;
		private WeakReference<FTTGooglePlusManager> managerRef; 
		String saveDescription;

		SaveSnapshotTask(FTTGooglePlusManager manager, SnapshotMetadataChange metadataChange, String saveDescription)
		{
			this.managerRef = new WeakReference<>(manager);
			this.metadataChange = metadataChange;
			this.saveDescription = saveDescription;
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String ret;
			FTTGooglePlusManager manager = this.managerRef.get();
			if (manager == null)
			{
				ret="NULL googleManager";
			}
			else
			{
				byte[] snapshotBytes;
				File file = new File(manager.gameFilename);
				// The buffer is sized from the file length; a missing file gives length 0 and then
				// FileInputStream throws, so the task returns an error string.
				snapshotBytes = new byte[(int) file.length()];
				try
				{
					try (FileInputStream input = new FileInputStream(file)) {
						input.read(snapshotBytes);
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					return "error = " + ex.toString();
				}

				// The file is read before the snapshot is checked, so a file error is reported
				// ahead of a missing snapshot.
				if (manager.snapshot == null)
				{
					ret="NULL snapshot";
				}
				else
				{
					SnapshotContents contents = manager.snapshot.getSnapshotContents();
					if (contents == null)
					{
						ret="NULL snapshotContents";
					}
					else
					{
						try
						{
							contents.writeBytes(snapshotBytes);
						}
						catch(Exception ex)
						{
							return "snapshotContents.writeBytes failed";
						}

						FTTMainActivity context = FTTMainActivity.instance;
						Games.getSnapshotsClient(context, GoogleSignIn.getLastSignedInAccount(context))
								.commitAndClose(manager.snapshot, metadataChange)
								.addOnCompleteListener(new SnapshotSaveFailureListener(this, manager));
						// Returned once the commit has been started, not when it has finished.
						ret="SaveComplete";
					}
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
		}
	}

	/**
	 * Display name of the cached player; null before loadCurrentPlayer succeeds and after Logout
	 * completes.
	 */
	public String GetGamerID()
	{
		return player != null ? player.getDisplayName() : null;
	}
	public String GetOurID()
	{
		// Play Games player ID rather than the display name.
		return player != null ? player.getPlayerId() : null;
	}

	// Writes both sides of a pending snapshot conflict to the primary and secondary files.
	final boolean writeSnapshotToFiles() {
		// Returns true when there is no conflict as well; any read or write exception gives false.
		try {
			if (snapshotConflict != null) {
				File primaryFile = new File(primaryFilename);

				byte[] snapshotBytes = snapshotConflict.getSnapshot().getSnapshotContents().readFully();
				int bytesToWrite = snapshotBytes.length;
				// An empty side is skipped, so its file keeps whatever it held before.
				if (bytesToWrite > 0) {
					try (FileOutputStream fileOutputStream = new FileOutputStream(primaryFile)) {
						if (!primaryFile.exists()) {
							primaryFile.createNewFile();
						}
						fileOutputStream.write(snapshotBytes, 0, bytesToWrite);
					}
				}

				File secondaryFile = new File(secondaryFilename);

				snapshotBytes = snapshotConflict.getConflictingSnapshot().getSnapshotContents().readFully();
				bytesToWrite = snapshotBytes.length;
				if (bytesToWrite > 0) {
					try (FileOutputStream fileOutputStream = new FileOutputStream(secondaryFile)) {
						if (!secondaryFile.exists()) {
							secondaryFile.createNewFile();
						}
						fileOutputStream.write(snapshotBytes, 0, bytesToWrite);
					}
				}

			}
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return false;
			}
	}

	/**
	 * Copies the open snapshot into primaryFilename. Empty contents are reported to native code as
	 * no save (null path). With saveAfterLoad, the local game is uploaded instead of reported, also
	 * over empty contents. A failed write is reported as no save too, unless a save was asked for.
	 */
	static void loadSnapshot(final FTTGooglePlusManager manager, boolean saveAfterLoad, String saveDescription) {
		try {
			File file = new File(manager.primaryFilename);

			// Only IOException is caught below; other exceptions, such as one from a null
			// snapshot, reach the caller.
			byte[] snapshotBytes = manager.snapshot.getSnapshotContents().readFully();
			int bytesToWrite = snapshotBytes.length;
			if (bytesToWrite > 0) {
				try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
					if (!file.exists()) {
						file.createNewFile();
					}
					fileOutputStream.write(snapshotBytes);
				}
				if (saveAfterLoad) {
					manager.SaveGame(saveDescription);
				} else {
					// Every non-conflict report in this class passes false;
					// resolveSnapshotConflict is the one place that passes true.
					FTTJNI.haveLoadedGoogleSavedGame(false, manager.primaryFilename);
				}
			} else if (saveAfterLoad) {
				manager.SaveGame(saveDescription);
			} else {
				FTTJNI.haveLoadedGoogleSavedGame(false, null);
			}
		}
		catch (IOException ex) {
			if (!saveAfterLoad) FTTJNI.haveLoadedGoogleSavedGame(false, null);
		}
	}

	public void DeleteGame()
	{
		// With a conflict pending, deleting is replaced by keeping the first snapshot without
		// saving, and local files are left in place.
		if (snapshotConflict != null) {
			ResolveConflict(true, false, "");
			return;
		}
		try {
			File file = new File(primaryFilename);
			if(file.exists()) {
				file.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			File file = new File(secondaryFilename);
			if(file.exists()) {
				file.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Remote deletion needs an open snapshot; without one the snapshot is only opened here.
		if (LoggedIn()) {
			if (snapshot != null) {
				new DeleteSnapshotTask(this).execute();
			} else {
				openSnapshot(null, false);
			}
		}
	}

	public boolean LoggedIn()
	{
		// Checks only the cached last signed-in account, so no network call is made.
		return GoogleSignIn.getLastSignedInAccount(FTTMainActivity.instance) != null;
	}

	public boolean LoggingIn()
	{
		return loggingInFlag;
	}

	public void Login()
	{
		startSignIn(true);
	}

	public void Logout()
	{
		// Signed out means nothing to do; player is cleared only after sign-out completes.
		if (!LoggedIn()) return; 
		{
			FTTMainActivity context = FTTMainActivity.instance;
			GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
					.signOut().addOnCompleteListener(context, new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							player = null;
						}
					});
		}
	}

	/**
	 * Does nothing while signed out. Without a conflict ID the conflict counts as settled: it is
	 * cleared and either the game is saved or the chosen local copy is reported, the primary file
	 * for useFirstSnapshot and the secondary otherwise.
	 */
	public void ResolveConflict(boolean useFirstSnapshot, boolean saveAfterResolve, String saveDescription) {
		if (LoggedIn()) {
			if (snapshotConflict != null && snapshotConflict.getConflictId() != null) {
				new ResolveConflictTask(this, useFirstSnapshot, saveAfterResolve, saveDescription).execute();
			} else {
				snapshotConflict = null;
				if (saveAfterResolve) {
					SaveGame(saveDescription);
				} else {
					FTTJNI.haveLoadedGoogleSavedGame(false, useFirstSnapshot ? primaryFilename : secondaryFilename);
				}
			}
		}
	}

	public void SaveGame(String saveDescription) {
		if (!LoggedIn()) return;
		// Opens the snapshot with saveAfterLoad set and stops; loadSnapshot, given that flag,
		// calls SaveGame again.
		if (snapshot == null) {
			openSnapshot(saveDescription, true);
			return;
		}
		// Returns quietly when the snapshot has no contents to write.
		if (snapshot.getSnapshotContents() == null) return;

		SnapshotMetadataChange metadataChange;
		// The cover image is only set when the snapshot does not have one yet.
		if (snapshot.getMetadata().getCoverImageUri() == null) {
			Bitmap coverImageBitmap = BitmapFactory.decodeResource(FTTMainActivity.instance.getResources(), coverImageResId);
			SnapshotMetadataChange.Builder createBuilder = new SnapshotMetadataChange.Builder();
			createBuilder.setCoverImage(coverImageBitmap);
			createBuilder.setDescription(saveDescription);
			metadataChange = createBuilder.build();
		} else {
			SnapshotMetadataChange.Builder createBuilder = new SnapshotMetadataChange.Builder();
			createBuilder.setDescription(saveDescription);
			metadataChange = createBuilder.build();
		}

		new SaveSnapshotTask(this, metadataChange, saveDescription).execute();
	}

	public boolean ShowAchievements()
	{
		// Returns true once the intent request is sent; 1001 is the request code used to launch
		// it, and a launch failure is ignored.
		if (LoggedIn())
		{
			FTTMainActivity context = FTTMainActivity.instance;
			Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
					.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					try
					{
						FTTMainActivity.instance.startActivityForResult(intent, 1001);
					}
					catch(Exception ex)
					{
					}
				}
			});
			return true;
		}

		// Signed out: the request is queued for onSignedIn and an interactive sign-in is started.
		showAchievementsPending = true;
		Login();

		return false;
	}

	public boolean ShowLeaderboards(int leaderboardIndex)
	{
		if (LoggedIn())
		{
			if (leaderboardIds == null) return false;
			// An index past the end falls back to the first board, e.g. 3 IDs and index 5 show
			// leaderboardIds[0].
			if (leaderboardIndex >= leaderboardIds.length) {
				leaderboardIndex = 0;
			}

			FTTMainActivity context = FTTMainActivity.instance;
			// A negative index shows all leaderboards.
			if (leaderboardIndex >= 0) {
				Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
						.getLeaderboardIntent(leaderboardIds[leaderboardIndex])
						.addOnSuccessListener(new OnSuccessListener<Intent>() {
							public void onSuccess(Intent intent) {
								try
								{
									FTTMainActivity.instance.startActivityForResult(intent, 1002);
								}
								catch(Exception ex)
								{
								}
							}
						});
			} else {
				Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
						.getAllLeaderboardsIntent()
						.addOnSuccessListener(new OnSuccessListener<Intent>() {
							public void onSuccess(Intent intent) {
								try {
									FTTMainActivity.instance.startActivityForResult(intent, 1002);
								} catch(Exception ex) {
								}
							}
						});
			}
		} else {
			// Queues the index for onSignedIn; a negative index stored here is not replayed there.
			pendingLeaderboard = leaderboardIndex;
			Login();
		}
		// Returns false on every path, whether or not a board was shown.
		return false;
	}
	public void LoadScores(int leaderboardIndex, boolean includeSocial, int touchEventTime) {
	}

	public void SubmitScore(int leaderboardIndex, int score)
	{
		// The score is submitted without waiting for or checking the result, and leaderboardIndex
		// is used as given.
		if (LoggedIn() && leaderboardIds != null)
		{
			FTTMainActivity context = FTTMainActivity.instance;
			Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
					.submitScore(leaderboardIds[leaderboardIndex], score);
		}
	}

	public void UnlockAchievement(String s)
	{
		if (LoggedIn())
		{
			FTTMainActivity context = FTTMainActivity.instance;
			// No-op while signed out; the unlock result is not observed.
			Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlock(s);
		}
	}

	/**
	 * Resets the retry counter and pending leaderboard but leaves the file paths from
	 * setProfileFilename alone.
	 */
	protected void initialize(String[] leaderboardIds, String defaultSnapshotName, int coverImageResId)
	{
		conflictRetries = 0;
		this.coverImageResId = coverImageResId;
		this.snapshotName = defaultSnapshotName;

		this.leaderboardIds = leaderboardIds;
		this.pendingLeaderboard = -1;
	}

	private static class DeleteSnapshotTask extends AsyncTask<Void, Void, String>
	{
		private WeakReference<FTTGooglePlusManager> managerRef;
		private Boolean reloadAfterDelete = false;

		DeleteSnapshotTask(FTTGooglePlusManager manager) {
			this.managerRef = new WeakReference<>(manager);
		}
		@Override
		protected String doInBackground(Void... params) {
			String ret;
			FTTGooglePlusManager manager = this.managerRef.get();
			if (manager == null || manager.snapshot == null) {
				ret = "NULL googleManager";
			} else {
				FTTMainActivity context = FTTMainActivity.instance;
				GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
				if (googleSignInAccount == null) {
					ret = "NULL googleSignInAccount";
				} else {
					// Deletes by the open snapshot's metadata without waiting for the result.
					Games.getSnapshotsClient(context, googleSignInAccount).delete(manager.snapshot.getMetadata());
					ret = "Delete task finished";
				}
			}
			return ret;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (reloadAfterDelete) {
				FTTGooglePlusManager manager = (FTTGooglePlusManager) FTTMainActivity.GetGooglePlusManager();
				if (manager != null) {
					manager.openSnapshot(null, false);
				}
			}
		}
	}

	public void openSnapshot(String saveDescription, boolean saveAfterLoad)
	{
		// An empty name means snapshots are not used, so nothing is opened.
		if (snapshotName.length() == 0)
		{
			return;
		}

		new LoadSnapshotTask(this, saveDescription, saveAfterLoad).execute();
	}

	public void resetSignInAttempt() {
		signInAttempted = false;
	}

	public void setProfileFilename(String primaryFilename, String secondaryFilename, String gameFilename) {
		this.primaryFilename = primaryFilename;
		this.secondaryFilename = secondaryFilename;
		this.gameFilename = gameFilename;
		// Signed in, the snapshot opens now; otherwise onSignedIn opens it through loadOnLogin.
		if (LoggedIn()) {
			openSnapshot(null, false);
		} else {
			loadOnLogin = true;
		}
	}

	public void connect() {
		if(signInEnabled) {
			if (!loggingInFlag) {
				loggingInFlag = true;
				// Silent sign-in runs only once per attempt cycle; loggingInFlag stays set while
				// SilentSignInListener waits for the result.
				if (!LoggedIn() && !signInAttempted) {
					GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
					// Saved-game snapshots need the Drive app-folder scope, so both sign-in paths
					// request it.
					builder.requestScopes(Drive.SCOPE_APPFOLDER);
					GoogleSignInOptions gso = builder.build();

					FTTMainActivity context = FTTMainActivity.instance;
					GoogleSignIn.getClient(context, gso)
							.silentSignIn().addOnCompleteListener(context, new SilentSignInListener(this));
				} else {
					// The native side is told the sign-in state only when the player still has to
					// be fetched.
					if (player == null) {
						loadCurrentPlayer();
						FTTJNI.areConnectedToGoogle(LoggedIn());
					}
					loggingInFlag = false;
				}
			}
		}
	}

    // Request code 0 is the sign-in flow started by startSignIn.
    public void handleActivityResult(int request, Intent data) {
        if(request == 0) {
			GoogleSignInResult result;
			// A missing result intent counts as an internal error.
			if (data == null) {
				result = new GoogleSignInResult(null, Status.RESULT_INTERNAL_ERROR);
			} else {
				Status status = data.getParcelableExtra("googleSignInStatus");
				GoogleSignInAccount googleSignInAccount = data.getParcelableExtra("googleSignInAccount");
				// A returned account counts as success whatever status came with it.
				if (googleSignInAccount != null) {
					result = new GoogleSignInResult(googleSignInAccount, Status.RESULT_SUCCESS);
				} else {
					if (status == null) {
						status = Status.RESULT_INTERNAL_ERROR;
					}
					result = new GoogleSignInResult(null, status);
				}
			}

			GoogleSignInAccount googleAccount = result.getSignInAccount();
			// Wraps the result in a Task so that getResult(ApiException.class) throws for a failed
			// sign-in and the catch reports it.
			Task<GoogleSignInAccount> task = result.getStatus().isSuccess() && googleAccount != null ? Tasks.forResult(googleAccount) : Tasks.forException(ApiExceptionUtil.fromStatus(result.getStatus()));
            try {
                task.getResult(ApiException.class);
				onSignedIn();
            } catch(ApiException ex) {
				FTTJNI.areConnectedToGoogle(false);
            }
			
            loggingInFlag = false;
            forceSignIn = false;
        } else if (request == 1004 && data != null) {
            if(data.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) {
                snapshotName = ((SnapshotMetadata)data.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA")).getUniqueName();
            } else if (data.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW")) {
                // A random 281-bit number written in base 13.
                snapshotName = "snapshotTemp-" + new BigInteger(281, new Random()).toString(13);
            }
		}        
	}

	// After a successful sign-in, interactive or silent
	final void onSignedIn() {
		// Replays work queued while signed out, starting with the deferred snapshot load.
		if (loadOnLogin) {
			openSnapshot(null, false);
		}
		// Achievements take priority, and a pending leaderboard then stays queued for a later
		// sign-in.
		if (showAchievementsPending) {
			ShowAchievements();
			showAchievementsPending = false;
		} else if (pendingLeaderboard >= 0) {
			ShowLeaderboards(pendingLeaderboard);
			pendingLeaderboard = -1;
		}

		if (player == null) {
			loadCurrentPlayer();
		}
		signInAttempted = false;
		FTTJNI.areConnectedToGoogle(true);
	}

	final void startSignIn( boolean forceSignIn) {
		// Needs sign-in enabled, no sign-in already running, and either the argument or the
		// forceSignIn field true; Login always passes true.
		if(!signInEnabled || loggingInFlag) return;

		if (!forceSignIn && !this.forceSignIn) return;

		loggingInFlag = true;
		{
			GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
			builder.requestScopes(Drive.SCOPE_APPFOLDER);
            GoogleSignInOptions gso = builder.build();
			FTTMainActivity activity = FTTMainActivity.instance;
            Intent signInIntent = GoogleSignIn.getClient(activity, gso).getSignInIntent();
            try {
    			// Request code 0 routes the result to the sign-in branch of handleActivityResult.
    			activity.startActivityForResult(signInIntent, 0);
            } catch(Exception ex) {
            }
		}
	}

	/**
	 * Without a conflict, returns an already-completed task holding the data. With one, it stores
	 * and writes both sides, tells native code, resolves with the newer side and feeds the result
	 * back into itself, since a resolve can raise a new conflict.
	 */
	public Task<Snapshot> resolveSnapshotConflict(SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict)
	{
		if (!dataOrConflict.isConflict()) {
			TaskCompletionSource<Snapshot> returnTask = new TaskCompletionSource<>();
			returnTask.setResult(dataOrConflict.getData());
			return returnTask.getTask();
		}
		SnapshotsClient.SnapshotConflict conflict = dataOrConflict.getConflict();
		// Kept for writeSnapshotToFiles and a later ResolveConflict.
		snapshotConflict = conflict;

		Snapshot snapshot = conflict.getSnapshot();
			Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

		writeSnapshotToFiles();
		// Reports a conflict with no file path; the two sides are already in the primary and
		// secondary files.
		FTTJNI.haveLoadedGoogleSavedGame(true, null);
		// Keep whichever snapshot was modified last.
		if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
			snapshot = conflictSnapshot;
		}        

		FTTMainActivity activity = FTTMainActivity.instance;
		return Games.getSnapshotsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
				.resolveConflict(conflict.getConflictId(), snapshot).continueWithTask(
				new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
				@Override
				public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
				conflictRetries++;
				// The tenth round throws, which fails the task this method returned.
				if (conflictRetries >= 10) {
					throw new Exception("Could not resolve snapshot conflicts");
				}
				// getResult throws if the resolve failed, which also fails the chain.
				SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
				return resolveSnapshotConflict(result);
				}
				});
	}
}
