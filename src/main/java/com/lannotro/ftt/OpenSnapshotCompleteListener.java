package com.lannotro.ftt;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * A load whose open failed tells native code that there is no cloud save, as an empty snapshot
 * does; a failed open for a save ends the save.
 */
class OpenSnapshotCompleteListener implements OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>> {
	final FTTGooglePlusManager.LoadSnapshotTask loadSnapshotTask;

	OpenSnapshotCompleteListener(FTTGooglePlusManager.LoadSnapshotTask loadSnapshotTask) {
		this.loadSnapshotTask = loadSnapshotTask;
	}

	@Override
	public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
		if (!task.isSuccessful() && !loadSnapshotTask.saveAfterLoad) {
			FTTJNI.haveLoadedGoogleSavedGame(false, null);
		}
	}
}
