/*
 * Completion listener for a snapshot save that reopens the snapshot through the manager on every
 * completion, successful or not.
 */
package com.lannotro.ftt;

import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class SnapshotSaveFailureListener implements OnCompleteListener<SnapshotMetadata> {
	final FTTGooglePlusManager.SaveSnapshotTask saveTask;
	final FTTGooglePlusManager manager;

	SnapshotSaveFailureListener(FTTGooglePlusManager.SaveSnapshotTask saveTask, FTTGooglePlusManager manager) {
		this.saveTask = saveTask;
		this.manager = manager;
	}

	@Override
	public void onComplete(Task<SnapshotMetadata> task) {
		if (manager != null) {
			// The save description is reused with false as the second argument; nothing runs when
			// no manager was given.
			manager.openSnapshot(saveTask.saveDescription, false);
		}
	}
}
