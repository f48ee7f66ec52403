// Stand-in for the Google Mobile Ads SDK's paid-event listener (shortened name t).
package com.google.android.gms.ads;

public interface t {
    void a(i adValue);
}
