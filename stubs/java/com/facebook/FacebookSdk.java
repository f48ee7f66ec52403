// Stand-in for the Facebook SDK's entry point: no network and nothing to set up; it keeps the
// application context that the local login, graph and share stand-ins use.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void setAutoInitEnabled(boolean enabled) {}

    public static void fullyInitialize() {}

    public static void sdkInitialize(Context context) { applicationContext = context.getApplicationContext(); }

    public static Context getApplicationContext() { return applicationContext; }
}
