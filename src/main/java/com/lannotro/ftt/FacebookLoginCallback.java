/*
 * Clears the manager's reauthorizing flag whatever the login outcome; only a successful login goes
 * on to FTTFacebookManager.onLoginComplete.
 */
package com.lannotro.ftt;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    final FTTFacebookManager manager;

    FacebookLoginCallback(final FTTFacebookManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCancel() {
        manager.reauthorizing = false;
    }

    @Override
    public void onError(FacebookException exception) {
        manager.reauthorizing = false;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        manager.reauthorizing = false;
        // The flag is cleared before onLoginComplete runs, so that call sees it off.
        FTTFacebookManager.onLoginComplete(manager);
    }

}
