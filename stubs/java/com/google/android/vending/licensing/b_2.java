/*
 * Stand-in for Play licensing's checker. There is no licence server here: every check is refused
 * (NOT_LICENSED), and no key, setting or date changes that.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class b_2 {
    static final int NOT_LICENSED = 0x0231;
    static final int RETRY = 0x0123;

    private final i policy;
    final String publicKey;

    public b_2(Context context, i policy, String publicKey) {
        this.policy = policy;
        this.publicKey = publicKey;
    }

    /** Checks the app's licence for versionCode. */
    public synchronized void f(c_2 callback, int versionCode) {
        policy.lastResponse = NOT_LICENSED;
        callback.b(NOT_LICENSED);
    }

    /** Ends the checker's use of the licensing service. */
    public synchronized void i() {
    }
}
