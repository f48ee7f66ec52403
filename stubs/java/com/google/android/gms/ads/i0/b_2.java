// Stand-in for the Google Mobile Ads SDK's reward item (shortened name i0.b_2).
package com.google.android.gms.ads.i0;

public class b_2 {
}
