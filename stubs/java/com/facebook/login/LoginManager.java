// Stand-in for the Facebook SDK's LoginManager: no network. Login starts the local login screen
// (LoginActivity) for a result; RESULT_OK signs in the local player (a token with the asked
// permissions added to those already granted, and a profile), RESULT_CANCELED cancels, and any
// other result is an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    static final long DAY = 24L * 60 * 60 * 1000;

    private static final LoginManager instance = new LoginManager();
    private final SecureRandom random = new SecureRandom();
    private Collection<String> pendingPermissions;

    public static LoginManager getInstance() { return instance; }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.Receiver() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new LoginResult(signIn()));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Login failed with result " + resultCode));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) { start(activity, permissions); }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) { start(activity, permissions); }

    public void reauthorizeDataAccess(Activity activity) {
        start(activity, AccessToken.getCurrentAccessToken().getPermissions());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void start(Activity activity, Collection<String> permissions) {
        FacebookSdk.sdkInitialize(activity);
        // Kept until the login result comes back, so a second login started before then replaces
        // the first one's permissions.
        pendingPermissions = permissions;
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), REQUEST_CODE);
    }

    // The local player keeps one id in the app's storage; each login issues a new token.
    private AccessToken signIn() {
        SharedPreferences prefs = FacebookSdk.getApplicationContext().getSharedPreferences("facebook-local-login", Context.MODE_PRIVATE);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = new BigInteger(52, random).toString();
            prefs.edit().putString("userId", userId).apply();
        }
        Set<String> permissions = new HashSet<>(pendingPermissions);
        AccessToken old = AccessToken.getCurrentAccessToken();
        // Permissions carry over only from a current token of the same local user, so a new id
        // starts with just the asked set.
        if (old != null && old.getUserId().equals(userId)) permissions.addAll(old.getPermissions());
        long now = System.currentTimeMillis();
        // Unlike the real SDK, where the server sets them, the token and its data access here
        // expire a fixed 60 and 90 days after login.
        AccessToken token = new AccessToken(new BigInteger(160, random).toString(16), userId, permissions, now + 60 * DAY, now + 90 * DAY);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(userId, "Local", "Player", "Local Player"));
        return token;
    }
}
