// Stand-in for the Google Mobile Ads SDK's initialisation status (shortened name d0.b_2).
package com.google.android.gms.ads.d0;

public class b_2 {
}
