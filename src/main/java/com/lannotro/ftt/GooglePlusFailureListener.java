/*
 * Task failure listener that holds a snapshot manager reference and takes no action when the task
 * fails.
 */
package com.lannotro.ftt;

import com.google.android.gms.tasks.OnFailureListener;

class GooglePlusFailureListener implements OnFailureListener {

	final FTTGooglePlusManager manager;

	GooglePlusFailureListener(FTTGooglePlusManager.LoadSnapshotTask loadSnapshotTask, FTTGooglePlusManager manager) {
		this.manager = manager;
	}

	@Override
	public void onFailure(Exception e) {
		// Failures are ignored.
	}
}
