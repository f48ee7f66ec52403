// Stand-in for the Google Mobile Ads SDK's initialisation listener (shortened name d0.c_2).
package com.google.android.gms.ads.d0;

public interface c_2 {
    void a(b_2 status);
}
