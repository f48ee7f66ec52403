package com.lannotro.ftt;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Ends connect's silent sign-in. Success goes on as an interactive sign-in does; failure marks the
 * attempt and falls back to the sign-in screen, which opens only when sign-in is forced.
 */
class SilentSignInListener implements com.google.android.gms.tasks.c_2<GoogleSignInAccount> {
	final FTTGooglePlusManager manager;

	SilentSignInListener(FTTGooglePlusManager manager) {
		this.manager = manager;
	}

	@Override
	public void a(com.google.android.gms.tasks.g<GoogleSignInAccount> task) {
		manager.loggingInFlag = false;
		if (task.s()) {
			manager.onSignedIn();
		} else {
			manager.signInAttempted = true;
			manager.startSignIn(false);
		}
	}
}
