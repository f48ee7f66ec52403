/*
 * Stand-in for Google Analytics' shared context: zzc(context) gives the one for the app, zzde()
 * its analytics instance.
 */
package com.google.android.gms.internal.gtm;

import android.content.Context;

import com.google.android.gms.analytics.c_2;

public class zzap {
    private static zzap instance;

    private final c_2 analytics;

    private zzap(Context context) {
        analytics = new c_2(context);
    }

    public static synchronized zzap zzc(Context context) {
        if (instance == null) {
            instance = new zzap(context.getApplicationContext());
        }
        return instance;
    }

    public c_2 zzde() {
        return analytics;
    }
}
