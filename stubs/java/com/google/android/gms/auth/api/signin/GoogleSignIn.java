// Stand-in for Google sign-in's entry point: no network. The local player is kept in the app's
// storage (shared preferences "google-local-sign-in"): one player id for the device, and whether
// that player is signed in, which lasts until sign-out, as the last signed-in account does.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GoogleSignIn {
    static final String PREFS = "google-local-sign-in";

    private GoogleSignIn() {}

    /** A sign-in client for these options. */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The signed-in account, or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("signedIn", false) ? account(prefs) : null;
    }

    static GoogleSignInAccount signIn(Context context) {
        SharedPreferences prefs = prefs(context);
        GoogleSignInAccount account = account(prefs);
        prefs.edit().putString("playerId", account.getId()).putBoolean("signedIn", true).commit();
        return account;
    }

    static void signOut(Context context) { prefs(context).edit().putBoolean("signedIn", false).commit(); }

    private static GoogleSignInAccount account(SharedPreferences prefs) {
        String id = prefs.getString("playerId", null);
        return new GoogleSignInAccount(id != null ? id : UUID.randomUUID().toString(), "Local Player");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
