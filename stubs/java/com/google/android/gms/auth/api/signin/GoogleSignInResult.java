// Stand-in for Google sign-in's result: the account, or null, and the status.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult {
    private final GoogleSignInAccount account;
    private final Status status;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    /** The signed-in account, or null. */
    public GoogleSignInAccount getSignInAccount() { return account; }

    public Status getStatus() { return status; }
}
