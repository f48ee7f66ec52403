package com.lannotro.ftt;

import com.google.android.gms.games.snapshot.SnapshotMetadata;

/**
 * Reopens the snapshot with the same save description, passing false. Does nothing without a
 * manager.
 */
class SnapshotSaveFailureListener implements com.google.android.gms.tasks.OnCompleteListener<SnapshotMetadata> {
	final FTTGooglePlusManager.SaveSnapshotTask context;
	final FTTGooglePlusManager manager;

	SnapshotSaveFailureListener(FTTGooglePlusManager.SaveSnapshotTask saveHolder, FTTGooglePlusManager manager) {
		this.context = saveHolder;
		this.manager = manager;
	}

	@Override
	public void onComplete(com.google.android.gms.tasks.Task<SnapshotMetadata> task) {
		if (manager != null) {
			manager.openSnapshot(context.saveDescription, false);
		}
	}
}
