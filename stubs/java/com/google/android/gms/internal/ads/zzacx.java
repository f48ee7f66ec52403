// Stand-in for the Google Mobile Ads SDK's start (internal name zzacx): no network; it calls the
// listener back on the main thread.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.d0.b_2;
import com.google.android.gms.ads.d0.c_2;

public class zzacx {
    private static final zzacx INSTANCE = new zzacx();

    public static zzacx zza() { return INSTANCE; }

    /** Starts the SDK; the listener, if any, hears of it once the start is done. */
    public void zzb(Context context, String settings, final c_2 listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.a(new b_2()));
        }
    }
}
