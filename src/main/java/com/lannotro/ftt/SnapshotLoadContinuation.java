/*
 * Continuation for a snapshot open task that picks the next step from its result, working on the
 * manager reached through the resolve task.
 */
package com.lannotro.ftt;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * If the result is a conflict, returns the manager's conflict-resolution task. Otherwise it stores
 * the snapshot, loads it and returns null.
 */
class SnapshotLoadContinuation implements Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>> {
	/**
	 * Supplies the manager reference and the save flag and description passed on to loadSnapshot.
	 */
	final FTTGooglePlusManager.ResolveConflictTask resolveTask;

	SnapshotLoadContinuation(FTTGooglePlusManager.ResolveConflictTask resolveTask) {
		this.resolveTask = resolveTask;
	}

	@Override
	public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
			throws Exception {
		// getResult throws if the open task failed, and that exception fails the continuation's
		// task.
		SnapshotsClient.DataOrConflict<Snapshot> conflictResult = task.getResult();
		FTTGooglePlusManager manager = resolveTask.managerRef.get();
		Task<Snapshot> nextTask = null;
		if (conflictResult.isConflict()) {
			nextTask = manager.resolveSnapshotConflict(conflictResult);
		} else {
			manager.snapshot = conflictResult.getData();
			FTTGooglePlusManager.loadSnapshot(manager, resolveTask.saveAfterResolve, resolveTask.saveDescription);
		}
		// Null in the non-conflict case, so the chained task completes with a null snapshot.
		return nextTask;
	}
}
