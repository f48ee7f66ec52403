package com.lannotro.ftt;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Keeps the open result on the manager: a conflict goes to resolveSnapshotConflict, and a snapshot
 * is loaded with the load task's saveAfterLoad and saveDescription.
 */
class OpenSnapshotSuccessListener implements OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>> {
	final FTTGooglePlusManager.LoadSnapshotTask loadSnapshotTask;
	final FTTGooglePlusManager manager;

	OpenSnapshotSuccessListener(FTTGooglePlusManager.LoadSnapshotTask loadSnapshotTask, FTTGooglePlusManager manager) {
		this.loadSnapshotTask = loadSnapshotTask;
		this.manager = manager;
	}

	@Override
	public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
		manager.snapshotConflict = result.getConflict();
		manager.snapshot = result.getData();
		if (result.isConflict()) {
			manager.resolveSnapshotConflict(result);
		} else {
			FTTGooglePlusManager.loadSnapshot(manager, loadSnapshotTask.saveAfterLoad, loadSnapshotTask.saveDescription);
		}
	}
}
