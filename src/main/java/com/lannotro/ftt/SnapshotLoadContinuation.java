package com.lannotro.ftt;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * If the result is a conflict, returns the manager's conflict-resolution task. Otherwise it stores
 * the snapshot, loads it and returns null.
 */
class SnapshotLoadContinuation implements Continuation {
	final FTTGooglePlusManager.ResolveConflictTask holder;

	SnapshotLoadContinuation(FTTGooglePlusManager.ResolveConflictTask holder) {
		this.holder = holder;
	}

	@Override
	public Object then(Task task)
			throws Exception {
		SnapshotsClient.DataOrConflict conflictResult = (SnapshotsClient.DataOrConflict) task.getResult();
		FTTGooglePlusManager manager = holder.managerRef.get();
		Task<Snapshot> nextTask = null;
		if (conflictResult.isConflict()) {
			nextTask = manager.resolveSnapshotConflict(conflictResult);
		} else {
			manager.snapshot = (Snapshot) conflictResult.getData();
			FTTGooglePlusManager.loadSnapshot(manager, holder.saveAfterResolve, holder.saveDescription);
		}
		return nextTask;
	}
}
