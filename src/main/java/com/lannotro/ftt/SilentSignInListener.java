package com.lannotro.ftt;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Ends connect's silent sign-in. Success goes on as an interactive sign-in does; failure marks the
 * attempt and falls back to the sign-in screen, which opens only when sign-in is forced.
 */
class SilentSignInListener implements OnCompleteListener<GoogleSignInAccount> {
	final FTTGooglePlusManager manager;

	SilentSignInListener(FTTGooglePlusManager manager) {
		this.manager = manager;
	}

	@Override
	public void onComplete(Task<GoogleSignInAccount> task) {
		manager.loggingInFlag = false;
		if (task.isSuccessful()) {
			manager.onSignedIn();
		} else {
			manager.signInAttempted = true;
			manager.startSignIn(false);
		}
	}
}
