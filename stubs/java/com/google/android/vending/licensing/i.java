/*
 * Stand-in for Play licensing's policy: it keeps the last response the checker got, and b()
 * commits it to the app's preferences.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

public class i {
    final SharedPreferences preferences;
    final a_2 obfuscator;
    int lastResponse = b_2.RETRY;

    public i(Context context, a_2 obfuscator) {
        this.preferences = context.getSharedPreferences("com.google.android.vending.licensing", Context.MODE_PRIVATE);
        this.obfuscator = obfuscator;
    }

    public void b() {
        preferences.edit().putInt("lastResponse", lastResponse).commit();
    }
}
